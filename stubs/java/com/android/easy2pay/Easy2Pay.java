/*
 * Stand-in for the Easy2Pay (carrier billing) SDK: no carrier billing on this host.
 * Compile-level for now (the members Easy2PayPage calls); the payment work (issue 10) makes it answer unpaid.
 */
package com.android.easy2pay;

import android.content.Context;

public class Easy2Pay {
    private Easy2PayListener listener;

    public enum Language {
        EN
    }

    public Easy2Pay(Context context, String partnerId, String secretKey, int maxWaitSec, boolean fullScreen, String mcc, String mnc, Language language) {
    }

    public void setEasy2PayListener(Easy2PayListener listener) {
        this.listener = listener;
    }

    public void purchase(String ptxId, String userId, String priceId) {
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }
}
