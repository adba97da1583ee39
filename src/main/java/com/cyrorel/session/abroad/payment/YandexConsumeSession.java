/*
 * Reports a finished store purchase to the billing server's consume endpoint, sending the current
 * account id, the purchase's order id, package name, token and developer payload, the given access
 * token and the local IP.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

import org.onepf.oms.appstore.googleUtils.Purchase;

public class YandexConsumeSession extends BillingAbroadHttpSession {
    public YandexConsumeSession(Purchase purchase, String token) {
        DataCache dataCache = DataCache.getInstance();
        String server = dataCache.hostParams.hostAbroad;
        String address = String.format("https://%s/json/payment/yandex/consume.post", server);
        setAddress(address);
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        addBillingPair("orderId", purchase.getOrderId());
        addBillingPair("packageName", purchase.getPackageName());
        // The product id comes from the cached import parameters, not from the purchase object.
        addBillingPair("productId", dataCache.importParams.productId);
        addBillingPair("purchaseToken", purchase.getToken());
        addBillingPair("developerPayload", purchase.getDeveloperPayload());
        addBillingPair("access_token", token);
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        buildParamPair();
    }
}
