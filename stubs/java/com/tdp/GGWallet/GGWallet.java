/*
 * Stand-in for the GoodGames wallet SDK and its service: a payment in GoodGames coins answers on the main thread with
 * FailurePaybyGoodGamesCoin (the player cancelled) unless a test's (or a run's) own call payNext() has the player pay
 * the next one, then SuccessPaybyGoodGamesCoin with the transaction in "data". The merchant server checks a transaction
 * with transaction(id).
 */
package com.tdp.GGWallet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tdp.callbackGG.CallbackGGCoinListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GGWallet {
    private static boolean payNext;
    private static final Map<String, JSONObject> transactions = new HashMap<String, JSONObject>();
    private static int nextTransaction = 1;

    private CallbackGGCoinListener listener;

    public GGWallet(Context context) {
    }

    /** The player pays the next payment (one payment; after it payments are cancelled again). */
    public static synchronized void payNext() {
        payNext = true;
    }

    /** The transaction the wallet made under this id (order_id, user_id, amount), or null. */
    public static synchronized JSONObject transaction(String id) {
        return transactions.get(id);
    }

    public void setCallBackGoodGamesCoin(CallbackGGCoinListener listener) {
        this.listener = listener;
    }

    public void payByGoodGamesCoin(String itemName, double price, String userId, String orderId, Object extra) {
        JSONObject transaction = null;
        try {
            synchronized (GGWallet.class) {
                if (payNext) {
                    String id = String.format("GG%08d", nextTransaction++);
                    transaction = new JSONObject().put("transaction_id", id).put("order_id", orderId).put("user_id", userId)
                            .put("item_name", itemName).put("amount", price);
                    transactions.put(id, transaction);
                }
                payNext = false;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        final String response = transaction == null ? null : "{\"status\":\"success\",\"data\":" + transaction + "}";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    listener.SuccessPaybyGoodGamesCoin(response);
                } else {
                    listener.FailurePaybyGoodGamesCoin("The player cancelled the payment.");
                }
            }
        });
    }
}
