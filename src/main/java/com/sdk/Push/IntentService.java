/*
 * Receives push SDK callbacks as a GTIntentService and forwards pass-through message payloads to
 * Unity as JSON strings. Both SendMessage overloads build a JSON object with "cmd" and "type"
 * fields, and the second adds a "content" object of string pairs. Each result goes through
 * SystemCallUnity. The client-id callback only logs, and the remaining callbacks do nothing.
 */
package com.sdk.Push;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.unity3d.player.UnityPlayer;
import com.utils.CommandList;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class IntentService extends GTIntentService
{
    private String TAG = "IntentService";

    /**
     * Static, so one map is shared by every instance and reused for each payload; it is cleared
     * before filling so only the current "data" entry is sent.
     */
    private static Map<String, String> contentMap = new HashMap<String, String>();

    // 发送信息回调函数
    public static void SystemCallUnity(String msg)
    {
        // Delivers msg to the Unity game object "SystemAndUnity" through its "SystemCallUnity"
        // method.
        UnityPlayer.UnitySendMessage("SystemAndUnity", "SystemCallUnity", msg);
    }

    /**
     * Becomes the "type" field of every JSON message built below.
     */
    protected String cmdType = "push";

    protected void SendMessage(String cmd)
    {
        if (cmd.isEmpty())
        {
            Log.e(TAG, "Send message: cmd error.");
            return;
        }
        // JSONObject.quote adds quotes and escapes, so cmd "a" yields {"cmd":"a","type":"push"}.
        String callMsg = "{\"cmd\":" + JSONObject.quote(cmd) + ",\"type\":" + JSONObject.quote(cmdType) + "}";
        Log.d(TAG, "SendMessage: " + callMsg);
        SystemCallUnity(callMsg);
    }

    protected void SendMessage(String cmd, Map<String, String> value)
    {
        if (cmd.isEmpty())
        {
            Log.e(TAG, "Send message: cmd error.");
            return;
        }
        String callMsg = "{\"cmd\":" + JSONObject.quote(cmd) + ",\"type\":" + JSONObject.quote(cmdType) + ",";
        callMsg += "\"content\":{";
        for (Map.Entry<String, String> e : value.entrySet())
        {
            // Every entry is written with a trailing comma, so the last comma must be dropped
            // afterwards.
            callMsg += JSONObject.quote(e.getKey()) + ":" + JSONObject.quote(e.getValue()) + ",";
        }
        // With one entry, ..."content":{"data":"x", becomes ..."content":{"data":"x", and the "}}"
        // below closes both the content and the outer object.
        callMsg = callMsg.substring(0, callMsg.length() - 1);
        callMsg += "}}";

        Log.d(TAG, "SendMessage: " + callMsg);
        SystemCallUnity(callMsg);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message)
    {
        // 处理透传消息
        byte[] payload = message.getPayload();
        if (payload != null)
        {
            // Decodes the bytes with the platform default charset.
            String data = new String(payload);
            Log.d(TAG, "receiver payload : " + data);
            contentMap.clear();
            contentMap.put("data", data);

            SendMessage(CommandList.cmdPushReceiveMessageData, contentMap);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid)
    {
        Log.e(TAG, "onReceiveClientId -> clientid = " + clientid);
        Log.d(TAG, "获取clientid=  " + clientid);
        if (clientid == null)
        {
            Log.e(TAG, "error: clientid不存在。");
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online)
    {
        // 判断online状态, 此处可忽略
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage message)
    {
        // 各种事件处理回执
    }

    @Override
    public void onReceiveServicePid(Context context, int pid)
    {
    }
}
