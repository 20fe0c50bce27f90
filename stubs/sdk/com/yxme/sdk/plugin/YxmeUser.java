// Stand-in for the Yxme channel SDK's account part: login signs in a local account and
// authenticates it at once. A test may change what the channel supports or refuse the sign-in.
package com.yxme.sdk.plugin;

import android.util.Log;

import com.yxme.sdk.YxmeSDK;
import com.yxme.sdk.verify.UToken;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * No login screen or account server is involved here: login authenticates a made-up account at
 * once, with user ids counting up from 10001, and showAccountCenter only logs.
 */
public class YxmeUser {
    private static YxmeUser instance;

    private final Set<String> supported = new HashSet<String>();
    private boolean authRefused = false;
    private int lastUserId = 10000;

    private YxmeUser() {
        supported.add("logout");
        supported.add("showAccountCenter");
    }

    public static YxmeUser getInstance() {
        if (instance == null) {
            instance = new YxmeUser();
        }
        return instance;
    }

    public void setSupport(String name, boolean isSupported) {
        if (isSupported) {
            supported.add(name);
        } else {
            supported.remove(name);
        }
    }

    public void setAuthRefused(boolean refused) {
        authRefused = refused;
    }

    public boolean isSupport(String name) {
        return supported.contains(name);
    }

    public void login() {
        if (authRefused) {
            YxmeSDK.getInstance().getSDKListener().onAuthResult(new UToken(false, 0, "", ""));
            return;
        }
        lastUserId++;
        UToken token = new UToken(true, lastUserId, "yx" + lastUserId, UUID.randomUUID().toString());
        Log.d("YxmeUser", "login userID=" + lastUserId);
        YxmeSDK.getInstance().getSDKListener().onAuthResult(token);
    }

    public void logout() {
        Log.d("YxmeUser", "logout");
        YxmeSDK.getInstance().getSDKListener().onLogout();
    }

    public void exit() {
        YxmeSDK.getInstance().getSDKListener().onResult(36, "exit");
    }

    public void showAccountCenter() {
        Log.d("YxmeUser", "showAccountCenter");
    }
}
