/*
 * Sends chat commands to the game activity and checks the answers the game gets back, with the
 * Rong IM client in the loop. Login, text, chat-room, unread-count and message-log commands check
 * what each command answers and in what order. Voice tests grant or withhold the storage and
 * microphone permissions, create the recording file themselves in place of the microphone, and
 * check when a voice message is sent. DeviceRecorder replaces Robolectric's recorder in the test
 * that needs recordings to fail. Playback tests rely on ShadowMediaPlayer's timed media info and
 * the main looper's clock.
 */
package com.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;

import com.zalbetro.thequeen.Device;
import com.zalbetro.thequeen.GameTestBase;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class MMLChatSdkActivityTest extends GameTestBase {

    /**
     * The device's recorder, where Robolectric's only records calls: the framework's own prepare
     * opens the output file, and stop fails while nothing has been recorded into it.
     */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder {
        /**
         * The MediaRecorder this shadow stands for, used to read the output path the game set on
         * it.
         */
        @RealObject
        private MediaRecorder recorder;

        /**
         * An empty static initializer means loading MediaRecorder under this shadow runs none of
         * the class's own static setup.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        /**
         * Reads the recorder's private mPath field by reflection, so this depends on that field's
         * name. File.length() is 0 both for an empty file and for one that does not exist, so
         * either case throws. One byte written into the file lets stop succeed.
         */
        @Implementation
        protected void stop() {
            if (new File(ReflectionHelpers.<String>getField(recorder, "mPath")).length() == 0) {
                throw new RuntimeException("stop failed.");
            }
        }
    }

    /**
     * The token is the user name itself; an empty token is refused, as refusedTokenAsksForANewOne
     * shows.
     */
    private void login(String user) {
        send("{\"type\":\"chat\",\"cmd\":\"chatLogin\",\"params\":{\"token\":\"" + user + "\"}}");
    }

    /**
     * isChatRoom is sent as the text "true" or "false", and extra is always "e", which the
     * received message echoes back.
     */
    private void sendText(String toUser, String content, boolean isChatRoom) {
        send("{\"type\":\"chat\",\"cmd\":\"chatSendTextMsg\",\"params\":{\"toUser\":\"" + toUser
                + "\",\"extra\":\"e\",\"content\":\"" + content + "\",\"isChatRoom\":\"" + isChatRoom + "\"}}");
    }

    /**
     * Every voice command goes to alice with extra "v" and length "3"; only the command name and
     * the file path vary.
     */
    private void record(String cmd, String localUrl) {
        send("{\"type\":\"chat\",\"cmd\":\"" + cmd + "\",\"params\":{\"toUser\":\"alice\",\"extra\":\"v\",\"length\":\"3\","
                + "\"localUrl\":\"" + localUrl + "\",\"isChatRoom\":\"false\"}}");
    }

    private File voiceFile() {
        // Lies under the cache directory. Its voice folder does not exist until chatStartRecord
        // creates it.
        return new File(activity.getCacheDir(), "voice/a.amr");
    }

    @Test
    public void loginSucceedsOncePerLogin() throws Exception {
        login("alice");
        // Counts are cumulative. Each login, whether after a logout, for the same user again or
        // for another user, adds exactly one success: 1, 2, 3.
        assertEquals(1, received("chatLoginSuccess").size());
        send("{\"type\":\"chat\",\"cmd\":\"chatLogout\"}");
        assertEquals(1, received("chatLogoutSuccess").size());
        login("alice");
        assertEquals(2, received("chatLoginSuccess").size());
        login("bob");
        assertEquals(3, received("chatLoginSuccess").size());
    }

    @Test
    public void refusedTokenAsksForANewOne() throws Exception {
        login("");
        // An empty token gets one request for a new token and no login success.
        assertEquals(1, received("chatRequestToken").size());
        assertTrue(received("chatLoginSuccess").isEmpty());
    }

    @Test
    public void privateTextReachesThisUserAndIsUnreadUntilMarked() throws Exception {
        login("alice");
        // Sending to the logged-in user's own id delivers the message back as a received text,
        // which the rest of the test reads.
        sendText("alice", "hello", false);
        JSONObject text = content("chatReceiveTextMsg");
        assertEquals("alice", text.getString("fromUser"));
        assertEquals("e", text.getString("extra"));
        assertEquals("hello", text.getString("message"));
        assertEquals("false", text.getString("isChatRoom"));
        // isLog is "false" for a message delivered live and "true" for one returned by
        // chatGetMessageLogs.
        assertEquals("false", text.getString("isLog"));
        assertFalse(text.getString("serverTime").isEmpty());

        send("{\"type\":\"chat\",\"cmd\":\"chatGetUnreadMsgCount\",\"params\":{\"fromUser\":\"alice\"}}");
        send("{\"type\":\"chat\",\"cmd\":\"chatMarkAllMessagesAsRead\",\"params\":{\"fromUser\":\"alice\"}}");
        send("{\"type\":\"chat\",\"cmd\":\"chatGetUnreadMsgCount\",\"params\":{\"fromUser\":\"alice\"}}");
        // Answers are read in order: one unread message before marking, none after.
        assertArrayEquals(new String[]{"1", "0"}, contentValues("chatGetUnreadMsgCount", "count"));
        assertEquals("alice", content("chatMarkAllMessagesAsReadSuccess").getString("fromUser"));
    }

    @Test
    public void chatRoomTextIsSentToTheRoom() throws Exception {
        login("alice");
        send("{\"type\":\"chat\",\"cmd\":\"chatJoinChatRoom\",\"params\":{\"chatRoomId\":\"room1\",\"count\":\"10\"}}");
        assertEquals("room1", content("chatJoinChatRoomSuccess").getString("chatRoomId"));
        sendText("room1", "hi all", true);
        final List<Message> roomMessages = new ArrayList<Message>();
        // The list is filled inside the callback, so the size check below holds only because the
        // callback has already run when getLatestMessages returns.
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.CHATROOM, "room1", 10,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        roomMessages.addAll(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        // The room holds exactly the one text sent to room1.
        assertEquals(1, roomMessages.size());
        send("{\"type\":\"chat\",\"cmd\":\"chatLeaveChatRoom\",\"params\":{\"chatRoomId\":\"room1\"}}");
        assertEquals("room1", content("chatLeaveChatRoomSuccess").getString("chatRoomId"));
        send("{\"type\":\"chat\",\"cmd\":\"chatSendCmdMsg\",\"params\":{\"toUser\":\"alice\",\"cmd\":\"c\",\"isChatRoom\":\"false\",\"playerId\":\"p\"}}");
        // A command message is only logged by the activity and answers nothing.
        assertTrue(logged("MMLChatSdkActivity", "doChatSendCmdMsg"));
        // Subtracting received texts keeps the count independent of whether the room echoes its
        // text. That leaves login, join and leave success: 3, with nothing added by the command
        // message.
        assertEquals(3, received().size() - received("chatReceiveTextMsg").size());
    }

    @Test
    public void messageLogsReturnThePageThatMaxAndCountName() throws Exception {
        login("alice");
        // Delivers m1 to m5 live, the first five received texts.
        for (int i = 1; i <= 5; i++) {
            sendText("alice", "m" + i, false);
        }
        // With max 4 and count 2 the page is the two messages before m4, newest first: m3 then m2,
        // which arrive as texts 6 and 7.
        send("{\"type\":\"chat\",\"cmd\":\"chatGetMessageLogs\",\"params\":{\"fromUser\":\"alice\",\"max\":\"4\",\"count\":\"2\"}}");
        List<JSONObject> texts = received("chatReceiveTextMsg");
        assertEquals(7, texts.size());
        assertEquals("m3", texts.get(5).getJSONObject("content").getString("message"));
        assertEquals("m2", texts.get(6).getJSONObject("content").getString("message"));
        assertEquals("true", texts.get(6).getJSONObject("content").getString("isLog"));
    }

    @Test
    public void clearedConversationHasNoLogs() throws Exception {
        login("alice");
        sendText("alice", "m1", false);
        send("{\"type\":\"chat\",\"cmd\":\"chatClearMessages\",\"params\":{\"fromUser\":\"alice\"}}");
        assertEquals(1, received("chatClearMessageSuccess").size());
        send("{\"type\":\"chat\",\"cmd\":\"chatGetMessageLogs\",\"params\":{\"fromUser\":\"alice\",\"max\":\"2\",\"count\":\"2\"}}");
        // The only text is the live m1. After clearing, the log query adds none.
        assertEquals(1, received("chatReceiveTextMsg").size());
    }

    @Test
    public void recordedVoiceIsSentWhenStopped() throws Exception {
        // Recording needs both permissions; granting them up front lets chatStartRecord begin at
        // once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        login("alice");
        String url = voiceFile().getPath();
        record("chatStartRecord", url);
        // Starting a recording creates the folder for the requested file.
        assertTrue(voiceFile().getParentFile().isDirectory());
        // The microphone's part: the recorder has written the file.
        assertTrue(voiceFile().createNewFile());
        // Robolectric's own recorder does not fail on an empty file, so an existing empty file is
        // enough to be sent here.
        record("chatStopRecord", url);
        JSONObject voice = content("chatReceiveVoiceMsg");
        // The message names the file as a file: URI, not the plain path that was sent.
        assertEquals(Uri.fromFile(voiceFile()).toString(), voice.getString("localUrl"));
        assertEquals("3", voice.getString("length"));
        assertEquals("v", voice.getString("extra"));
        assertEquals("false", voice.getString("isLog"));

        // A second stop without a new start sends nothing, so the count stays at 1.
        record("chatStopRecord", url);
        assertEquals(1, received("chatReceiveVoiceMsg").size());
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    public void failedRecordingsAreNotSentAndRecordingStartsAgain() throws Exception {
        // DeviceRecorder makes stop fail on an empty file, so only a recording with bytes in it is
        // sent.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        login("alice");
        File notAFolder = new File(activity.getCacheDir(), "voice");
        // A plain file named voice blocks the voice folder, so this first start cannot create its
        // output file.
        assertTrue(notAFolder.createNewFile());
        record("chatStartRecord", notAFolder + "/a.amr");
        // Removing the blocking file lets the next start create the folder, which shows that a
        // failed start does not stop later starts.
        assertTrue(notAFolder.delete());

        record("chatStartRecord", voiceFile().getPath());
        // The microphone's part: the recorder has written the file.
        Files.write(voiceFile().toPath(), new byte[]{1});
        record("chatStopRecord", voiceFile().getPath());
        String tooShort = new File(voiceFile().getParentFile(), "b.amr").getPath();
        // b.amr is never written, so its stop throws in DeviceRecorder and nothing is sent for it.
        record("chatStartRecord", tooShort);
        record("chatStopRecord", tooShort);
        // The single voice message is a.amr's, the only recording that had content.
        assertEquals(Uri.fromFile(voiceFile()).toString(), content("chatReceiveVoiceMsg").getString("localUrl"));
    }

    @Test
    public void cancelledRecordingIsDeleted() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        login("alice");
        record("chatStartRecord", voiceFile().getPath());
        assertTrue(voiceFile().createNewFile());
        // Cancelling deletes the file being recorded.
        record("chatCancelRecord", voiceFile().getPath());
        assertFalse(voiceFile().exists());
        record("chatStopRecord", voiceFile().getPath());
        // A stop after a cancel has nothing to send.
        assertTrue(received("chatReceiveVoiceMsg").isEmpty());
    }

    @Test
    public void recordingWithoutPermissionAsksFirst() throws Exception {
        login("alice");
        record("chatStartRecord", voiceFile().getPath());
        // Without permissions the first start asks for storage only.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Device.answerWholePermissionRequest(activity, true);
        record("chatStartRecord", voiceFile().getPath());
        // After storage is granted, the next start asks for the microphone, so permissions are
        // asked one at a time.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(voiceFile().getParentFile().mkdirs() && voiceFile().createNewFile());
        record("chatStopRecord", voiceFile().getPath());
        // Recording never began while the microphone was not granted, so stopping sends nothing
        // even though the file exists.
        assertTrue(received("chatReceiveVoiceMsg").isEmpty());
    }

    @Test
    public void voicePlaybackFinishesOnceWhetherEndedOrStopped() throws Exception {
        String url = voiceFile().getPath();
        // The clip lasts 500 ms and starts without a preparation delay, so one second of idling
        // runs it past its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(500, 0));
        send("{\"type\":\"chat\",\"cmd\":\"chatPlayVoiceMsg\",\"params\":{\"localUrl\":\"" + url + "\"}}");
        // Nothing is finished before the looper's clock moves.
        assertTrue(received("chatPlayVoiceMsgFinish").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, received("chatPlayVoiceMsgFinish").size());

        send("{\"type\":\"chat\",\"cmd\":\"chatPlayVoiceMsg\",\"params\":{\"localUrl\":\"" + url + "\"}}");
        send("{\"type\":\"chat\",\"cmd\":\"chatStopPlayVoiceMsg\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Stopping early gives one finish and the clip's end adds no second one: the total goes
        // from 1 to 2.
        assertEquals(2, received("chatPlayVoiceMsgFinish").size());
    }
}
