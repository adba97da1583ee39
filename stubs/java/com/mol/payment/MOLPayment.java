/*
 * Stand-in for the MOL payment SDK (wallet and carrier billing): no MOL service on this host.
 * Compile-level for now (the members BillingLogic calls); the payment work (issue 10) makes it answer unpaid.
 */
package com.mol.payment;

import android.content.Context;
import android.os.Bundle;

public class MOLPayment {
    private static boolean testMode;

    public static void setTestMode(boolean test) {
        testMode = test;
    }

    public MOLPayment(Context context, String secretKey, String appCode) {
    }

    public void walletPay(Context context, Bundle request, PaymentListener listener) {
    }

    public void carrierBilling(Context context, Bundle request, PaymentListener listener) {
    }
}
