/*
 * Connects JSON commands arriving through UnityCallSystem to the RongIM chat client and to one
 * MediaRecorder and one MediaPlayer. Results go back through SendMessage, as command names with
 * maps whose values are all strings. Login installs a receive listener and a connection-status
 * listener. Live messages and fetched history both pass through ReceiveMessage, which hands them
 * to the text or voice report methods with isLog set to "false" or "true". The connect callback
 * and the status listener share isLogin, so that login success is reported once for each
 * connection, while isRecording and isPlaying guard the recorder and player, which are reused
 * through reset().
 */
package com.sdk;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zalbetro.thequeen.UnityPlayerNativeActivity;
import com.utils.CommandList;
import com.utils.RequestCode;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MMLChatSdkActivity extends MMLBaseActivity
{
	//登陆标志
	private Boolean isLogin = false;
	//录音对象
	MediaRecorder mRecorder = new MediaRecorder();  
	//播放器对象
	MediaPlayer mPlayer = new MediaPlayer();
	//录音中标志
	private boolean isRecording = false;
	//播放中标志
	private boolean isPlaying = false;

	//消息监听事件
	private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener
	{
		/**
		 * Live messages are forwarded with isLog "false", which separates them from history
		 * fetched by GetHistoryMessages.
		 */
		@Override
		public boolean onReceived(Message message, int left)
		{
			ReceiveMessage(message,"false");

			// The left count is not used, so each message is handled on its own as it arrives.
			return false;
		}
	}


	//连接状态监听
	private class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener
	{
		@Override
		public void onChanged(ConnectionStatus status)
		{
			// Only CONNECTED sets isLogin. Each other listed state clears it, so the next
			// CONNECTED after a drop and reconnect reports login success again. States not listed
			// here leave isLogin unchanged.
			switch (status)
			{
			case CONNECTED://连接成功。
				Log.d(TAG, "连接成功");
				// Shared guard with the connect callback in doChatLogin: whichever of the two sees
				// the connection first sends chatLoginSuccess, and the other finds isLogin true
				// and stays quiet.
				if(!isLogin)
				{
					//登陆成功
					isLogin = true;
					chatLoginSuccess();
				}
				break;
			case DISCONNECTED://断开连接。
				Log.d(TAG, "断开连接");
				isLogin = false;
				break;
			case CONNECTING://连接中。
				Log.d(TAG, "连接中");
				isLogin = false;
				break;
			case NETWORK_UNAVAILABLE://网络不可用。
				Log.d(TAG, "网络不可用");
				isLogin = false;
				break;
			case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
				Log.d(TAG, "用户账户在其他设备登录，本机会被踢掉线");
				isLogin = false;
				break;
			}
		}
	}
	
	/**
	 * Empty, so any recording or playback keeps running while the app is paused.
	 */
	@Override
	public void OnPause()
	{
		
	}

	@Override
	public void OnResume()
	{
		
	}

	@Override
	public void OnDestroy()
	{
		// Releases both media objects, after which they cannot be reused, so no record or play
		// command may follow.
		mRecorder.release();
		mPlayer.release();
	}

	@Override
	public void OnInit(UnityPlayerNativeActivity activity)
	{
		super.OnInit(activity);
		TAG = "MMLChatSdkActivity";
		Log.d(TAG,  "OnInit");

		cmdType = "chat";

		// Initialises the client only in the app's main process or in the "io.rong.push" process.
		// If getCurProcessName returns null because the pid was not found, both tests are false
		// and no initialisation happens.
		if(mainActivity.getApplicationInfo().packageName.equals(getCurProcessName(mainActivity)) || "io.rong.push".equals(getCurProcessName(mainActivity)))
		{
			RongIMClient.init(mainActivity);
		}
	}


	/**
	 * Fetches count messages older than lastmsg_id and forwards each one with isLog "true". Errors
	 * are dropped, so the caller gets no reply when the fetch fails.
	 */
	private void GetHistoryMessages(Conversation.ConversationType conversationType,final String targetId,int lastmsg_id ,int count)
	{
		RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, lastmsg_id, count,new RongIMClient.ResultCallback<List<Message>>()
		{
			@Override
			public void onSuccess(List<Message> message)
			{
				for (Message msg : message)
				{
					ReceiveMessage(msg,"true");
				}
			}
			@Override
			public void onError(RongIMClient.ErrorCode e)
			{
			}
		});
	}

	/*
		收到消息
	 */
	private void ReceiveMessage(Message message,String isLog)
	{
		// senderUserId 为发送方 Id。
		String senderUserId = message.getSenderUserId();
		// The sent time travels as a decimal string, because every report parameter is a String.
		String serverTime = String.valueOf(message.getSentTime());
		// Booleans go out as the strings "true" or "false" to fit the string maps built by the
		// report methods.
		String isChatRoom = "false";
		//判断是否为聊天室类型
		if(message.getConversationType() == Conversation.ConversationType.CHATROOM)
		{
			isChatRoom = "true";
		}
		// Only text and voice content is reported. Any other content type is dropped without a log
		// line.
		if (message.getContent() instanceof TextMessage)
		{
			//文本消息
			Log.d(TAG, "收到" +senderUserId+ "发来的文本消息, ServerTime: " + serverTime);
			TextMessage textMessage = (TextMessage) message.getContent();
			chatReceiveTextMsg(senderUserId,textMessage.getExtra(),textMessage.getContent(),serverTime,isChatRoom,isLog);
		} 
		else if(message.getContent() instanceof VoiceMessage)
		{
			//语音消息
			Log.d(TAG, "收到" +senderUserId+ "发来的语音消息, ServerTime: " + serverTime);
			VoiceMessage voiceMessage = (VoiceMessage) message.getContent();
			// Voice is reported by its URI string and its duration; the audio itself is not
			// included in the report.
			chatReceiveVoiceMsg(senderUserId,voiceMessage.getExtra(),voiceMessage.getUri().toString(),String.valueOf(voiceMessage.getDuration()),serverTime,isChatRoom,isLog);
		}
	}

	@Override
	public void UnityCallSystem(String json)
	{
		try
		{
			// Every command needs a "cmd" string, and most read their arguments from a nested
			// "params" object. A missing key throws JSONException, which is only printed, so that
			// command does nothing.
			JSONObject jsonObject = (JSONObject) new JSONTokener(json).nextValue();
			String cmd = jsonObject.getString("cmd");
			Log.d(TAG, "get cmd:" + cmd);
			// Commands are matched by exact string equality. An unknown cmd passes through every
			// branch and is ignored.
			if(cmd.equals(CommandList.cmd2SysChatLogin))
			{
				Log.e(TAG, "处理" + CommandList.cmd2SysChatLogin);
				JSONObject params = jsonObject.getJSONObject("params");
				doChatLogin(params.getString("token"));

			}
			else if(cmd.equals(CommandList.cmd2SysChatLogout))
			{
				Log.e(TAG, "处理" + CommandList.cmd2SysChatLogout);
				doChatLogout();
			}
			else if(cmd.equals(CommandList.cmd2SysChatSendTextMsg))
			{
				Log.e(TAG, "处理" + CommandList.cmd2SysChatSendTextMsg);
				JSONObject params = jsonObject.getJSONObject("params");
				// isChatRoom arrives as a string. Only the exact value "true" selects a chat room;
				// any other value selects a private conversation.
				doChatSendTextMsg(params.getString("toUser"),params.getString("extra"),params.getString("content"),params.getString("isChatRoom").equals("true"));
			}
			else if(cmd.equals(CommandList.cmd2SysChatStartRecord))
			{
				Log.e(TAG, "处理" + CommandList.cmd2SysChatStartRecord);
				JSONObject params = jsonObject.getJSONObject("params");
				doChatStartRecord(params.getString("localUrl"));
			}
			else if(cmd.equals(CommandList.cmd2SysChatCancelRecord))
			{
				Log.e(TAG, "处理" + CommandList.cmd2SysChatStartRecord);
				JSONObject params = jsonObject.getJSONObject("params");
				doChatCancelRecord(params.getString("localUrl"));
			}
			else if(cmd.equals(CommandList.cmd2SysChatStopRecord))
			{
				Log.e(TAG, "处理" + CommandList.cmd2SysChatStopRecord);
				JSONObject params = jsonObject.getJSONObject("params");
				// length stays a string here and is parsed with Integer.valueOf in
				// doChatStopRecord. That happens after the recorder has already been stopped, and
				// a NumberFormatException from a non-numeric value propagates out of this method.
				doChatStopRecord(params.getString("toUser"),params.getString("extra"),params.getString("length"),params.getString("localUrl") ,params.getString("isChatRoom").equals("true"));
			}
			else if(cmd.equals(CommandList.cmd2SysChatSendCmdMsg))
			{
				Log.e(TAG, "处理" + CommandList.cmd2SysChatSendCmdMsg);
				JSONObject params = jsonObject.getJSONObject("params");
				// The params object has its own "cmd" key, which is separate from the outer
				// command name.
				doChatSendCmdMsg(params.getString("toUser"),params.getString("cmd"),params.getString("isChatRoom").equals("true"),params.getString("playerId"));
			}
			else if(cmd.equals(CommandList.cmd2SysChatJoinChatRoom))
			{
				Log.e(TAG, "处理" + CommandList.cmd2SysChatJoinChatRoom);
				JSONObject params = jsonObject.getJSONObject("params");
				doChatJoinChatRoom(params.getString("chatRoomId"),params.getString("count"));
			}
			else if(cmd.equals(CommandList.cmd2SysChatLeaveChatRoom))
			{
				Log.e(TAG, "处理" + CommandList.cmd2SysChatLeaveChatRoom);
				JSONObject params = jsonObject.getJSONObject("params");
				doChatLeaveChatRoom(params.getString("chatRoomId"));
			}
			else if(cmd.equals(CommandList.cmd2SysChatGetUnreadMsgCount))
			{
				Log.e(TAG, "处理" + CommandList.cmd2SysChatGetUnreadMsgCount);
				JSONObject params = jsonObject.getJSONObject("params");
				doChatGetUnreadMsgCount(params.getString("fromUser"));
			}
			else if(cmd.equals(CommandList.cmd2SysChatMarkAllMessagesAsRead))
			{
				Log.e(TAG, "处理" + CommandList.cmd2SysChatMarkAllMessagesAsRead);
				JSONObject params = jsonObject.getJSONObject("params");
				doChatMarkAllMessagesAsRead(params.getString("fromUser"));
			}
			else if(cmd.equals(CommandList.cmd2SysChatGetMessageLogs))
			{
				Log.e(TAG, "处理" + CommandList.cmd2SysChatGetMessageLogs);
				JSONObject params = jsonObject.getJSONObject("params");
				// max and count must both be integer strings; doChatGetMessageLogs uses their
				// difference as an offset.
				doChatGetMessageLogs(params.getString("fromUser"),params.getString("max"),params.getString("count"));
			}
			else if(cmd.equals(CommandList.cmd2SysChatClearMessages))
			{
				Log.e(TAG, "处理" + CommandList.cmd2SysChatClearMessages);
				JSONObject params = jsonObject.getJSONObject("params");
				// The clear command maps to doChatDeleteMessages, which clears the private
				// conversation with fromUser.
				doChatDeleteMessages(params.getString("fromUser"));
			}
			else if(cmd.equals(CommandList.cmd2SysChatPlayVoiceMsg))
			{
				Log.e(TAG, "处理" + CommandList.cmd2SysChatPlayVoiceMsg);
				JSONObject params = jsonObject.getJSONObject("params");
				doChatPlayVoiceMsg(params.getString("localUrl"));
			}
			else if(cmd.equals(CommandList.cmd2SysChatStopPlayVoiceMsg))
			{
				Log.e(TAG, "处理" + CommandList.cmd2SysChatStopPlayVoiceMsg);
				doChatStopPlayVoiceMsg();
			}
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	/*
		收到文本消息
	 */
	private void chatReceiveTextMsg(String fromUser,String extra,String message,String serverTime,String isChatRoom,String isLog)
	{
		Map<String,String> params = new HashMap<String,String>();

		params.put("fromUser", fromUser);
		params.put("extra", extra);
		params.put("message", message);
		params.put("serverTime", serverTime);
		params.put("isChatRoom", isChatRoom);
		params.put("isLog", isLog);
		// Every report method follows this pattern: a fresh map of string values handed to
		// SendMessage together with a CommandList name.
		SendMessage(CommandList.cmdChatReceiveTextMsg, params);
	}

	/*
		收到语音消息
	 */
	private void chatReceiveVoiceMsg(String fromUser,String extra,String localUrl,String length,String serverTime,String isChatRoom,String isLog)
	{
		Map<String,String> params = new HashMap<String,String>();

		params.put("fromUser", fromUser);
		params.put("extra", extra);
		params.put("localUrl", localUrl);
		params.put("length", length);
		params.put("serverTime", serverTime);
		params.put("isChatRoom", isChatRoom);
		params.put("isLog", isLog);
		SendMessage(CommandList.cmdChatReceiveVoiceMsg, params);
	}

	/*
		退出聊天
	 */
	private void chatLogoutSuccess()
	{
		SendMessage(CommandList.cmdChatLogoutSuccess);
	}

	/*
		未读消息数回调
	 */
	private void chatGetUnreadMsgCount(String fromUser,int unreadCount)
	{
		Map<String,String> params = new HashMap<String,String>();
		params.put("fromUser", fromUser);
		// The count is converted to a decimal string like every other parameter.
		params.put("count", String.valueOf(unreadCount));
		SendMessage(CommandList.cmdChatGetUnreadMsgCount, params);
	}

	/*
		聊天室加入成功
	 */
	private void chatJoinChatRoomSuccess(String roomid)
	{
		Map<String,String> params = new HashMap<String,String>();
		params.put("chatRoomId", roomid);
		SendMessage(CommandList.cmdChatJoinChatRoomSuccess, params);
	}

	/*
		语音播放完成回调
	 */
	private void chatPlayVoiceMsgFinish()
	{
		SendMessage(CommandList.cmdChatPlayVoiceMsgFinish);
	}

	/*
		聊天室退出成功
	 */
	private void chatLeaveChatRoomSuccess(String roomid)
	{
		Map<String,String> params = new HashMap<String,String>();
		params.put("chatRoomId", roomid);
		SendMessage(CommandList.cmdChatLeaveChatRoomSuccess, params);
	}

	/*
		登陆成功
	 */
	private void chatLoginSuccess()
	{
		// Reached from either the connect callback or the CONNECTED status, and both paths are
		// guarded by isLogin.
		SendMessage(CommandList.cmdChatLoginSuccess);
	}

	/*
		拉取token
	 */
	private void chatRequestToken()
	{
		// Sent when the client rejects the token. No reconnect happens here, so login resumes only
		// when a new login command arrives.
		SendMessage(CommandList.cmdChatRequestToken);
	}

	/*
		删除消息记录成功
	 */
	private void chatClearMessageSuccess()
	{
		SendMessage(CommandList.cmdChatClearMessageSuccess);
	}

	/*
		标记已读
	 */
	private void chatMarkAllMessagesAsReadSuccess(String fromUser)
	{
		Map<String,String> params = new HashMap<String,String>();
		params.put("fromUser", fromUser);
		SendMessage(CommandList.cmdChatMarkAllMessagesAsReadSuccess, params);
	}

	/*
		登陆
	 */
	private void doChatLogin(String token)
	{
		if(token == null || token.isEmpty())
		{
			//登陆token错误
			Log.d(TAG, "doChatLogin: get token error!");
		}
		Log.d(TAG, "doChatLogin");
		// Set before connect so it is already in place when the first messages arrive.
		RongIMClient.setOnReceiveMessageListener(new MyReceiveMessageListener());
		// connect is only attempted in the main process. In any other process only the two
		// listeners are set.
		if (mainActivity.getApplicationInfo().packageName.equals(getCurProcessName(mainActivity)))
		{
			RongIMClient.connect(token,new RongIMClient.ConnectCallback()
			{
				@Override
				public void onError(RongIMClient.ErrorCode errorCode)
				{
					Log.d(TAG, "--onError" + errorCode);
				}
				@Override
				public void onSuccess(String s)
				{
					Log.d(TAG, "--onSuccess" + "---"+s);
					if(!isLogin)
					{
						//登陆成功
						isLogin = true;
						chatLoginSuccess();
					}
				}

				@Override
				public void onTokenIncorrect()
				{
					//请求token(刷新token)
					Log.d(TAG, "--onTokenIncorrect");
					// A rejected token leaves isLogin unchanged and reports cmdChatRequestToken
					// instead of success.
					chatRequestToken();
				}
			});
		}

		// Every login command creates and registers a new status listener instance after connect
		// has been started.
		RongIMClient.setConnectionStatusListener(new MyConnectionStatusListener());
	}

	//退出聊天系统
	private void doChatLogout()
	{
		RongIMClient.getInstance().logout();
		// Reports logout success right after logout() is called, without waiting for any
		// confirmation.
		chatLogoutSuccess();
	}

	//发送文本消息
	private void doChatSendTextMsg(String targetId,String extra,String content,Boolean isChatRoom)
	{
		Log.d(TAG, "doChatSendTextMsg");
		// Defaults to a private conversation and switches to a chat room only when isChatRoom is
		// true.
		Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
		if(isChatRoom)
		{
			conversationType = Conversation.ConversationType.CHATROOM;
		}
		TextMessage textMessage = TextMessage.obtain(content);
		textMessage.setExtra(extra);
		// Both outcomes are only logged, so the caller gets no confirmation or error for the send.
		RongIMClient.getInstance().sendMessage(conversationType, targetId, textMessage, null, null, new RongIMClient.SendMessageCallback()
		{
			@Override
			public void onError(Integer messageId, RongIMClient.ErrorCode e)
			{
				Log.d(TAG, "发送失败");
			}
			@Override
			public void onSuccess(Integer integer)
			{
				Log.d(TAG, "发送成功");
			}
		}, null);
	}

	//开始录音
	private void doChatStartRecord(String url)
	{
		Log.d(TAG, "doChatStartRecord");
		// A second start during a recording is only logged, and the current recording continues.
		if(isRecording)
		{
			Log.d(TAG, "doChatStartRecord: 正在录制音频文件中.");
		}
		else
		{
			// On Android 6.0 and later, missing storage permission is requested first and missing
			// audio permission second. Each request returns without recording, so the start
			// command has to be sent again once permission is granted.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				Log.d(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");
				int checkWriteStoragePermission = ContextCompat.checkSelfPermission(mainActivity , Manifest.permission.WRITE_EXTERNAL_STORAGE);
				int checkRecordAudioPermission = ContextCompat.checkSelfPermission(mainActivity , Manifest.permission.RECORD_AUDIO);
				if(checkWriteStoragePermission != PackageManager.PERMISSION_GRANTED)
				{
					Log.d(TAG, "checkWriteStoragePermission = " + checkWriteStoragePermission);
					ActivityCompat.requestPermissions(mainActivity , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestCode.REQUEST_CODE_ASK_WRITE_EXTERNAL_STORAGE);
					return;
				}
				else if(checkRecordAudioPermission != PackageManager.PERMISSION_GRANTED)
				{
					Log.d(TAG, "checkRecordAudioPermission = " + checkRecordAudioPermission);
					ActivityCompat.requestPermissions(mainActivity , new String[]{Manifest.permission.RECORD_AUDIO}, RequestCode.REQUEST_CODE_ASK_RECORD_AUDIO);
					return;
				}
			}
			try
			{
				// Set before setup so that the IOException catch can roll it back.
				isRecording = true;
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// MediaRecorder needs this order: source, output format, output file, encoder,
				// then the remaining settings and prepare(). Calling these out of order throws
				// IllegalStateException.
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); 
				// url must contain a "/": "/sdcard/voice/a.amr" gives the folder "/sdcard/voice".
				// Without one, lastIndexOf returns -1 and substring throws
				// StringIndexOutOfBoundsException.
				String folder = url.substring(0,url.lastIndexOf("/"));
				Log.d(TAG, folder);
				File folderFile = new File(folder);  
				if(!folderFile .exists()  && !folderFile .isDirectory()) 
				{
					// mkdir creates only the last level, so the folder's parent must already
					// exist. Its result is not checked.
					folderFile .mkdir();
				}
				Log.d(TAG,"语音消息保存路径："+url);
				mRecorder.setOutputFile(url); 
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				// Limits a clip to 15000 ms, that is 15 seconds, after which the recorder stops
				// recording on its own.
				mRecorder.setMaxDuration(15000);
				mRecorder.setAudioChannels(1);
				mRecorder.setAudioEncodingBitRate(2);
				// 8000 Hz mono fits the AMR narrow-band format chosen above.
				mRecorder.setAudioSamplingRate(8000);
				mRecorder.prepare();
				mRecorder.start();
			}
			catch(IOException e)
			{
				Log.e(TAG, "doChatStartRecord: " + e);
				isRecording = false;
				// reset returns the recorder to its initial state so that the next start can
				// configure it from the beginning.
				mRecorder.reset();
			}
		}
	}
	/**
	 * Stops the recording and deletes the partial file instead of sending it. Nothing is reported
	 * back to the caller.
	 */
	private void doChatCancelRecord(final String url)
	{
		Log.d(TAG,"doChatCancelRecord");
		if (mRecorder != null && isRecording) 
		{
			isRecording = false;
			try
			{
				mRecorder.setOnErrorListener(null);  
				mRecorder.setOnInfoListener(null);  
				mRecorder.setPreviewDisplay(null);  
				mRecorder.stop();  
			}
			catch(IllegalStateException e)
			{
				// Every kind of failure from stop() is handled the same way, by a reset; a
				// successful stop does not reset the recorder.
				mRecorder.reset();  
			}
			catch (RuntimeException e) 
			{  
				mRecorder.reset();
			} 
			catch (Exception e) 
			{  
				mRecorder.reset();    
			}
			// The file is deleted whether or not stop succeeded, and a failed delete produces no
			// log line.
			File file = new File(url); 
			if(file.exists())
			{
				if(file.delete())
				{
					Log.d(TAG,"删除录音文件成功。");
				}
			}
		}
	}
	
	//发送语音消息
	private void doChatSendVoiceMsg(String url,int duration,String targetId,String extra,Boolean isChatRoom)
	{
		Log.d(TAG, "doChatSendVoiceMsg");
		// The file must exist at url. Otherwise only a log line is written and nothing is sent.
		File targetFile = new File(url);
		if(targetFile.exists())// 判断文件是否存在
		{
			Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
			if(isChatRoom)
			{
				conversationType = Conversation.ConversationType.CHATROOM;
			}
			// duration is the length given by the caller; it is not measured from the file.
			VoiceMessage voiceMessage = VoiceMessage.obtain(Uri.fromFile(targetFile), duration);
			voiceMessage.setExtra(extra);
			RongIMClient.getInstance().sendMessage(conversationType, targetId, voiceMessage, null, null, new RongIMClient.SendMessageCallback()
			{
				@Override
				public void onError(Integer messageId, RongIMClient.ErrorCode e)
				{
					Log.d(TAG, "发送失败");
				}
				@Override
				public void onSuccess(Integer integer)
				{
					Log.d(TAG, "发送成功");
				}
			}, null);
		}
		else
		{
			Log.d(TAG, "doChatSendVoiceMsg: 文件不存在 " + url);  
		}
	}

	//停止录音
	private void doChatStopRecord(String targetId,String extra,String length,String url,Boolean isChatRoom)
	{
		Log.d(TAG, "doChatStopRecord");
		// A stop with no recording in progress only writes a log line.
		if(!isRecording)
		{
			Log.d(TAG, "doChatStopRecord: 没有在录制音频文件");
		}
		else
		{
			isRecording = false;
			try
			{
				mRecorder.stop();
			}
			catch (RuntimeException e)
			{
				// stop throws when nothing was recorded yet, as right after start; no clip is sent.
				Log.e(TAG, "doChatStopRecord: " + e);
				mRecorder.reset();
				return;
			}
			// Reset before sending so the recorder is ready for the next start while the send is
			// under way.
			mRecorder.reset();
			// length must be an integer string such as "5", and url is the file the recorder just
			// wrote.
			doChatSendVoiceMsg(url,Integer.valueOf(length), targetId, extra,isChatRoom);
		}
	}

	//扩展自定义消息
	private void doChatSendCmdMsg(String targetId,String cmd,Boolean isChatRoom,String targetName)
	{
		Log.d(TAG, "doChatSendCmdMsg");
	}

	//加入聊天室
	private void doChatJoinChatRoom(final String chatRoomId,String count)
	{
		Log.d(TAG, "doChatJoinChatRoom");
		// count is parsed here, and a non-numeric value throws NumberFormatException out of the
		// command handler. On success the same room id is reported back; errors are only logged.
		RongIMClient.getInstance().joinChatRoom(chatRoomId, Integer.valueOf(count), new RongIMClient.OperationCallback()
		{
			@Override
			public void onSuccess()
			{
				Log.d(TAG, "Join chat room success!");
				chatJoinChatRoomSuccess(chatRoomId);
			}

			@Override
			public void onError(RongIMClient.ErrorCode code)
			{
				Log.d(TAG,  "errorCode: " + code);
			}
		});
	}

	//退出聊天室
	private void doChatLeaveChatRoom(final String chatRoomId)
	{
		Log.d(TAG, "doChatLeaveChatRoom");
		// Only success is reported; errors are dropped silently.
		RongIMClient.getInstance().quitChatRoom(chatRoomId,new RongIMClient.OperationCallback()
		{
			@Override
			public void onSuccess()
			{
				Log.d(TAG, "doChatLeaveChatRoom successful!");
				chatLeaveChatRoomSuccess(chatRoomId);
			}
			@Override
			public void onError(RongIMClient.ErrorCode code)
			{
			}
		});
	}

	//获取私聊会话的未读消息数
	private void doChatGetUnreadMsgCount(final String targetId)
	{
		Log.d(TAG, "doChatGetUnreadMsgCount");
		// Always queries the private conversation with targetId, so chat-room messages are not
		// counted.
		RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Integer>()
		{
			@Override
			public void onSuccess(Integer unreadCount)
			{
				// The reply carries the same user id so the receiver can match it to its request.
				chatGetUnreadMsgCount(targetId,unreadCount);
			}
			@Override
			public void onError(RongIMClient.ErrorCode e)
			{
			}
		});
	}

	//清空会话的所有未读状态
	private void doChatMarkAllMessagesAsRead(final String fromUser)
	{
		Log.d(TAG, "doChatMarkAllMessagesAsRead");
		// The Boolean result is ignored, so any onSuccess call is reported as success.
		RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, fromUser, new RongIMClient.ResultCallback<Boolean>()
		{
			@Override
			public void onSuccess(Boolean aBoolean)
			{
				chatMarkAllMessagesAsReadSuccess(fromUser);
			}
			@Override
			public void onError(RongIMClient.ErrorCode e)
			{
			}
		});
	}

	//拉取消息记录
	private void doChatGetMessageLogs(final String fromUser,String max,String count)
	{
		Log.d(TAG, "chatGetMessageLogs");
		// The newest max minus count messages are skipped and count older ones are fetched. With
		// max 30 and count 10, getLatestMessages asks for 20, the loop keeps the id of the last
		// message in that list, and GetHistoryMessages asks for 10 messages before it.
		final int countInt = Integer.valueOf(count);
		int latestCount = Integer.valueOf(max);
		latestCount = latestCount - countInt; 
		
		RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, fromUser, latestCount, new RongIMClient.ResultCallback<List<Message>>()
		{
			@Override
			public void onSuccess(List<Message> message)
			{
				// Stays 0 when the latest list is empty, for example when max equals count, and 0
				// is then passed on to the history query.
				int lastmsg_id = 0;
				for (Message msg : message) 
				{
					lastmsg_id = msg.getMessageId();
				}
				GetHistoryMessages(Conversation.ConversationType.PRIVATE,fromUser,lastmsg_id,countInt);
			}
			@Override
			public void onError(RongIMClient.ErrorCode e)
			{
			}
		});
		
	}

	//清空会话消息记录
	private void doChatDeleteMessages(final String fromUser)
	{
		Log.d(TAG, "doChatDeleteMessages");
		// Reports success without the user id, unlike the other per-user replies.
		RongIMClient.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, fromUser, new RongIMClient.ResultCallback<Boolean>()
		{
			@Override
			public void onSuccess(Boolean isSuc)
			{
				Log.d(TAG, "doChatDeleteMessages successful!");
				chatClearMessageSuccess();
			}
			@Override
			public void onError(RongIMClient.ErrorCode e)
			{
			}
		});
	}

	//播放语音消息
	private void doChatPlayVoiceMsg(final String url)
	{
		Log.d(TAG, "doChatPlayVoiceMsg");
		try 
		{
			// A clip that is already playing is stopped and reset so the single player can take
			// the new source.
			if(isPlaying)
			{
				mPlayer.stop();
				mPlayer.reset();
			}
			File tempfile = new File(url);
			// A missing file is only logged, and playback is still attempted with the same url.
			if(!tempfile.exists())
			{
				Log.e(TAG,  "voice file is not exist!");
			}
			mPlayer.setDataSource(url);  
			mPlayer.prepare();  
			mPlayer.start();  
			isPlaying = true;
			// The listener is set after start(). On completion it clears isPlaying, stops and
			// resets the player, and sends the finish report.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					Log.d(TAG, "语音消息播放结束");
					isPlaying = false;
					mp.stop();  
					mp.reset();  
					chatPlayVoiceMsgFinish();
				}
			});
		} 
		catch (IOException e)
		{
			// A failed load resets the player and clears isPlaying, and no finish report is sent.
			Log.e(TAG, e.toString());
			isPlaying = false;
			mPlayer.reset();
		}  
	}

	//停止播放消息
	private void doChatStopPlayVoiceMsg()
	{
		// Does nothing unless a clip is playing. A manual stop sends the same finish report as
		// natural completion.
		if(mPlayer!=null && isPlaying == true)
		{
			isPlaying = false;
			mPlayer.stop();
			mPlayer.reset();
			chatPlayVoiceMsgFinish();
		}
	}

	/**
	 * Finds this process's name by matching its pid among the running app processes, and returns
	 * null when no entry matches.
	 */
	public static String getCurProcessName(Context context)
	{
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses())
		{
			if (appProcess.pid == pid)
			{
				return appProcess.processName;
			}
		}
		return null;
	}
}
