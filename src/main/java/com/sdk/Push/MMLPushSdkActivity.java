/*
 * Bridges Unity and the push SDK. OnInit configures the inherited TAG and cmdType and starts the
 * push service at once. UnityCallSystem parses a JSON command string with a "cmd" field and
 * optional "params", and dispatches it to one of the private do* methods. Client-id and
 * notification-permission results are returned to Unity through the inherited SendMessage as a
 * command plus a string map. Tag and feedback results are only logged.
 */
package com.sdk.Push;

import android.annotation.SuppressLint;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.zalbetro.thequeen.UnityPlayerNativeActivity;
import com.sdk.MMLBaseActivity;
import com.utils.CommandList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MMLPushSdkActivity extends MMLBaseActivity
{
    public void OnInit(UnityPlayerNativeActivity activity)
    {
        super.OnInit(activity);
        // These are set after super.OnInit so the inherited fields keep this class's values.
        TAG = "MMLPushSdkActivity";
        Log.d(TAG, "OnInit");
        cmdType = "push";
        // Push starts at initialization; Unity can still request it again with cmd2SysPushInit.
        doPushInitialize();
    }

    public void OnDestroy()
    {

    }

    public void OnPause()
    {

    }

    public void OnResume()
    {

    }

    // 处理unity调用sdk
    public void UnityCallSystem(String msg)
    {
        try
        {
            // Malformed JSON, or a missing "cmd" or "params" field, throws JSONException, which is
            // only printed. A cmd that matches no branch is ignored.
            JSONObject jsonMsg = (JSONObject) new JSONTokener(msg).nextValue();
            String cmd = jsonMsg.getString("cmd");

            Log.d(TAG, "get cmd:" + cmd);
            if (cmd.equals(CommandList.cmd2SysPushInit))
            {
                Log.e(TAG, "处理" + CommandList.cmd2SysPushInit);
                doPushInitialize();
            }
            else if (cmd.equals(CommandList.cmd2SysPushStopService))
            {
                Log.e(TAG, "处理" + CommandList.cmd2SysPushStopService);
                doPushStopService();
            }
            else if (cmd.equals(CommandList.cmd2SysPushSetTags))
            {
                Log.e(TAG, "处理" + CommandList.cmd2SysPushSetTags);
                // Expects a message such as {"cmd":..., "params":{"tags":["a","b"]}}; the array is
                // copied into a String[] of the same length.
                JSONArray jsonTags = jsonMsg.getJSONObject("params").getJSONArray("tags");
                String[] tags = new String[jsonTags.length()];
                for (int i = 0; i < jsonTags.length(); i++)
                {
                    tags[i] = jsonTags.getString(i);
                }
                doPushSetTag(tags);
            }
            else if (cmd.equals(CommandList.cmd2SysPushSendFeedbackMsg))
            {
                Log.e(TAG, "处理" + CommandList.cmd2SysPushSendFeedbackMsg);
                JSONObject params = jsonMsg.getJSONObject("params");
                String taskid = params.getString("taskid");
                String messageid = params.getString("messageid");
                // actionid arrives as a string and is parsed to an int, so "3" becomes 3.
                int actionid = Integer.valueOf(params.getString("actionid"));
                doPushSendFeedbackMessage(taskid, messageid, actionid);
            }
            else if (cmd.equals(CommandList.cmd2SysPushGetClientId))
            {
                Log.e(TAG, "处理" + CommandList.cmd2SysPushGetClientId);
                doPushGetClientId();
            }
            else if (cmd.equals(CommandList.cmd2SysPushGetUserNotificationState))
            {
                Log.e(TAG, "处理" + CommandList.cmd2SysPushGetUserNotificationState);
                doGetIsNotificationEnabled();
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    // 执行初始化
    private void doPushInitialize()
    {
        // The service is initialized first; then IntentService is registered so that the SDK
        // delivers message and client-id callbacks to it.
        PushManager.getInstance().initialize(mainActivity, PushService.class);
        // 注册自定义的IntentService，解析处理消息
        PushManager.getInstance().registerPushIntentService(mainActivity, IntentService.class);
    }

    private void doPushGetClientId()
    {
        String clientId = PushManager.getInstance().getClientid(mainActivity.getApplicationContext());
        // When the SDK has no client id, the failure is only logged and Unity receives no reply.
        if (clientId == null)
        {
            Log.e(TAG, "error: clientId is null");
        }
        else
        {
            pushGetClientIdRet(clientId);
        }
    }

    private void pushGetClientIdRet(String clientId)
    {
        Map<String, String> value = new HashMap<String, String>();
        // Unity receives content {"clientid": <id>} under cmdPushGetClientIdRet.
        value.put("clientid", clientId);
        SendMessage(CommandList.cmdPushGetClientIdRet, value);
    }

    private void doPushSetTag(String[] tags)
    {
        Tag[] tagArray = new Tag[tags.length];
        for (int i = 0; i < tags.length; i++)
        {
            Tag tag = new Tag();
            tag.setName(tags[i]);
            tagArray[i] = tag;
        }
        // The current time in milliseconds is passed as a string for the third argument. The
        // returned code is only mapped to a log message below; nothing is sent to Unity.
        int code = PushManager.getInstance().setTag(mainActivity, tagArray, "" + System.currentTimeMillis());
        String msg = "";
        switch (code)
        {
            case 0:
                msg = "设置标签成功";
                break;
            case 20001:
                msg = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;
            case 20002:
                msg = "设置标签失败, 频率过快, 两次间隔应大于1s";
                break;
            case 20003:
                msg = "设置标签失败, 标签重复";
                break;
            case 20004:
                msg = "设置标签失败, 服务未初始化成功";
                break;
            case 20005:
                msg = "设置标签失败, 未知异常";
                break;
            case 20006:
                msg = "设置标签失败, tag 为空";
                break;
            case 20008:
                msg = "还未登陆成功";
                break;
            case 20009:
                msg = "该应用已经在黑名单中,请联系售后支持!";
                break;
            case 20010:
                msg = "已存 tag 超过限制";
                break;
            default:
                msg = "设置标签失败,未知异常";
                break;
        }
        Log.d(TAG, msg);
    }

    private void doPushSendFeedbackMessage(String taskid, String messageid, int actionid)
    {
        // 透传消息的回执
        boolean result =
                PushManager.getInstance().sendFeedbackMessage(mainActivity.getApplicationContext(), taskid, messageid, actionid);
        if (result)
        {
            Log.d(TAG, "发送自定义回执成功。");
        }
        else
        {
            Log.d(TAG, "发送自定义回执失败。");
        }
    }

    private void doPushStopService()
    {
        PushManager.getInstance().stopService(mainActivity);
    }

    @SuppressLint("NewApi")
    private void doGetIsNotificationEnabled()
    {
        // areNotificationsEnabled reports whether the user currently allows notifications for this
        // app.
        boolean isEnabled = NotificationManagerCompat.from(mainActivity).areNotificationsEnabled();

        Log.d(TAG, "GetIsNotificationEnabled:" + isEnabled);
        pushGetUserNotificationStateRet(isEnabled);
    }

    private void pushGetUserNotificationStateRet(boolean enable)
    {
        Map<String, String> value = new HashMap<String, String>();
        // The map holds only strings, so the flag is sent as the text "true" or "false".
        value.put("enable", enable ? "true" : "false");
        SendMessage(CommandList.cmdPushGetUserNotificationStateRet, value);
    }
}
