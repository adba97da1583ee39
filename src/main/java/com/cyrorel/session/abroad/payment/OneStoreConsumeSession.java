/*
 * Posts a consume request with the app id, order id, transaction id and signed data passed in by
 * the caller. It sends no account id or client IP and reads only the host from the cache.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;

public class OneStoreConsumeSession extends BillingAbroadHttpSession {

	public OneStoreConsumeSession(String appid, String orderId, String txid, String signdata) {
		DataCache cache = DataCache.getInstance();
		String hostAbroad = cache.hostParams.hostAbroad;
		final String api = "https://%s/json/payment/onestore/consume.post";
		this.setAddress(String.format(api, hostAbroad));
		this.addBillingPair("orderId", orderId);
		this.addBillingPair("appid", appid);
		this.addBillingPair("txid", txid);
		this.addBillingPair("signdata", signdata);
		this.buildParamPair();
	}

}
