package com.cyrorel.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play的一笔购买（INAPP_PURCHASE_DATA的JSON）
 */
public class Purchase {
    private String orderId;
    private String packageName;
    private String sku;
    private long purchaseTime;
    private String developerPayload;
    private String token;

    /**
     * Throws only if the text is not a JSON object; missing fields become "" or 0.
     */
    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        developerPayload = o.optString("developerPayload");
        // consumePurchase needs this token.
        token = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PurchaseInfo: orderId=" + orderId + ", token=" + token + ", payload=" + developerPayload;
    }
}
