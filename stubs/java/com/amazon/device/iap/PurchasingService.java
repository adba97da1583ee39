/*
 * Stand-in for Amazon IAP v2's PurchasingService: the Amazon Appstore on this host, with one signed-in Amazon user.
 * It answers each request through the registered listener on the main thread. It sells any SKU; a purchase fails (the
 * player backs out) unless a test's (or a run's) own call payNext() has the player pay the next one. It keeps the
 * receipts it issued and which were fulfilled; the payment server stand-in checks a receipt with verify(userId, receiptId),
 * as Amazon's receipt verification service does.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PurchasingService {
    public static final String USER_ID = "amzn1.account.ARKADIAPLAYER";

    private static PurchasingListener listener;
    private static boolean payNext;
    private static final Map<String, Receipt> receipts = new LinkedHashMap<String, Receipt>();
    private static final Set<String> fulfilled = new HashSet<String>();

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /** The player pays the next purchase (one purchase; after it purchases fail again). */
    public static synchronized void payNext() {
        payNext = true;
    }

    /** Whether this receipt was issued to this user (and stands). */
    public static synchronized boolean verify(String userId, String receiptId) {
        return USER_ID.equals(userId) && receipts.containsKey(receiptId);
    }

    public static synchronized boolean isFulfilled(String receiptId) {
        return fulfilled.contains(receiptId);
    }

    /**
     * Returns nothing, where Amazon's request methods return a RequestId.
     */
    public static void getUserData() {
        final UserData user = new UserData(USER_ID);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, user));
            }
        });
    }

    public static void getProductData(Set<String> skus) {
        answer(new Runnable() {
            @Override
            public void run() {
                // Ignores skus and reports none unavailable and no product details, unlike Amazon,
                // which returns the products it found.
                listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, new HashSet<String>()));
            }
        });
    }

    /**
     * reset is ignored: every unfulfilled receipt is sent each time, in one response.
     */
    public static void getPurchaseUpdates(boolean reset) {
        final List<Receipt> open = new ArrayList<Receipt>();
        synchronized (PurchasingService.class) {
            for (Receipt r : receipts.values()) {
                if (!fulfilled.contains(r.getReceiptId())) {
                    open.add(r);
                }
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                        new UserData(USER_ID), open));
            }
        });
    }

    public static void purchase(String sku) {
        Receipt receipt = null;
        synchronized (PurchasingService.class) {
            if (payNext) {
                payNext = false;
                receipt = new Receipt(UUID.randomUUID().toString(), sku);
                receipts.put(receipt.getReceiptId(), receipt);
            }
        }
        final PurchaseResponse response = new PurchaseResponse(receipt != null ? PurchaseResponse.RequestStatus.SUCCESSFUL
                : PurchaseResponse.RequestStatus.FAILED, new UserData(USER_ID), receipt);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED && receipts.containsKey(receiptId)) {
            fulfilled.add(receiptId);
        }
    }

    private static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
