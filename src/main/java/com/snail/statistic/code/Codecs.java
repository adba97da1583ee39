package com.snail.statistic.code;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES（ECB/PKCS5Padding）加解密，密文为十六进制字符串
 */
public class Codecs {

    /**
     * Each byte becomes two lowercase hex digits. A 5-byte input pads to one 16-byte block, giving
     * 32 characters.
     */
    public static String aesEncryptHex(String plain, String key) throws IOException {
        byte[] data = aes(Cipher.ENCRYPT_MODE, plain.getBytes("UTF-8"), key);
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String aesDecryptHex(String hex, String key) throws IOException {
        // With an odd length, the last character is ignored. Non-hex characters throw
        // NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(aes(Cipher.DECRYPT_MODE, data, key), "UTF-8");
    }

    private static byte[] aes(int mode, byte[] data, String key) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes must be 16, 24 or 32 long. Otherwise the key is rejected.
            cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Crypto errors, including bad padding from a wrong key, come out as IOException.
            throw new IOException(e);
        }
    }
}
