/*
 * Asks the billing server to create a card order for the cached product on the cached server id,
 * tied to the current account and the local IP.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class YandexOrderSession extends BillingAbroadHttpSession {
    public YandexOrderSession() {
        DataCache dataCache = DataCache.getInstance();
        String server = dataCache.hostParams.hostAbroad;
        String address = String.format("https://%s/json/payment/points/order/card/create.post", server);
        setAddress(address);
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("serverId", dataCache.serverId);
        // Payment id and quantity are fixed: every order sends payment id 40 and a count of 1.
        addBillingPair("paymentId", "40");
        addBillingPair("cardCode", dataCache.importParams.productId);
        addBillingPair("number", "1");
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        buildParamPair();
    }
}
