// Stand-in for the push SDK's runtime store: values go into the runtime table under an int key,
// bound as parameters; access$7900 encrypts text before it is stored.
package com.igexin.push.core.b;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.igexin.push.util.EncryptUtils;

public class g {
    private static g instance;

    public static g a() {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    static void access$6900(g owner, SQLiteDatabase db, int key, byte[] value) {
        store(db, key, value);
    }

    static void access$6500(g owner, SQLiteDatabase db, int key, String value) {
        store(db, key, value);
    }

    private static void store(SQLiteDatabase db, int key, Object value) {
        db.execSQL("INSERT OR REPLACE INTO runtime (id, value) VALUES (?, ?)", new Object[]{key, value});
    }

    static byte[] access$7900(g owner, String text) {
        return EncryptUtils.getBytesEncrypted(text.getBytes());
    }

    void f() {
        Log.d("PushRuntime", "runtime values saved");
    }
}
