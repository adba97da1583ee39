package com.snail.statistic.log;

import com.cyrorel.net.BillingEncode;

public class MD5 {

    /**
     * UTF-8 字符串的 MD5，小写十六进制
     */
    public static String encrypt(String text) {
        // Takes the text as given and returns whatever BillingEncode.MD5 returns.
        return BillingEncode.MD5(text);
    }
}
