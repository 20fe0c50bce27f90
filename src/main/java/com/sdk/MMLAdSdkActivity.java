/*
 * The component registered under "ad": only OnInit does anything, through the inherited setup of
 * host, channel and flag, while commands and the lifecycle hooks are ignored.
 */
package com.sdk;

import com.zalbetro.thequeen.UnityPlayerNativeActivity;

public class MMLAdSdkActivity extends MMLBaseActivity
{
    @Override
    public void OnInit(UnityPlayerNativeActivity activity) {
        super.OnInit(activity);
    }

    @Override
    public void UnityCallSystem(String message) {
    }

    @Override
    public void OnResume() {
    }

    @Override
    public void OnPause() {
    }

    @Override
    public void OnDestroy() {
    }
}
