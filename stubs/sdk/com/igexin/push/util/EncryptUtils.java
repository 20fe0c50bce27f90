// Stand-in for the push SDK's encryption of stored runtime values: AES with a fixed key.
package com.igexin.push.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {
    private static final SecretKeySpec KEY =
            new SecretKeySpec("push-runtime-key".getBytes(StandardCharsets.UTF_8), "AES");

    public static byte[] getBytesEncrypted(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
