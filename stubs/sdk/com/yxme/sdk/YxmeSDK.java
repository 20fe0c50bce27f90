// Stand-in for the Yxme channel SDK (sign-in and billing), which cannot be had here. It keeps the
// listener, reports init as done and runs work on the activity's UI thread; lifecycle calls change
// nothing.
package com.yxme.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class YxmeSDK {
    /** The channel number this stand-in reports. */
    public static final int CHANNEL = 1001;

    private static YxmeSDK instance;

    private IYxmeSDKListener listener;
    private Activity context;

    public static YxmeSDK getInstance() {
        if (instance == null) {
            instance = new YxmeSDK();
        }
        return instance;
    }

    public void setSDKListener(IYxmeSDKListener listener) {
        this.listener = listener;
    }

    public IYxmeSDKListener getSDKListener() {
        return listener;
    }

    public void init(Activity activity) {
        context = activity;
        listener.onResult(1, "init success");
    }

    public void runOnMainThread(Runnable runnable) {
        context.runOnUiThread(runnable);
    }

    public int getCurrChannel() {
        return CHANNEL;
    }

    public void onCreate() {
        Log.d("YxmeSDK", "onCreate");
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
