/*
 * Stand-in for the Easy2Pay (carrier billing) SDK: a purchase charges the player's phone bill only when a test's (or a
 * run's) own call payNext() has the player pay the next one (onPurchaseResult); otherwise the charge fails
 * (onError 306, ERROR_CANNOT_CHARGING). It keeps each charge made.
 */
package com.android.easy2pay;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Easy2Pay {
    private static boolean payNext;
    /** The charges made: {ptxId, userId, priceId, mcc, mnc}. */
    public static final List<String[]> charges = new ArrayList<String[]>();
    private static int nextTx = 1;

    private Easy2PayListener listener;
    private final String mcc;
    private final String mnc;

    public enum Language {
        EN
    }

    public Easy2Pay(Context context, String partnerId, String secretKey, int maxWaitSec, boolean fullScreen, String mcc, String mnc, Language language) {
        this.mcc = mcc;
        this.mnc = mnc;
    }

    /** The player pays the next purchase (one purchase; after it charges fail again). */
    public static synchronized void payNext() {
        payNext = true;
    }

    public void setEasy2PayListener(Easy2PayListener listener) {
        this.listener = listener;
    }

    public void purchase(String ptxId, String userId, String priceId) {
        boolean pay;
        String txId = null;
        synchronized (Easy2Pay.class) {
            pay = payNext;
            payNext = false;
            if (pay) {
                txId = String.format("E2P%08d", nextTx++);
                charges.add(new String[]{ptxId, userId, priceId, mcc, mnc});
            }
        }
        if (pay) {
            listener.onPurchaseResult(ptxId, userId, txId, priceId, 100, "charged");
        } else {
            listener.onError(ptxId, userId, null, 306, "cannot charge");
        }
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }
}
