/*
 * Posts a purchase save request that links the order held in the cached import parameters to the
 * receipt and user ids passed in. Unlike the consume request, it carries the order id and no
 * client IP.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;

public class AmazonSaveSession extends BillingAbroadHttpSession {
	
	public AmazonSaveSession(String receiptId, String userId) {
		DataCache cache = DataCache.getInstance();
		String hostAbroad = cache.hostParams.hostAbroad;
		final String api = "https://%s/json/payment/amazon/purchase/save.post";
		this.setAddress(String.format(api, hostAbroad));
		this.addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		// The order id comes from the cache rather than from a parameter, so it is whatever order
		// is cached when this object is constructed.
		this.addBillingPair("orderId", cache.importParams.order);
		this.addBillingPair("userId", userId);
		this.addBillingPair("receiptId", receiptId);
		this.buildParamPair();
	}

}
