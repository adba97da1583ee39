/*
 * Builds the request that pays a transaction with coins: the host comes from a string resource, or
 * a fixed address when that lookup throws, and the current account id, transaction id and pay
 * password are sent as parameters.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpSession;
import com.cyrorel.util.ResUtil;

public class SnailCoinPaymentSession extends HttpSession {
    public SnailCoinPaymentSession(String txid, String pwd) {
        DataCache dataCache = DataCache.getInstance();
        String server = dataCache.hostParams.hostAbroad;
        try {
            server = ResUtil.getString("cyrorel_snail_coin_host");
        } catch (Exception e) {
            server = "10.202.20.10:8083";
        }
        String address = String.format("http://%s/api/snailcoins/transaction/top", server);
        setAddress(address);
        addParam("aid", AccountManager.getCurrentAccount().getAid());
        addParam("txid", txid);
        addParam("payPassword", pwd);
    }
}
