// Stand-in for the Yxme channel SDK's data agent: a submitted record is logged and answered with
// a text made from its fields.
package com.yxme.sdk.analytics;

import android.app.Activity;
import android.util.Log;

import com.yxme.sdk.CallBack;
import com.yxme.sdk.UserExtraData;

public class UDAgent {
    private static UDAgent instance;

    public static UDAgent getInstance() {
        if (instance == null) {
            instance = new UDAgent();
        }
        return instance;
    }

    public void init(Activity activity) {
        Log.d("UDAgent", "init");
    }

    public void submitData(Activity activity, UserExtraData data, CallBack callBack) {
        String result = "submitted " + data;
        Log.d("UDAgent", result);
        callBack.callBack(result);
    }
}
