// Stand-in for the Yxme channel SDK's listener: the callbacks the game implements.
package com.yxme.sdk;

import com.yxme.sdk.verify.UToken;

public interface IYxmeSDKListener {
    void onInitResult(InitResult initResult);

    void onLoginResult(String loginResult);

    void onLogout();

    void onPayResult(PayResult payResult);

    void onResult(int code, String msg);

    void onSwitchAccount();

    void onSwitchAccount(String user);

    void onAuthResult(UToken uToken);
}
