/*
 * Forwards account and payment events from Unity to the ReYun TrackingIO SDK. UnityCallSystem
 * parses each JSON command and calls one of four helpers, which pass the parameters straight to
 * TrackingIO; only payment amounts are converted, to float. TrackingIO is initialized in onStart
 * with the app key from manifest meta-data and the channel ID from mainActivity, and shut down in
 * OnDestroy. Commands handled before onStart therefore reach TrackingIO before its init call.
 */
package com.sdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalbetro.thequeen.UnityPlayerNativeActivity;
import com.reyun.common.ReYunConst;
import com.reyun.sdk.TrackingIO;
import com.utils.CommandList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MMLTrackSdkActivity extends MMLBaseActivity {

    private void doTrackLogin(String accountId) {
        Log.e(TAG, "doTrackLogin");
        TrackingIO.setLoginSuccessBusiness(accountId);
    }

    private void doTrackPayFinish(String transactionId, String paymentType, String currencyType, String currencyAmount) {
        Log.e(TAG, "doTrackPayFinish");
        // currencyAmount must parse as a float, for example "6.00" becomes 6.0f. Any other text
        // throws NumberFormatException, and UnityCallSystem drops the command.
        TrackingIO.setPayment(transactionId,paymentType,currencyType,Float.valueOf(currencyAmount));
    }

    private void doTrackPayStart(String transactionId, String paymentType, String currencyType, String currencyAmount) {
        Log.e(TAG, "doTrackPayStart");
        // Same float parsing as doTrackPayFinish. A NumberFormatException here is caught by
        // UnityCallSystem's multi-catch.
        TrackingIO.setPaymentStart(transactionId, paymentType, currencyType, Float.valueOf(currencyAmount));
    }

    private void doTrackRegister(String accountId) {
        Log.e(TAG, "doTrackRegister");
        TrackingIO.setRegisterWithAccountID(accountId);
    }

    @Override
    public void OnDestroy() {
        TrackingIO.exitSdk();
    }

    @Override
    public void OnInit(UnityPlayerNativeActivity activity) {
        super.OnInit(activity);
        // TAG and cmdType are set after super.OnInit. No TrackingIO work happens here, because
        // initialization waits for onStart.
        TAG = "MMLTrackSdkActivity";
        Log.d(TAG, "OnInit");
        cmdType = "track";
    }

    @Override
    public void OnPause() {

    }

    @Override
    public void OnResume() {

    }

    /**
     * This follows the same format as the channel module: a JSON object with "cmd" and "params".
     * Unknown commands are ignored, and JSON errors and unreadable amounts are only logged.
     */
    @Override
    public void UnityCallSystem(String message) {
        try {
            JSONObject jsonObject;

            //使用JSONTokener对字符串进行解析
            JSONTokener jsonTokener = new JSONTokener(message);
            jsonObject = (JSONObject) jsonTokener.nextValue();
            String command = jsonObject.getString("cmd");
            Log.d(TAG, "get cmd:" + command);
            // Register and login need only accountId. Pay start and pay finish need transactionId,
            // paymentType, currencyType and currencyAmount.
            if (command.equals(CommandList.cmd2SysTrackRegister)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysTrackRegister);
                //这里处理注册
                JSONObject param = jsonObject.getJSONObject("params");
                String accountId = param.getString("accountId");
                doTrackRegister(accountId);
            } else if (command.equals(CommandList.cmd2SysTrackLogin)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysTrackLogin);
                //这里处理登录
                JSONObject param = jsonObject.getJSONObject("params");
                String accountId = param.getString("accountId");
                doTrackLogin(accountId);
            } else if (command.equals(CommandList.cmd2SysTrackPayStart)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysTrackPayStart);
                //这里处理支付开始
                JSONObject param = jsonObject.getJSONObject("params");
                String transactionId = param.getString("transactionId");
                String paymentType = param.getString("paymentType");
                String currencyType = param.getString("currencyType");
                String currencyAmount = param.getString("currencyAmount");
                doTrackPayStart(transactionId, paymentType, currencyType, currencyAmount);
            } else if (command.equals(CommandList.cmd2SysTrackPayFinish)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysTrackPayFinish);
                //这里处理支付结束
                JSONObject param = jsonObject.getJSONObject("params");
                String transactionId = param.getString("transactionId");
                String paymentType = param.getString("paymentType");
                String currencyType = param.getString("currencyType");
                String currencyAmount = param.getString("currencyAmount");
                doTrackPayFinish(transactionId, paymentType, currencyType, currencyAmount);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // Debug mode is switched on before every initialization.
        ReYunConst.DebugMode = true;
        PackageManager packageManager = mainActivity.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mainActivity.getPackageName(), PackageManager.GET_META_DATA);
            // Reads REYUN_APPKEY from the application's manifest meta-data. If the application has
            // no meta-data, metaData is null and this line throws NullPointerException, which the
            // catch below does not handle.
            String reyunId = applicationInfo.metaData.getString("REYUN_APPKEY");
            String channel = mainActivity.GetChannelId();
            // Runs each time onStart is called, so TrackingIO is initialized again on every start.
            TrackingIO.initWithKeyAndChannelId(mainActivity, reyunId, channel);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException is only printed, and TrackingIO is left without its init
            // call.
            e.printStackTrace();
        }
    }
}
