/*
 * Sends a store purchase's order id, token and developer payload, with the current account id and
 * local IP, to the billing server's save endpoint.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

import org.onepf.oms.appstore.googleUtils.Purchase;

public class YandexSaveSession extends BillingAbroadHttpSession {
    public YandexSaveSession(Purchase purchase) {
        DataCache dataCache = DataCache.getInstance();
        String server = dataCache.hostParams.hostAbroad;
        String address = String.format("https://%s/json/payment/yandex/save.post", server);
        setAddress(address);
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        // Unlike the consume request, this one carries no package name, product id or access
        // token, so only the purchase object is needed.
        addBillingPair("orderId", purchase.getOrderId());
        addBillingPair("purchaseToken", purchase.getToken());
        addBillingPair("developerPayload", purchase.getDeveloperPayload());
        addBillingPair("clientIp", BillingUtil.getLocalIp());
        buildParamPair();
    }
}
