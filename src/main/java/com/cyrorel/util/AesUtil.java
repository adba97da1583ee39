package com.cyrorel.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存账户信息时的加密
 */
public class AesUtil {

    /**
     * 16 bytes, which selects AES-128.
     */
    private static final byte[] KEY = "cyrorel.accounts".getBytes();

    private static byte[] doFinal(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(data);
    }

    /**
     * The output is Base64 with no line breaks, the form decrypt() decodes. Encryption failures
     * come out as IllegalStateException.
     */
    public static String encrypt(String text) {
        try {
            return Base64.encodeToString(doFinal(Cipher.ENCRYPT_MODE, text.getBytes("utf-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws when the Base64 is malformed or the padding does not check out. Callers must handle
     * this.
     */
    public static String decrypt(String text) throws Exception {
        return new String(doFinal(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)), "utf-8");
    }
}
