/*
 * Validates sign-up input, showing an alert with a resource message for the first rule that fails
 * and returning true only when every check passes. An account must be 6 to 50 characters, start
 * with a letter and not begin with any of several reserved prefixes; a password must be 6 to 20
 * letters or digits, not a run of one repeated or consecutive characters, not equal to the account
 * ignoring case, and equal to its retyped copy.
 */
package com.cyrorel.util;

import android.content.Context;

import com.cyrorel.page.view.MyAlertDialog;

import java.util.regex.Pattern;

public class AccountCheck {
    public static boolean isValidAccount(Context context, String account) {
        boolean result = false;
        // Length is checked first so the substring calls below, which cut at most five characters,
        // always have enough characters to cut.
        if ((account.length() < 6) || (account.length() > 50)) {
            MyAlertDialog.show(context, ResUtil.getString("cyrorel_account_invalid_length"));
        } else if (Pattern.compile("^[^a-zA-Z]$").matcher(account.substring(0, 1)).matches()) {
            String str = ResUtil.getString("cyrorel_account_invalid_head");
            MyAlertDialog.show(context, str);
        } else if (Pattern.compile("^[Ww][Oo][Nn][Ii][Uu]*$").matcher(account.substring(0, 5)).matches()) {
            String str = ResUtil.getString("cyrorel_account_invalid1");
            MyAlertDialog.show(context, str);
        } else if (Pattern.compile("^[Ss][Nn][Aa][Ii][Ll]*$").matcher(account.substring(0, 5)).matches()) {
            String str = ResUtil.getString("cyrorel_account_invalid2");
            MyAlertDialog.show(context, str);
        } else if (Pattern.compile("^[Ww][Nn]*$").matcher(account.substring(0, 2)).matches()) {
            String str = ResUtil.getString("cyrorel_account_invalid3");
            MyAlertDialog.show(context, str);
        } else if (Pattern.compile("^[Gg][Mm]*$").matcher(account.substring(0, 2)).matches()) {
            String str = ResUtil.getString("cyrorel_account_invalid4");
            MyAlertDialog.show(context, str);
        } else if (Pattern.compile("^[Dd][Yy][Xx][Nn]*$").matcher(account.substring(0, 4)).matches()) {
            String str = ResUtil.getString("cyrorel_account_invalid5");
            MyAlertDialog.show(context, str);
        } else if (Pattern.compile("^[Dd][1][Xx][Nn]*$").matcher(account.substring(0, 4)).matches()) {
            String str = ResUtil.getString("cyrorel_account_invalid6");
            MyAlertDialog.show(context, str);
        } else if (Pattern.compile("^[Dd][Ii][Xx][Nn]*$").matcher(account.substring(0, 4)).matches()) {
            String str = ResUtil.getString("cyrorel_account_invalid7");
            MyAlertDialog.show(context, str);
        } else if (Pattern.compile("^[Dd][Ll][Xx][Nn]*$").matcher(account.substring(0, 4)).matches()) {
            String str = ResUtil.getString("cyrorel_account_invalid8");
            MyAlertDialog.show(context, str);
        } else {
            result = true;
        }
        return result;
    }

    public static boolean isValidPwd(Context context, String account, String pwd, String pwdAgain) {
        boolean result = false;
        if ((pwd.length() < 6) || (pwd.length() > 20)) {
            String str = ResUtil.getString("cyrorel_pwd_invalid_length");
            MyAlertDialog.show(context, str);
        } else if (!Pattern.compile("^[a-zA-Z0-9]+$").matcher(pwd).matches()) {
            String str = ResUtil.getString("cyrorel_pwd_invalid_letter");
            MyAlertDialog.show(context, str);
        } else if (BillingStringUtil.isSame(pwd) || BillingStringUtil.isAscOrDesc(pwd, 1) || BillingStringUtil.isAscOrDesc(pwd, -1)) {
            String str = ResUtil.getString("cyrorel_pwd_invalid_easy");
            MyAlertDialog.show(context, str);
        } else if (account.equalsIgnoreCase(pwd)) {
            String str = ResUtil.getString("cyrorel_pwd_invalid_same_account");
            MyAlertDialog.show(context, str);
        } else if (!pwd.equals(pwdAgain)) {
            String str = ResUtil.getString("cyrorel_pwd_invalid_same_twice");
            MyAlertDialog.show(context, str);
        } else {
            result = true;
        }
        return result;
    }
}
