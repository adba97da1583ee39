/*
 * Stand-in for the MOL payment SDK (wallet and carrier billing) and MOL's service: it answers on the main thread with
 * result "A10000" (paid) only when a test's (or a run's) own call payNext() has the player pay the next payment, else
 * "A20001" (cancelled by the player). It keeps each payment made (what MOL's service tells the merchant server).
 */
package com.mol.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MOLPayment {
    private static boolean testMode;
    private static boolean payNext;
    /** The payments made: each one's request (referenceId, amount in cents, currencyCode, customerId) and "channel". */
    public static final List<Bundle> payments = new ArrayList<Bundle>();

    public static void setTestMode(boolean test) {
        testMode = test;
    }

    /** The player pays the next payment (one payment; after it payments are cancelled again). */
    public static synchronized void payNext() {
        payNext = true;
    }

    public MOLPayment(Context context, String secretKey, String appCode) {
    }

    public void walletPay(Context context, Bundle request, PaymentListener listener) {
        pay("wallet", request, listener);
    }

    public void carrierBilling(Context context, Bundle request, PaymentListener listener) {
        pay("carrier", request, listener);
    }

    private static void pay(String channel, Bundle request, final PaymentListener listener) {
        final Bundle result = new Bundle();
        synchronized (MOLPayment.class) {
            result.putString("result", payNext ? "A10000" : "A20001");
            if (payNext) {
                Bundle payment = new Bundle(request);
                payment.putString("channel", channel);
                payments.add(payment);
            }
            payNext = false;
        }
        result.putString("referenceId", request.getString("referenceId"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBack(1, result);
            }
        });
    }
}
