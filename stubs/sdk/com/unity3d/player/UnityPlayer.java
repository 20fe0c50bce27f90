// Stand-in for the Unity engine's player view: the engine cannot run here. It keeps the calls the
// host activity makes and logs every message sent to the Unity side under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    private final Bundle settings = new Bundle();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
    }

    public Bundle getSettings() {
        return settings;
    }

    public boolean injectEvent(InputEvent event) {
        Log.d("Unity", "injectEvent " + event);
        return true;
    }

    public void pause() {
        Log.d("Unity", "pause");
    }

    public void resume() {
        Log.d("Unity", "resume");
    }

    public void quit() {
        Log.d("Unity", "quit");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d("Unity", "configurationChanged " + newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d("Unity", "windowFocusChanged " + hasFocus);
    }
}
