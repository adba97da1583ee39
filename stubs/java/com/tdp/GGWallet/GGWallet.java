/*
 * Stand-in for the GoodGames wallet SDK: no GoodGames service on this host.
 * Compile-level for now (the members BillingLogic calls); the payment work (issue 10) makes it answer unpaid.
 */
package com.tdp.GGWallet;

import android.content.Context;

import com.tdp.callbackGG.CallbackGGCoinListener;

public class GGWallet {
    private CallbackGGCoinListener listener;

    public GGWallet(Context context) {
    }

    public void setCallBackGoodGamesCoin(CallbackGGCoinListener listener) {
        this.listener = listener;
    }

    public void payByGoodGamesCoin(String itemName, double price, String userId, String orderId, Object extra) {
    }
}
