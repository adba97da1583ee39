/*
 * Stand-in for the OneStore (T store) IAP SDK's IapPlugin: the OneStore app on this host, with a signed-in user.
 * A payment request ("appid=..&tid=..&product_id=..&product_name=..&bpinfo=..") is cancelled by the player (result code
 * "9100") unless a test's (or a run's) own call payNext() has the player pay the next one; a paid one answers result code
 * "0000" with a transaction id and the store's receipt. The "item_use" command answers the products it used up. The
 * payment server stand-in checks a receipt with receipt(appid, txid, signdata), as OneStore's server does.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IapPlugin {
    private static boolean payNext;
    private static final Map<String, JSONObject> receipts = new HashMap<String, JSONObject>(); // txid -> what was bought
    private static int nextRequest = 1;
    private static int nextTx = 1;

    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqid, String errcode, String errmsg);
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        // The mode is ignored here; OneStore's plugin picks its development or release server by
        // it.
        return new IapPlugin();
    }

    /** The player pays the next payment (one payment; after it payments are cancelled again). */
    public static synchronized void payNext() {
        payNext = true;
    }

    /** What the store sold under this transaction, if the receipt is the one it issued for this app; null otherwise. */
    public static synchronized JSONObject receipt(String appid, String txid, String signdata) {
        JSONObject r = receipts.get(txid);
        return r != null && r.optString("appid").equals(appid) && r.optString("receipt").equals(signdata) ? r : null;
    }

    public Bundle sendPaymentRequest(String params, RequestCallback callback) {
        JSONObject result = new JSONObject();
        try {
            Map<String, String> p = new HashMap<String, String>();
            for (String pair : params.split("&")) {
                int eq = pair.indexOf('=');
                p.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            synchronized (IapPlugin.class) {
                if (payNext) {
                    payNext = false;
                    String txid = String.format("TX%010d", nextTx++);
                    String receipt = UUID.randomUUID().toString().replace("-", "");
                    receipts.put(txid, new JSONObject().put("appid", p.get("appid")).put("tid", p.get("tid"))
                            .put("product_id", p.get("product_id")).put("bpinfo", p.get("bpinfo")).put("receipt", receipt));
                    result.put("code", "0000").put("message", "").put("txid", txid).put("receipt", receipt);
                } else {
                    result.put("code", "9100").put("message", "The payment was cancelled.");
                }
            }
            // The callback answers at once, on the caller's thread, before sendPaymentRequest
            // returns; OneStore's plugin answers only after its payment screen.
            callback.onResponse(new IapResponse(new JSONObject().put("result", result).toString()));
        } catch (Exception e) {
            callback.onError(null, "9999", String.valueOf(e));
        }
        return request();
    }

    public Bundle sendCommandRequest(String params, RequestCallback callback) {
        try {
            JSONObject command = new JSONObject(params);
            if (!"item_use".equals(command.getString("method"))) {
                callback.onError(null, "9999", "unknown method");
            } else {
                callback.onResponse(new IapResponse(new JSONObject().put("result", new JSONObject().put("code", "0000")
                        .put("message", "").put("product", command.getJSONObject("param").getJSONArray("product_id"))).toString()));
            }
        } catch (Exception e) {
            callback.onError(null, "9999", String.valueOf(e));
        }
        return request();
    }

    private static synchronized Bundle request() {
        Bundle req = new Bundle();
        req.putString("req.id", String.valueOf(nextRequest++));
        return req;
    }

    public void exit() {
    }
}
