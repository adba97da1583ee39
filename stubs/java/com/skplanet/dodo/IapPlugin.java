/*
 * Stand-in for the OneStore (T store) IAP SDK's IapPlugin: no OneStore app on this host.
 * Compile-level for now (the members OneStorePage calls); the payment work (issue 10) makes it answer unpaid.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;

public class IapPlugin {

    public interface RequestCallback {
        void onResponse(IapResponse data);

        void onError(String reqid, String errcode, String errmsg);
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public Bundle sendPaymentRequest(String params, RequestCallback callback) {
        return null;
    }

    public Bundle sendCommandRequest(String params, RequestCallback callback) {
        return null;
    }

    public void exit() {
    }
}
