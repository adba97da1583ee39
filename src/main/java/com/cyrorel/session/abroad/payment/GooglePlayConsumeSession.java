/*
 * Builds a consume POST for a completed store purchase. It copies the order id, package name,
 * token and developer payload from the Purchase object, and adds the cached product id, the
 * account id and the local IP.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.google.util.Purchase;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class GooglePlayConsumeSession extends BillingAbroadHttpSession {
	
	public GooglePlayConsumeSession(Purchase purchae) {
		DataCache cache = DataCache.getInstance();
		String hostAbroad = cache.hostParams.hostAbroad;
		final String api = "https://%s/json/payment/googleplay/consume.post";
		this.setAddress(String.format(api, hostAbroad));
		this.addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		// A null purchae throws a NullPointerException at this first getter call.
		this.addBillingPair("orderId", purchae.getOrderId());
		this.addBillingPair("packageName", purchae.getPackageName());
		// The product id is read from the cached import parameters, not from the purchase, so the
		// cache has to describe the product that was bought.
		this.addBillingPair("productId", cache.importParams.productId);
		this.addBillingPair("token", purchae.getToken());
		this.addBillingPair("developerPayload", purchae.getDeveloperPayload());
		this.addBillingPair("clientIp", BillingUtil.getLocalIp());
		this.buildParamPair();
	}

}
