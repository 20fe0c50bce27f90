/*
 * Bridges a Unity game to the Yxme channel SDK. UnityCallSystem parses JSON commands from Unity,
 * stores the current role details in the five string fields, and calls the SDK for login, logout,
 * pay, quit and role reports. Results come back through yxmeSdkListener, which posts its work onto
 * the UI thread or the SDK's main thread and turns results into CommandList messages sent through
 * SendMessage. The role fields are shared by every report and by pay, and only the create-role and
 * enter-game commands set roleId and serverId; logout and account switches clear all five. OnInit
 * must run first, since it registers the listener and initializes the SDK and the analytics agent.
 */
package com.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zalbetro.thequeen.UnityPlayerNativeActivity;
import com.utils.CommandList;
import com.yxme.sdk.CallBack;
import com.yxme.sdk.IYxmeSDKListener;
import com.yxme.sdk.InitResult;
import com.yxme.sdk.PayParams;
import com.yxme.sdk.PayResult;
import com.yxme.sdk.UserExtraData;
import com.yxme.sdk.YxmeSDK;
import com.yxme.sdk.analytics.UDAgent;
import com.yxme.sdk.plugin.YxmePay;
import com.yxme.sdk.plugin.YxmeUser;
import com.yxme.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MMLChannelSdkActivity extends MMLBaseActivity {

    /**
     * Role state filled from Unity commands. When a field is empty, the report methods send "无" or
     * 0 in its place.
     */
    private String roleId = "";
    private String serverId = "";
    private String roleName = "";
    private String roleLevel = "";
    /**
     * createTime must fit in an int when reported, because it is parsed with Integer.valueOf. For
     * example "2000000000" fits, but "3000000000" throws NumberFormatException.
     */
    private String createTime = "";

    /**
     * Receives the SDK's results. Each handler that sends a message to Unity first posts its work
     * through runOnUiThread or the SDK's runOnMainThread. onInitResult is empty, so init outcomes
     * show up only as onResult codes 1 and 2, which are just logged.
     */
    private IYxmeSDKListener yxmeSdkListener = new IYxmeSDKListener() {
        @Override
        public void onInitResult(InitResult initResult) {

        }

        /**
         * 登录回调
         *
         * @param loginResult 登录结果
         */
        @Override
        public void onLoginResult(String loginResult) {
            // Only logged. The login success message to Unity is sent from onAuthResult once the
            // uToken reports success.
            Log.d(TAG, "onLoginResult: result=" + loginResult);
        }

        /**
         * 退出登录的回调
         */
        @Override
        public void onLogout() {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onLogout");
                    // Clears the stored role fields and tells Unity the channel logged out.
                    channelLogoutSuccessful();
                }
            });
        }

        /**
         * 支付回调
         *
         * @param payResult 支付结果
         */
        @Override
        public void onPayResult(final PayResult payResult) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sends the order ID as a pay success without checking the result further. Pay
                    // failures reach Unity through onResult code 11 instead.
                    channelPaySuccessful(payResult.getOrderID());
                }
            });
        }

        /**
         * 执行结果的回调
         *
         * @param code 返回码
         * @param msg  返回码详细的描述
         */
        @Override
        public void onResult(final int code, final String msg) {
            YxmeSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Only codes 5, 11 and 36 act beyond logging. Codes 4 and 10 are just logged,
                    // because login and pay success reach Unity from onAuthResult and onPayResult.
                    switch (code) {
                        case 1:
                            Log.d(TAG, "初始化成功");
                            break;
                        case 2:
                            Log.d(TAG, "初始化失败");
                            break;
                        case 4:
                            Log.d(TAG, "登录成功");
                            break;
                        case 5:
                            Log.d(TAG, "登录失败");
                            channelLoginFailed();
                            break;
                        case 11:
                            Log.d(TAG, "支付失败");
                            channelPayFailed();
                            break;
                        case 10:
                            Log.d(TAG, "支付成功");
                            break;
                        case 24:
                            Log.d(TAG, "分享失败");
                            break;
                        case 23:
                            Log.d(TAG, "分享成功");
                            break;
                        case 36:
                            Log.d(TAG, "退出游戏成功");
                            // Exit submits a report built from the role fields and finishes the
                            // activity from that report's callback.
                            Exit();
                            // 继续输出返回码
                        default:
                            Log.d(TAG, "code = " + code);
                            break;
                    }
                }
            });

        }

        @Override
        public void onSwitchAccount() {
            // Both switch-account overloads treat a switch as a logout: the role fields are
            // cleared and Unity gets the logout message.
            Log.d(TAG, "onSwitchAccount");
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    channelLogoutSuccessful();
                }
            });
        }

        /**
         * 游戏切换账号的回调
         *
         * @param user 账号信息
         */
        @Override
        public void onSwitchAccount(String user) {
            Log.d(TAG, "onSwitchAccount: s=" + user);
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    channelLogoutSuccessful();
                }
            });
        }

        /**
         * 认证的回调
         *
         * @param uToken uToken是封装的结果，包含了认证结果以及token
         */
        @Override
        public void onAuthResult(final UToken uToken) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //服务器认证成功后即可显示个人中心
                    if (uToken.isSuc()) {
                        //判断当前渠道是否支持个人中心
                        if (YxmeUser.getInstance().isSupport("showAccountCenter")){
                            // The account center is posted separately through runOnMainThread.
                            // Whether the channel supports it has no effect on the login message
                            // sent below.
                            YxmeSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    YxmeUser.getInstance().showAccountCenter();
                                }
                            });
                        }
                        channelLoginSuccessful(uToken.getToken(), uToken.getUserID(), uToken.getSdkUserID());
                    } else {
                        Log.d(TAG, "YxmeServer登录认证失败");
                        // A failed server check is reported to Unity the same way as onResult code
                        // 5.
                        channelLoginFailed();
                    }
                }
            });
        }
    };


    /**
     * mainActivity is finished only inside the submitData callback, so the activity closes once
     * the agent calls back. Within this class it is reached from onResult code 36 and from the
     * quit dialog's positive button.
     */
    private void Exit() {
        UserExtraData data = new UserExtraData();
        data.setDataType(5);
        // Shared substitution used by every report: an empty field becomes "无", or 0 for numeric
        // ones. serverId fills both the numeric server ID and the server name, so "12" gives 12
        // and "12". A non-numeric serverId or createTime makes Integer.valueOf throw
        // NumberFormatException.
        data.setRoleID(roleId.equals("") ? "无" : roleId);
        data.setRoleName(roleName.equals("") ? "无" : roleName);
        data.setRoleLevel(roleLevel.equals("") ? "无" : roleLevel);
        data.setServerID(serverId.equals("") ? 0 : Integer.valueOf(serverId));
        data.setServerName(serverId.equals("") ? "无" : serverId);
        data.setRoleCreateTime(createTime.equals("") ? 0 : Integer.valueOf(createTime));
        UDAgent.getInstance().submitData(mainActivity, data, new CallBack() {
            @Override
            public void callBack(String data) {
                Log.d(TAG, "doSubmitDataForExit:result=" + data);
                mainActivity.finish();
            }
        });
    }

    private void channelLoginFailed() {
        SendMessage(CommandList.cmdChannelLoginFailed);
    }

    /**
     * The keys token, uid and sdkUserId are sent with the login success command. uid is the int
     * user ID in decimal, so 1024 becomes "1024".
     */
    private void channelLoginSuccessful(String token, int userId, String sdkUserId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("uid", String.valueOf(userId));
        params.put("sdkUserId", sdkUserId);
        SendMessage(CommandList.cmdChannelLoginSuccessful, params);
    }

    /**
     * Resets all five role fields before notifying Unity. Until new role data arrives, reports
     * fall back to "无" or 0, and pay passes an empty roleId and serverId.
     */
    private void channelLogoutSuccessful() {
        roleId = "";
        serverId = "";
        roleName = "";
        roleLevel = "";
        createTime = "";
        SendMessage(CommandList.cmdChannelLogoutSuccessful);
    }

    private void channelPayFailed() {
        SendMessage(CommandList.cmdChannelPayFailed);
    }

    private void channelPaySuccessful(String orderId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        SendMessage(CommandList.cmdChannelPaySuccessful, params);
    }

    /**
     * Nothing is sent to Unity here. The outcome arrives later through onAuthResult or onResult
     * code 5.
     */
    private void doChannelLogin() {
        YxmeSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                YxmeUser.getInstance().login();
            }
        });
    }

    //退出登录
    private void doChannelLogout() {
        // If the channel does not support logout, nothing is called and Unity receives no logout
        // message.
        if (YxmeUser.getInstance().isSupport("logout")) {
            YxmeSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    YxmeUser.getInstance().logout();
                }
            });
        }
    }

    /**
     * The role fields are read when the runnable runs, not when pay is requested.
     */
    private void doChannelPay(final String remain, final String price, final String productCode, final String productName, final String productDesc, final String vip, final String orderId, final String extension) {
        YxmeSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PayParams params = new PayParams();
                // For example, remain "60" and price "6" give a coin number of 60 and a price of
                // 6, with the buy number fixed at 1.
                params.setBuyNum(1);
                // remain and price are parsed inside the runnable, outside UnityCallSystem's try
                // block. A non-integer such as "6.5" therefore throws NumberFormatException here
                // and is not handled by that catch.
                params.setCoinNum(Integer.valueOf(remain));    //能获得的游戏币
                params.setPrice(Integer.valueOf(price));
                params.setProductId(productCode);    //道具id
                params.setProductName(productName);
                params.setProductDesc(productDesc);
                // roleId and serverId are passed as stored, even when empty. An empty roleLevel
                // becomes 0 and an empty roleName becomes "无". The server name is always empty
                // here, unlike in the reports.
                params.setRoleId(roleId);
                params.setRoleLevel(roleLevel.equals("") ? 0 : Integer.valueOf(roleLevel));
                params.setRoleName(roleName.equals("") ? "无" : roleName);
                params.setServerId(serverId);
                params.setServerName("");
                params.setVip(vip);
                params.setOrderID(orderId);
                params.setExtension(extension);   //透传字段
                // The pay report is submitted first with the same orderId, and then the SDK pay
                // call is made. The result later arrives through onPayResult or onResult code 11.
                doSubmitDataForPay(orderId);
                YxmePay.getInstance().pay(params);
            }
        });
    }

    /**
     * content, yes and no are used only by the fallback dialog. When the channel supports exit,
     * the SDK's own exit flow runs instead and they are ignored.
     */
    private void doChannelQuitGame(final String content, final String yes, final String no) {
        Log.d(TAG, "doChannelQuitGame");
        if (YxmeUser.getInstance().isSupport("exit")) {
            doChannelExit();
        } else {
            PackageManager packageManager = mainActivity.getPackageManager();
            ApplicationInfo applicationInfo = mainActivity.getApplicationInfo();
            // The dialog title is the app label from the manifest, loaded before switching to the
            // UI thread.
            final String appName = applicationInfo.loadLabel(packageManager).toString();
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(mainActivity)
                        .setTitle(appName)              //设置标题
                            .setMessage(content)    //设置对话框内容
                            .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Exit();
                                }
                            })
                            .setNegativeButton(no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            });
        }
    }

    /**
     * The create-role, enter-game and level-up reports have the same body and differ only in the
     * data type value and the log tag. Their results are only logged.
     */
    private void doSubmitDataForCreateCharacter() {
        UserExtraData data = new UserExtraData();
        data.setDataType(2);
        data.setRoleID(roleId.equals("") ? "无" : roleId);
        data.setRoleName(roleName.equals("") ? "无" : roleName);
        data.setRoleLevel(roleLevel.equals("") ? "无" : roleLevel);
        data.setServerID(serverId.equals("") ? 0 : Integer.valueOf(serverId));
        data.setServerName(serverId.equals("") ? "无" : serverId);
        data.setRoleCreateTime(createTime.equals("") ? 0 : Integer.valueOf(createTime));
        UDAgent.getInstance().submitData(mainActivity, data, new CallBack() {
            @Override
            public void callBack(String data) {
                Log.d(TAG, "doSubmitDataForCreateCharacter:result=" + data);
            }
        });
    }

    private void doSubmitDataForEnterGame() {
        UserExtraData data = new UserExtraData();
        data.setDataType(3);
        data.setRoleID(roleId.equals("") ? "无" : roleId);
        data.setRoleName(roleName.equals("") ? "无" : roleName);
        data.setRoleLevel(roleLevel.equals("") ? "无" : roleLevel);
        data.setServerID(serverId.equals("") ? 0 : Integer.valueOf(serverId));
        data.setServerName(serverId.equals("") ? "无" : serverId);
        data.setRoleCreateTime(createTime.equals("") ? 0 : Integer.valueOf(createTime));
        UDAgent.getInstance().submitData(mainActivity, data, new CallBack() {
            @Override
            public void callBack(String data) {
                Log.d(TAG, "doSubmitDataForEnterGame:result=" + data);
            }
        });
    }

    /**
     * Level-up commands update only name, level and create time. The role and server IDs reported
     * here therefore come from the last create-role or enter-game command.
     */
    private void doSubmitDataForLevelUp() {
        UserExtraData data = new UserExtraData();
        data.setDataType(4);
        data.setRoleID(roleId.equals("") ? "无" : roleId);
        data.setRoleName(roleName.equals("") ? "无" : roleName);
        data.setRoleLevel(roleLevel.equals("") ? "无" : roleLevel);
        data.setServerID(serverId.equals("") ? 0 : Integer.valueOf(serverId));
        data.setServerName(serverId.equals("") ? "无" : serverId);
        data.setRoleCreateTime(createTime.equals("") ? 0 : Integer.valueOf(createTime));
        UDAgent.getInstance().submitData(mainActivity, data, new CallBack() {
            @Override
            public void callBack(String data) {
                Log.d(TAG, "doSubmitDataForLevelUp:result=" + data);
            }
        });
    }

    @Override
    public String GetChannelId() {
        return String.valueOf(YxmeSDK.getInstance().getCurrChannel());
    }

    @Override
    public void OnDestroy() {
        // OnDestroy, OnPause, OnResume and the Android lifecycle methods further down only forward
        // to the matching YxmeSDK hooks.
        YxmeSDK.getInstance().onDestroy();
    }

    @Override
    public void OnInit(UnityPlayerNativeActivity activity) {
        // TAG and cmdType are assigned after super.OnInit, so they replace any values the base
        // sets there.
        super.OnInit(activity);
        TAG = "MMLChannelSdkActivity";
        Log.d(TAG, "OnInit");
        cmdType = "channel";

        // The listener is set before init, so any callback that init raises already has a
        // receiver.
        YxmeSDK.getInstance().setSDKListener(yxmeSdkListener);
        YxmeSDK.getInstance().init(mainActivity);
        YxmeSDK.getInstance().onCreate();
        UDAgent.getInstance().init(mainActivity);
    }

    @Override
    public void OnPause() {
        YxmeSDK.getInstance().onPause();
    }

    @Override
    public void OnResume() {
        YxmeSDK.getInstance().onResume();
    }

    /**
     * Expects an object shaped like {"cmd": ..., "params": {...}}. Login and logout need no
     * params, and unknown commands are ignored.
     */
    @Override
    public void UnityCallSystem(String message) {
        try {
            JSONObject jsonObject;

            //使用JSONTokener对字符串进行解析
            JSONTokener jsonTokener = new JSONTokener(message);
            // If the top-level value is not a JSON object, this cast throws ClassCastException,
            // which the JSONException catch below does not cover.
            jsonObject = (JSONObject) jsonTokener.nextValue();
            String command = jsonObject.getString("cmd");
            Log.d(TAG, "get cmd:" + command);
            if (command.equals(CommandList.cmd2SysChannelLogin)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysChannelLogin);
                //这里处理登录
                doChannelLogin();
            } else if (command.equals(CommandList.cmd2SysChannelLogout)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysChannelLogout);
                //这里处理注销
                doChannelLogout();
            } else if (command.equals(CommandList.cmd2SysChannelCreateRole)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysChannelCreateRole);
                //这里处理创建角色
                JSONObject param = jsonObject.getJSONObject("params");
                // Fields are assigned one by one. If a later key such as createTime is missing,
                // getString throws after the earlier fields have already changed, and no report is
                // sent.
                roleId = param.getString("roleId");
                serverId = param.getString("serverId");
                roleName = param.getString("roleName");
                roleLevel = param.getString("roleLevel");
                createTime = param.getString("createTime");
                doSubmitDataForCreateCharacter();
            } else if (command.equals(CommandList.cmd2SysChannelEnterGame)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysChannelEnterGame);
                //这里处理进入游戏
                JSONObject param = jsonObject.getJSONObject("params");
                // Enter-game uses the keys name and level, not roleName and roleLevel as
                // create-role does.
                roleId = param.getString("roleId");
                serverId = param.getString("serverId");
                roleName = param.getString("name");
                roleLevel = param.getString("level");
                createTime = param.getString("createTime");
                doSubmitDataForEnterGame();
            } else if (command.equals(CommandList.cmd2SysChannelPay)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysChannelPay);
                //这里处理充值
                JSONObject param = jsonObject.getJSONObject("params");
                // Pay reads amount as the price, productDes as the description and roleVip as vip.
                // It updates roleName, roleLevel and createTime but keeps roleId and serverId from
                // earlier commands, and a missing key stops the pay call.
                String remain = param.getString("remain");
                String amount = param.getString("amount");
                String productCode = param.getString("productId");
                String productName = param.getString("productName");
                String productDesc = param.getString("productDes");
                roleName = param.getString("roleName");
                roleLevel = param.getString("roleLevel");
                String vip = param.getString("roleVip");
                String orderId = param.getString("orderId");
                String extension = param.getString("extension");
                createTime = param.getString("createTime");

                doChannelPay(remain, amount, productCode, productName, productDesc, vip, orderId, extension);
            } else if (command.equals(CommandList.cmd2SysChannelLevelUpStatistics)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysChannelLevelUpStatistics);
                //这里处理角色升级
                JSONObject param = jsonObject.getJSONObject("params");
                roleName = param.getString("name");
                roleLevel = param.getString("level");
                createTime = param.getString("createTime");
                doSubmitDataForLevelUp();
            } else if (command.equals(CommandList.cmd2SysChannelQuitGame)) {
                Log.e(TAG, "处理" + CommandList.cmd2SysChannelQuitGame);
                //这里处理退出游戏
                JSONObject param = jsonObject.getJSONObject("params");
                // The quit command also refreshes roleName, roleLevel and createTime so that the
                // exit report carries them.
                String content = param.getString("content");
                String yes = param.getString("yes");
                String no = param.getString("no");
                roleName = param.getString("roleName");
                roleLevel = param.getString("roleLevel");
                createTime = param.getString("createTime");
                doChannelQuitGame(content, yes, no);
            }
        } catch (JSONException e) {
            // Parse errors and missing keys are only printed, and Unity gets no failure message.
            e.printStackTrace();
        }
    }

    /**
     * Exit is handed to the channel SDK. In this class only doChannelQuitGame calls it.
     */
    public void doChannelExit() {
        YxmeSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                YxmeUser.getInstance().exit();
            }
        });
    }

    /**
     * Called from doChannelPay's runnable, so it reads the role fields at that moment. It is the
     * only report that also sets an order ID.
     */
    public void doSubmitDataForPay(String orderId) {
        UserExtraData data = new UserExtraData();
        data.setDataType(6);
        data.setRoleID(roleId.equals("") ? "无" : roleId);
        data.setRoleName(roleName.equals("") ? "无" : roleName);
        data.setRoleLevel(roleLevel.equals("") ? "无" : roleLevel);
        data.setServerID(serverId.equals("") ? 0 : Integer.valueOf(serverId));
        data.setOrderId(orderId);
        data.setServerName(serverId.equals("") ? "无" : serverId);
        data.setRoleCreateTime(createTime.equals("") ? 0 : Integer.valueOf(createTime));
        UDAgent.getInstance().submitData(mainActivity, data, new CallBack() {
            @Override
            public void callBack(String data) {
                Log.d(TAG, "doSubmitDataForPay:result=" + data);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YxmeSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        YxmeSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        YxmeSDK.getInstance().onRequestPermissionResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onRestart() {
        YxmeSDK.getInstance().onRestart();
    }

    @Override
    public void onStart() {
        YxmeSDK.getInstance().onStart();
    }

    @Override
    public void onStop() {
        YxmeSDK.getInstance().onStop();
    }
}
