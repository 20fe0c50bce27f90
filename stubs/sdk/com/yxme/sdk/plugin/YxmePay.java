// Stand-in for the Yxme channel SDK's billing: it answers unpaid. Only a test's own call to
// setPaid(true) makes it report a payment.
package com.yxme.sdk.plugin;

import android.util.Log;

import com.yxme.sdk.IYxmeSDKListener;
import com.yxme.sdk.PayParams;
import com.yxme.sdk.PayResult;
import com.yxme.sdk.YxmeSDK;

public class YxmePay {
    private static YxmePay instance;

    private boolean paid = false;

    public static YxmePay getInstance() {
        if (instance == null) {
            instance = new YxmePay();
        }
        return instance;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void pay(PayParams params) {
        Log.d("YxmePay", "pay " + params);
        IYxmeSDKListener listener = YxmeSDK.getInstance().getSDKListener();
        if (paid) {
            listener.onPayResult(new PayResult(params.getOrderID()));
            listener.onResult(10, "pay success");
        } else {
            listener.onResult(11, "pay failed");
        }
    }
}
