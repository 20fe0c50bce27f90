/*
 * Base for the SDK components that the native activity registers by type key. OnInit keeps the
 * host activity and reads the channel and the use-SDK flag from string resources. The three send
 * helpers each build a JSON message holding "cmd", this component's cmdType as "type" and, for two
 * of them, a "content" object, then hand the string to the host's SystemCallUnity. Subclasses must
 * implement UnityCallSystem and the four capitalized lifecycle hooks, while the lowercase hooks do
 * nothing by default. OnInit must run before any send helper, because they dereference
 * mainActivity.
 */
package com.sdk;

import android.content.Intent;
import android.util.Log;

import com.zalbetro.thequeen.UnityPlayerNativeActivity;
import com.yxme.thequeen.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MMLBaseActivity
{
    /**
     * Null until OnInit runs, and every send helper calls SystemCallUnity on it.
     */
    protected UnityPlayerNativeActivity mainActivity;
    public String channel = "";
    /**
     * True only when the use_sdk resource is exactly "true"; "TRUE" or " true" give false.
     */
    public boolean isUseSdk = false;
    protected String TAG = "MMLBaseActivity";
    /**
     * Sent as "type" in every outgoing message, and stays empty unless a subclass sets it.
     */
    protected String cmdType = "";

    /**
     * The host's GetChannelId forwards only to the component under "channel", so only that
     * component's override is ever reached.
     */
    public String GetChannelId() { return ""; }

    public void OnInit(UnityPlayerNativeActivity activity)
    {
        mainActivity = activity;
        channel = mainActivity.getString(R.string.channel);
        isUseSdk = mainActivity.getString(R.string.use_sdk).equals("true");
    }

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onStop() {
    }


    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
    }

    /**
     * Turns each key's list of maps into a JSON array of objects. For example, cmd "list" with
     * {"items":[{"id":"1"}]} gives {"cmd":"list","type":cmdType,"content":{"items":[{"id":"1"}]}}.
     * An empty cmd is logged and nothing is sent, and a null cmd or param throws
     * NullPointerException.
     */
    protected void SendListMessage(String cmd, Map<String, List<Map<String, String>>> param)
    {
        if (cmd.isEmpty()) {
            Log.e(TAG, "Send message: cmd error.");
        }
        else {
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", cmd);
                json.put("type", cmdType);

                JSONObject content = new JSONObject();

                for (Map.Entry<String, List<Map<String, String>>> entry : param.entrySet())
                {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < entry.getValue().size(); i++)
                    {
                        JSONObject obj = new JSONObject();

                        for (Map.Entry<String, String> item : entry.getValue().get(i).entrySet())
                        {
                            // org.json removes a key whose value is null, so such entries are
                            // missing from the object.
                            obj.put(item.getKey(), item.getValue());
                        }

                        array.put(obj);
                    }

                    content.put(entry.getKey(), array);
                }

                json.put("content", content);

                Log.d(TAG, "SendMessage: " + json.toString());
                mainActivity.SystemCallUnity(json.toString());
            } catch (JSONException e) {
                // On a JSONException nothing is sent and only the error is logged.
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Flat form, where each param entry becomes a string field of "content", as in
     * {"cmd":"login","type":cmdType,"content":{"uid":"7"}}; an empty map gives "content":{}.
     */
    protected void SendMessage(String cmd, Map<String, String> param)
    {
        if (cmd.isEmpty()) {
            Log.e(TAG, "Send message: cmd error.");
        }
        else {
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", cmd);
                json.put("type", cmdType);

                JSONObject content = new JSONObject();

                for (Map.Entry<String, String> entry : param.entrySet())
                {
                    content.put(entry.getKey(), entry.getValue());
                }

                json.put("content", content);

                Log.d(TAG, "SendMessage: " + json.toString());
                mainActivity.SystemCallUnity(json.toString());

            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Sends only "cmd" and "type", with no "content" key at all.
     */
    protected void SendMessage(String cmd)
    {
        if (cmd.isEmpty()) {
            Log.e(TAG, "Send message: cmd error.");
        }
        else {
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", cmd);
                json.put("type", cmdType);
                Log.d(TAG, "SendMessage: " + json.toString());
                mainActivity.SystemCallUnity(json.toString());

            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Receives the whole raw JSON string after the host matched its "type" to this component's
     * key, so the implementation parses the message itself.
     */
    abstract public void UnityCallSystem(final String message);

    abstract public void OnResume();

    abstract public void OnPause();

    abstract public void OnDestroy();
}
