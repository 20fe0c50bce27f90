// Stand-in for the push SDK's helper that z calls once its values are stored.
package com.igexin.push.util;

import android.util.Log;

public class e {
    public static void a() {
        Log.d("PushRuntime", "runtime values refreshed");
    }
}
