/*
 * Every hook except OnInit is empty: OnInit just runs the base initialization, and Unity commands
 * are ignored.
 */
package com.sdk;

import com.zalbetro.thequeen.UnityPlayerNativeActivity;

public class MMLPaySdkActivity extends MMLBaseActivity {

    @Override
    public void OnDestroy() {

    }

    @Override
    public void OnInit(UnityPlayerNativeActivity activity) {
        super.OnInit(activity);
    }

    @Override
    public void OnPause() {

    }

    @Override
    public void OnResume() {

    }

    @Override
    public void UnityCallSystem(String message) {

    }
}
