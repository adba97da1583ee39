/*
 * Stand-in for the Naver IAP SDK's NIAPHelper: the Naver App Store on this host, with a signed-in user. It answers on the
 * main thread, sells any product, keeps the purchases not yet consumed, and signs each purchase (SHA1withRSA over its
 * JSON) with this stand-in's key, whose public key is the app's naver_public_key. A payment is cancelled by the player
 * unless a test's (or a run's) own call payNext() has the player pay the next one. The payment server stand-in checks a
 * purchase with verify(paymentSeq, nonce, developerPayload), as Naver's server does.
 */
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NIAPHelper {
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAJ7sgpdcv65iiAl+4nVCazqYc1yM7UFQMj8HgLi+zOkjH5s00CCbV3I919CNHCQnxPXMiQoxe0aPegdNr4MCZah1d8UPVwsc7SIy0mK30YgGveTGiWAMF/nvFzFAanlHMtqayy57pwTmcj8QbMKjgSdORm35+G8yRcWsANEVik8zAgMBAAECgYAG+o5BExnq17Jg7pdcv/Nb7z79LOKk8ey2fIOGbqtjVJgTDJr+qqyItWiD8vdDR6GTUvgfYFtTz5AB6zUR9rRtmFr/7ntumbi8vNlvDAzPL3UwkEzYpIE73WE7AxiTuIXHf4f+nSTw6QcMowm5NmEN3JOVlyqXy8UYuyvXCphCiQJBAPB5dZRegHPU3/xHHO7boHu1fzLPoZIP7qfv3f+lCUtaY2oVn5SWTj2OpIJNr/z098cRccJgreuYqIVyQcyygj8CQQCpLzCeraUTe8Rt4MRGM3CT7Ku87yQwbY6l6TDE4oWe0wSM3IHX+Ql4CX+VnGMLyw4GevoscoQm8GXNYkqDlc4NAkB5sw5lYxohBNfCZf7nhzEFyomwHlJHiFagmQ1BxrUYdIshcgYL/bFlB96Lr2NkYllPXq2y0JjURbLrrjJMtP6jAkEApIrz02/4u8FE4sSWv9vposSspr1CyiLTeMMaHnJdGIIMy97uHZnkvq0mO+D0Z5TeGClkxPO/WYu2xxDQfbelxQJBANV/SuDm3IwOq+7Rwp8wzO9Cm5kD/34cxwEdkOCN5Z9lt9942JgrqAJIwkaCF3BULtKG07uAGn0Cd4JFC0z4lqI=";

    private static boolean payNext;
    private static final Map<String, Purchase> issued = new HashMap<String, Purchase>(); // paymentSeq -> purchase
    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static final Random random = new Random();
    private static int nextSeq = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;

    public interface OnInitializeFinishedListener {
        void onSuccess();

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface GetPurchasesListener {
        void onSuccess(List<Purchase> purchases);

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface RequestPaymentListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType errorType);

        void onCancel();
    }

    public interface ConsumeListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType errorType);
    }

    public NIAPHelper(Context context, String base64PublicKey) {
    }

    /** The player pays the next payment (one payment; after it payments are cancelled again). */
    public static synchronized void payNext() {
        payNext = true;
    }

    /** Whether the store made this payment, with this nonce, for this developer payload. */
    public static synchronized boolean verify(String paymentSeq, String nonce, String developerPayload) {
        Purchase p = issued.get(paymentSeq);
        return p != null && String.valueOf(p.getNonce()).equals(nonce) && p.getDeveloperPayload().equals(developerPayload);
    }

    public void initialize(final OnInitializeFinishedListener listener) {
        initialized = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void getPurchasesAsync(final GetPurchasesListener listener) {
        final List<Purchase> purchases;
        synchronized (NIAPHelper.class) {
            purchases = new ArrayList<Purchase>(owned);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(purchases);
            }
        });
    }

    public void requestPayment(Activity activity, String productCode, String developerPayload, int requestCode, final RequestPaymentListener listener) {
        final Purchase purchase;
        synchronized (NIAPHelper.class) {
            purchase = payNext ? buy(productCode, developerPayload) : null;
            payNext = false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    listener.onSuccess(purchase);
                } else {
                    listener.onCancel();
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        final boolean consumed;
        synchronized (NIAPHelper.class) {
            consumed = owned.remove(purchase);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (consumed) {
                    listener.onSuccess(purchase);
                } else {
                    listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
                }
            }
        });
    }

    public void updateOrInstallAppstore(Activity activity) {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void terminate() {
        initialized = false;
    }

    private static Purchase buy(String productCode, String developerPayload) {
        try {
            String paymentSeq = String.format("NV%08d", nextSeq++);
            long nonce = random.nextLong() & Long.MAX_VALUE;
            String json = new JSONObject().put("paymentSeq", paymentSeq).put("productCode", productCode).put("paymentTime", System.currentTimeMillis())
                    .put("developerPayload", developerPayload).put("nonce", nonce).toString();
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT))));
            signature.update(json.getBytes());
            Purchase purchase = new Purchase(paymentSeq, nonce, developerPayload, json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
            issued.put(paymentSeq, purchase);
            owned.add(purchase);
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
