/*
 * Checks and formats user strings for billing screens: password strength, mobile and email format,
 * masked display of a mobile number or email, and two-decimal price text. isSame and isAscOrDesc
 * also back the password rules in AccountCheck.
 */
package com.cyrorel.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingStringUtil {
    public static boolean isValidPwd(String password) {
        boolean result = false;
        if (!TextUtils.isEmpty(password)) {
            // Null or empty input stays false; consecutive runs are rejected before the patterns
            // run, e.g. "abcdef" or "987654".
            if (isAscOrDesc(password, 1) || isAscOrDesc(password, -1)) {
                result = false;
            } else {
                // 长度为6-20数字字母组合
                Pattern p = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
                // 重复相同的字符
                Pattern p2 = Pattern.compile("^([\\w])\\1+$");
                Matcher m = p.matcher(password);
                Matcher m2 = p2.matcher(password);
                // p2 needs at least two characters and its word class also allows an underscore,
                // but p already rejects underscores, so only repeated letters or digits decide
                // here.
                if (m2.matches() || !m.matches()) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean isSame(String password) {
        // Starts true and stays true for an empty or one-character string, since the loop has no
        // later character to compare with the first.
        boolean result = true;
        char[] chars = password.toCharArray();
        for (int i = 1, len = chars.length; i < len; i++) {
            char currChar = chars[i];
            if (currChar != chars[0]) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean isAscOrDesc(String password, int flag) {
        // flag 1 tests an ascending run and -1 a descending one; e.g. "cba" with -1: 'c'-1 is 'b',
        // 'b'-1 is 'a', so true. Fewer than two characters also give true.
        boolean result = true;
        char[] chars = password.toCharArray();
        for (int i = 1, len = chars.length; i < len; i++) {
            char prevChar = chars[i - 1];
            char currChar = chars[i];
            if ((char) (prevChar + flag) != currChar) {
                result = false;
                break;
            }
        }
        return result;
    }

    public static boolean isValidMobile(String mobile) {
        boolean result = false;
        if (!TextUtils.isEmpty(mobile)) {
            // Exactly 11 digits with a leading 1, e.g. "13800000000".
            Pattern p = Pattern.compile("^[1][0-9]{10}$");
            Matcher m = p.matcher(mobile);
            result = m.matches();
        }
        return result;
    }

    public static boolean isValidEmail(String email) {
        boolean result = false;
        if (!TextUtils.isEmpty(email)) {
            Pattern p = Pattern.compile("^[\\w.-]+@[\\w.-]+(\\.[A-Za-z0-9]{2,})+$");
            Matcher m = p.matcher(email);
            result = m.matches();
        }
        return result;
    }

    public static String showMobile(String mobile) {
        String result = "";
        if (!TextUtils.isEmpty(mobile)) {
            StringBuilder sb = new StringBuilder();
            char[] chars = mobile.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // Keeps the first three and last three characters: "13812345678" has 11, indexes 3
                // to 7 are starred since 8 is the first above 11-4, giving "138*****678".
                if (i < 3 || i > chars.length - 4) {
                    sb.append(chars[i]);
                } else {
                    sb.append("*");
                }
            }
            result = sb.toString();
        }
        return result;
    }

    public static String showEmail(String email) {
        String result = "";
        if (!TextUtils.isEmpty(email)) {
            String[] strs = email.split("@");
            StringBuilder sb = new StringBuilder();
            char[] chars = strs[0].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (i < 3) {
                    sb.append(chars[i]);
                } else {
                    sb.append("*");
                }
            }
            sb.append("@");
            sb.append(strs[1]);
            result = sb.toString();
        }
        return result;
    }

    public static String showPrice(BigDecimal price) {
        double priceValue = price.doubleValue();
        // The cast truncates, so 12.5 gives 1250, split into "12" and "50" as "12.50", and 1.0
        // gives remainder 0, padded to "1.00".
        long priceLong = (long) (priceValue * 100);
        String priceStrInteger = String.valueOf(priceLong / 100L);
        String priceStrFraction = String.valueOf(priceLong % 100L);
        if (priceStrFraction.length() == 1) {
            priceStrFraction = "0".concat(priceStrFraction);
        }
        return priceStrInteger + "." + priceStrFraction;
    }
}
