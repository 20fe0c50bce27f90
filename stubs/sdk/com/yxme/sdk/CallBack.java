// Stand-in for the Yxme channel SDK's submit callback.
package com.yxme.sdk;

public interface CallBack {
    void callBack(String data);
}
