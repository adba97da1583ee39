/*
 * Keeps billing settings in a private preferences file named after the app package plus
 * ".Billing", with named getters and setters for the uuid, the account and current account, the
 * float position and hide flag, and the aidArray string; every setter commits at once.
 */
package com.cyrorel.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BillingConfiguration extends BaseConfiguration {
    public BillingConfiguration(Context context) {
        super(context);
    }

    @Override
    protected SharedPreferences getSharedPreferences(Context context) {
        // E.g. package com.example.app gives the file com.example.app.Billing; as an override it
        // is what the base constructor opens.
        return context.getSharedPreferences(context.getPackageName() + ".Billing", Context.MODE_PRIVATE);
    }

    public String getUUID() {
        // String getters return an empty string when nothing is stored or the store is missing.
        return getString("uuid", "");
    }

    public void setUUID(String uuid) {
        putString("uuid", uuid, true);
    }

    public String getAccount() {
        return getString("account", "");
    }

    public void setAccount(String account) {
        putString("account", account, true);
    }

    public String getCurrentAccount() {
        return getString("currentAccount", "");
    }

    public void setCurrentAccount(String currentAccount) {
        putString("currentAccount", currentAccount, true);
    }

    public int getFloatX() {
        return getInt("float_x", 0);
    }

    public int getFloatY() {
        return getInt("float_y", 0);
    }

    public void setFloatPlace(int x, int y) {
        putInt("float_x", x, true);
        putInt("float_y", y, true);
    }

    public boolean getFloatHide() {
        return getBoolean("float_hide", false);
    }

    public void setFloatHide(boolean isHide) {
        putBoolean("float_hide", isHide, true);
    }

    public String getSendAd() {
        return getString("aidArray", "");
    }

    public void setSendAd(String aidArray) {
        putString("aidArray", aidArray, true);
    }
}
