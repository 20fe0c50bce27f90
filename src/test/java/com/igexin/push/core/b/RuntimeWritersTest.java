/*
 * Checks what the objects built from g.a() and a text leave in the runtime table once a() is
 * called on them. The payload test expects p, q, r and t to store their text encrypted under ids
 * 31, 30, 23 and 22. The runtime test sets static fields of com.igexin.push.core.g before building
 * x and then z. It expects y in plain text under id 2, q_2 as decimal text encrypted under id 1,
 * and r encrypted under id 20, with one more PushRuntime log line for each object.
 */
package com.igexin.push.core.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.igexin.push.b.d;
import com.igexin.push.util.EncryptUtils;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RuntimeWritersTest {

    private static Cursor stored(d writer, int key) {
        // Looks up the single row by id through the object's c_3 field. Asserting moveToFirst
        // makes a missing row fail here, before any column is read.
        Cursor cursor = writer.c_3.rawQuery("SELECT value FROM runtime WHERE id = ?", new String[]{String.valueOf(key)});
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    private static void assertEncrypted(d writer, int key, String text) {
        // The stored blob must equal a fresh encryption of the same UTF-8 bytes, so this only
        // passes while EncryptUtils gives equal bytes for equal input.
        assertArrayEquals(EncryptUtils.getBytesEncrypted(text.getBytes(StandardCharsets.UTF_8)), stored(writer, key).getBlob(0));
    }

    @Test
    public void payloadWritersStoreEncryptedUnderTheirKeys() {
        // All four are built and run before anything is checked, so the ids also show that the
        // four writes do not overwrite one another.
        d[] writers = {new p(g.a(), "p-value"), new q(g.a(), "q-value"), new r(g.a(), "r-value"), new t(g.a(), "t-value")};
        for (d writer : writers) {
            writer.a();
        }
        assertEncrypted(writers[0], 31, "p-value");
        assertEncrypted(writers[1], 30, "q-value");
        assertEncrypted(writers[2], 23, "r-value");
        assertEncrypted(writers[3], 22, "t-value");
    }

    @Test
    public void runtimeWritersStoreTheCoreValues() {
        com.igexin.push.core.g.y = "y-text";
        com.igexin.push.core.g.q_2 = 42L;
        com.igexin.push.core.g.r = "r-text";
        x x = new x(g.a());
        x.a();
        assertEquals("y-text", stored(x, 2).getString(0));
        // q_2 is a long, so 42L is expected to be stored as the text "42" before encryption.
        assertEncrypted(x, 1, "42");
        assertEncrypted(x, 20, "r-text");
        // ShadowLog keeps collecting for the whole test, so the PushRuntime count is cumulative: 1
        // after x here, 2 after z below.
        assertEquals(1, ShadowLog.getLogsForTag("PushRuntime").size());

        // New values prove that z rewrites ids 1 and 20 rather than leaving x's rows in place; id
        // 2 is not checked again for z.
        com.igexin.push.core.g.q_2 = 43L;
        com.igexin.push.core.g.r = "r-next";
        z z = new z(g.a());
        z.a();
        assertEncrypted(z, 1, "43");
        assertEncrypted(z, 20, "r-next");
        assertEquals(2, ShadowLog.getLogsForTag("PushRuntime").size());
    }
}
