/*
 * Stand-in for the Play Store's billing service (In-app Billing v3), the service IabHelper binds with
 * "com.android.vending.billing.InAppBillingService.BIND" (the host registers it: GameHost.boot). It sells any SKU,
 * keeps what the user owns until it is consumed, and signs each purchase (SHA1withRSA) with this stand-in's key, whose
 * public key is the app's google_public_key. Its purchase screen answers "cancelled" unless a test's (or a run's) own
 * call payNext() has the player pay the next purchase. The payment server stand-in checks a purchase with purchase(token).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends IInAppBillingService.Stub {
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgPSJsQDWAlkQ/70MqBisOTuv2i/nC8TiqVQQLaXu0Hd3IUAtmmw0e59c2Fow0EP9vSP69vkYm0L/TsORV540nJDZpLETAEWESYuONURv5iLT6nhFd9Xoy/QnsFYNiQD7Pwtex3K7j3gmtcbjVI+JcZ68oT/kE4wpNyGX3VxIDsutaUP2yLuOfQDJIJXwILAcPHI0uGtU4Qc231asb5Db8oDaEgs96JFUt9mH11RjWCW5/boZJlT8yyHs5THJP6QJeMoIyng8nhjTryOu3XaAfpXmnqffyus09SqHAq1HV9B4tonMnbgCywOgopiaVTpnnd/6hwSQt0IePbegxwbo1SA6tp5C0iEQ8NShqCgyhIKJCNpNV5v/hAXgCOgfMnYZvf3BheksB4UMdfQtrQO337p2tM/rWB77Be0OA9ByJnX5YfM/dUt2e5Cl3/5Tklnz80BFEDLL5upT+6AhBn3Ut/DXdIsVth5HCG14yQASc307r6Rn9vRcwwZ/F2Ccv378bB5SQ4iTeti3wM7ns7h30qOTkLVWfEIlcgycPRaU5LYgA2Ww5ok+2S7GH0vtyOaQBhri1mGWG/YQ+gZ7eGoi/69/4ZMPfDFBsmWiltT+asB5H2Q6ZVr2qLBQqbJWxkjE1X8R8opOBQ4kYrCKJuZNFcCrA0NTkMONPZVpNxGBMy168JNFZlcZLQB80PhCQZq4N2S6cV2eb5W6vCPLIKjMTA7DvL8RpKoErtBmfVXiKk/iJA8HEtFbJwyEMoiryIJ1hKBRpipABn8TdoJa/FFvIcNQ4XUFoJHGDUbi/S=";

    private static InAppBillingService instance;
    private static boolean payNext;

    private final Context context;
    private final Map<String, String> owned = new LinkedHashMap<String, String>(); // sku -> purchase data
    private final Map<String, String> issued = new HashMap<String, String>(); // purchase token -> purchase data
    private int nextOrder = 1;

    public InAppBillingService(Context context) {
        this.context = context;
        instance = this;
    }

    public static InAppBillingService get() {
        return instance;
    }

    /** The player pays the next purchase (one purchase; after it the store answers cancelled again). */
    public static synchronized void payNext() {
        payNext = true;
    }

    private static synchronized boolean takePay() {
        boolean pay = payNext;
        payNext = false;
        return pay;
    }

    /** The purchase data the store issued under this token, unless it was refunded; null for a token it never issued. */
    public synchronized JSONObject purchase(String token) throws Exception {
        return issued.containsKey(token) ? new JSONObject(issued.get(token)) : null;
    }

    /** Refunds a purchase (Google's order cancelled): it is no longer owned and no longer stands. */
    public synchronized void refund(String token) {
        owned.values().remove(issued.remove(token));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only "inapp" is supported here; the Play Store also answers 0 for "subs" where it offers
        // subscriptions.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (owned.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", 7); // item already owned
            return bundle;
        }
        Intent intent = new Intent(context, PurchaseActivity.class).putExtra("packageName", packageName).putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, String> e : owned.entrySet()) {
            skus.add(e.getKey());
            data.add(e.getValue());
            signatures.add(sign(e.getValue()));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String data = issued.get(purchaseToken);
        return data != null && owned.values().remove(data) ? 0 : 8; // 8: item not owned
    }

    private synchronized String buy(String packageName, String sku, String developerPayload) throws Exception {
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("orderId", String.format("GPA.3301-%04d", nextOrder++)).put("packageName", packageName)
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
        owned.put(sku, data);
        issued.put(token, data);
        return data;
    }

    private static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT))));
            signature.update(data.getBytes("utf-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's purchase screen: the player pays (payNext) or backs out. */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent data = new Intent();
            if (takePay()) {
                try {
                    String purchase = instance.buy(getIntent().getStringExtra("packageName"), getIntent().getStringExtra("sku"),
                            getIntent().getStringExtra("developerPayload"));
                    data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", sign(purchase));
                    setResult(RESULT_OK, data);
                } catch (Exception e) {
                    setResult(RESULT_OK, data.putExtra("RESPONSE_CODE", 6)); // error
                }
            } else {
                setResult(RESULT_CANCELED, data.putExtra("RESPONSE_CODE", 1)); // user cancelled
            }
            finish();
        }
    }
}
