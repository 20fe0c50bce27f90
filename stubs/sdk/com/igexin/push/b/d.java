// Stand-in for the push SDK's runtime task: a() does the work against the SDK's runtime database,
// which here is one in-memory SQLite database for the process.
package com.igexin.push.b;

import android.database.sqlite.SQLiteDatabase;

public abstract class d {
    private static SQLiteDatabase database;

    public final SQLiteDatabase c_3;

    protected d() {
        if (database == null) {
            database = SQLiteDatabase.create(null);
            database.execSQL("CREATE TABLE IF NOT EXISTS runtime (id INTEGER PRIMARY KEY, value)");
        }
        c_3 = database;
    }

    public abstract void a();
}
