// Stand-in for the ReYun tracking SDK: each event is logged with its fields under "TrackingIO".
package com.reyun.sdk;

import android.content.Context;
import android.util.Log;

import com.reyun.common.ReYunConst;

/**
 * Every call here only writes a debug log line, and nothing is sent to the tracking service as the
 * real SDK does.
 */
public class TrackingIO {
    private static final String TAG = "TrackingIO";

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        Log.d(TAG, "init appKey=" + appKey + " channelId=" + channelId + " debug=" + ReYunConst.DebugMode);
    }

    public static void setRegisterWithAccountID(String accountId) {
        Log.d(TAG, "register accountId=" + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        Log.d(TAG, "login accountId=" + accountId);
    }

    public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        Log.d(TAG, "paymentStart transactionId=" + transactionId + " paymentType=" + paymentType
                + " currencyType=" + currencyType + " currencyAmount=" + currencyAmount);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        Log.d(TAG, "payment transactionId=" + transactionId + " paymentType=" + paymentType
                + " currencyType=" + currencyType + " currencyAmount=" + currencyAmount);
    }

    public static void exitSdk() {
        Log.d(TAG, "exitSdk");
    }
}
