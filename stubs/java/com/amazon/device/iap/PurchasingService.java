/*
 * Stand-in for Amazon IAP v2's PurchasingService: no Amazon Appstore on this host.
 * Compile-level for now (the members AmazonIapPage calls); the payment work (issue 10) makes it answer unpaid.
 */
package com.amazon.device.iap;

import android.content.Context;

import java.util.Set;

public class PurchasingService {
    private static PurchasingListener listener;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void getProductData(Set<String> skus) {
    }

    public static void getUserData() {
    }

    public static void getPurchaseUpdates(boolean reset) {
    }
}
