/*
 * Posts a save request for a store purchase with its order id, token and developer payload, plus
 * the account id and local IP. Unlike the consume request, it sends no package name or product id.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.util.Purchase;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class GooglePlaySaveSession extends BillingAbroadHttpSession {
	
	public GooglePlaySaveSession(Purchase purchase) {
		DataCache cache = DataCache.getInstance();
		String hostAbroad = cache.hostParams.hostAbroad;
		final String api = "https://%s/json/payment/googleplay/save.post";
		this.setAddress(String.format(api, hostAbroad));
		this.addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		this.addBillingPair("orderId", purchase.getOrderId());
		// The token is sent as purchaseToken here, while the consume request sends the same
		// getToken value under the key token.
		this.addBillingPair("purchaseToken", purchase.getToken());
		this.addBillingPair("developerPayload", purchase.getDeveloperPayload());
		this.addBillingPair("clientIp", BillingUtil.getLocalIp());
		this.buildParamPair();
	}

}
