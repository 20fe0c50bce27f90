/*
 * Hosts the Unity player in a NativeActivity and routes messages between the game and the Java SDK
 * components. onCreate registers one MMLBaseActivity per type key, initializes them all and then
 * creates the player. Every lifecycle, intent, activity-result and permission callback is
 * forwarded to each registered component, and input events go to the player. Game messages arrive
 * as JSON in UnityCallSystem and go to the component whose key matches "type", and components
 * reply through SystemCallUnity, which sends to the Unity object "SystemAndUnity" on the UI
 * thread. activityMap and mUnityPlayer are null until onCreate, so every other entry point depends
 * on it having run.
 */
package com.zalbetro.thequeen;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.sdk.MMLAdSdkActivity;
import com.sdk.MMLBaseActivity;
import com.sdk.MMLChannelSdkActivity;
import com.sdk.MMLChatSdkActivity;
import com.sdk.MMLFeedbackSdkActivity;
import com.sdk.MMLPaySdkActivity;
import com.sdk.MMLSmsSdkActivity;
import com.sdk.MMLTrackSdkActivity;
import com.sdk.MMLUtilActivity;
import com.sdk.Push.MMLPushSdkActivity;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UnityPlayerNativeActivity extends NativeActivity {
    /**
     * Static, so it is shared by every instance and replaced on each onCreate; HashMap gives no
     * fixed order for the forwarding loops below.
     */
    protected static Map<String, MMLBaseActivity> activityMap;

    /**
     * Only the "channel" component's GetChannelId is consulted, and before onCreate the map is
     * null, so a call here fails.
     */
    public String GetChannelId() { return activityMap.get("channel").GetChannelId(); }

    protected UnityPlayer mUnityPlayer;

    /**
     * May be called off the UI thread, because the send is posted with runOnUiThread and so
     * happens after this returns.
     */
    public void SystemCallUnity(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("SystemAndUnity", "SystemCallUnity", message);
            }
        });
    }

    /**
     * For example, {"type":"pay","cmd":"buy"} goes whole to the "pay" component. A missing "type"
     * or unparsable text raises a JSONException, which is printed, and the message is dropped.
     */
    public void UnityCallSystem(final String message) {
        try {
            JSONObject infoJson = (JSONObject) new JSONTokener(message).nextValue();
            String type = infoJson.getString("type");

            // An unknown type is logged and dropped rather than thrown.
            if (!activityMap.containsKey(type))
            {
                Log.e("UnityCallSystem", "Command type unknown. type=" + type);
                return;
            }

            activityMap.get(type).UnityCallSystem(message);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Setup activity layout
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // NativeActivity's onCreate takes the window surface for native code, and passing null
        // releases it so the UnityPlayer view set below can draw into the window.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        // Rebuilt on every onCreate, so registrations from an earlier instance are discarded.
        activityMap = new HashMap<String, MMLBaseActivity>();

        // 各個SDK組件
        MMLUtilActivity utilActivity = MMLUtilActivity.GetInstance();
        // The "other" entry comes from GetInstance, while each of the other components is a new
        // object created on every onCreate.
        activityMap.put("other", utilActivity);

        MMLChannelSdkActivity channelActivity = new MMLChannelSdkActivity();
        activityMap.put("channel", channelActivity);

        MMLChatSdkActivity chatActivity = new MMLChatSdkActivity();
        activityMap.put("chat", chatActivity);

        MMLPushSdkActivity pushActivity = new MMLPushSdkActivity();
        activityMap.put("push", pushActivity);

        MMLSmsSdkActivity smsActivity = new MMLSmsSdkActivity();
        activityMap.put("sms", smsActivity);

        MMLPaySdkActivity payActivity = new MMLPaySdkActivity();
        activityMap.put("pay", payActivity);

        MMLFeedbackSdkActivity feedbackActivity = new MMLFeedbackSdkActivity();
        activityMap.put("feedback", feedbackActivity);

        MMLAdSdkActivity adActivity = new MMLAdSdkActivity();
        activityMap.put("ad", adActivity);

        MMLTrackSdkActivity trackActivity = new MMLTrackSdkActivity();
        activityMap.put("track", trackActivity);

        // 初始化所有組件
        for (Map.Entry<String, MMLBaseActivity> entry : activityMap.entrySet()) {
            // Runs after all components are registered and before mUnityPlayer is created.
            entry.getValue().OnInit(this);
        }

        mUnityPlayer = new UnityPlayer(this);

        // A missing hide_status_bar setting counts as true, so the window goes fullscreen by
        // default.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(mUnityPlayer);
        // Focus lets key events reach the player view.
        mUnityPlayer.requestFocus();
    }

    @Override protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        for (Map.Entry<String, MMLBaseActivity> entry : activityMap.entrySet())
        {
            entry.getValue().onNewIntent(intent);
        }
    }

    @Override protected void onDestroy ()
    {
        // Components are torn down before the player quits and before super.onDestroy.
        for (Map.Entry<String, MMLBaseActivity> entry : activityMap.entrySet())
        {
            entry.getValue().OnDestroy();
        }

        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override protected void onPause()
    {
        for (Map.Entry<String, MMLBaseActivity> entry : activityMap.entrySet())
        {
            entry.getValue().OnPause();
        }


        // Components pause first, then analytics, then the player, with super last.
        TalkingDataGA.onPause(this);
        mUnityPlayer.pause();
        super.onPause();
    }

    @Override protected void onResume()
    {
        // Resume follows the same order as pause: components, then analytics, then the player,
        // with super last.
        for (Map.Entry<String, MMLBaseActivity> entry : activityMap.entrySet())
        {
            entry.getValue().OnResume();
        }

        TalkingDataGA.onResume(this);
        mUnityPlayer.resume();
        super.onResume();
    }

    @Override protected void onRestart()
    {
        // The base class leaves these hooks empty, so only components that override them act.
        for (Map.Entry<String, MMLBaseActivity> entry : activityMap.entrySet())
        {
            entry.getValue().onRestart();
        }

        super.onRestart();
    }

    @Override protected void onStart()
    {
        for (Map.Entry<String, MMLBaseActivity> entry : activityMap.entrySet())
        {
            entry.getValue().onStart();
        }

        super.onStart();

    }

    @Override protected void onStop()
    {
        for (Map.Entry<String, MMLBaseActivity> entry : activityMap.entrySet())
        {
            entry.getValue().onStop();
        }

        super.onStop();
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)     { return mUnityPlayer.injectEvent(event); }
    /**
     * Key and motion events not consumed by views go straight to the player, and its return value
     * decides whether the event counts as handled.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)       { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)            { return mUnityPlayer.injectEvent(event); }
    @Override /*API12*/ public boolean onGenericMotionEvent(MotionEvent event)    { return mUnityPlayer.injectEvent(event); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every component sees every result, so each must filter on requestCode itself.
        for (Map.Entry<String, MMLBaseActivity> entry : activityMap.entrySet())
        {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the player can react to configuration changes the activity handles itself.
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are forwarded so the player can react to gaining or losing the window.
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (Map.Entry<String, MMLBaseActivity> entry : activityMap.entrySet())
        {
            // Forwarded to all components after super, and each must filter on requestCode itself.
            entry.getValue().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events, which carry repeated keys or a character string, go straight to
        // the player; other events take normal dispatch and reach onKeyDown or onKeyUp above.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }
}
