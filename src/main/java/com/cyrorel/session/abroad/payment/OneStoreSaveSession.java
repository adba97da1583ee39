/*
 * Posts the app id, transaction id and signed data to the verify endpoint. Unlike the consume
 * request it sends no order id, and like it, it sends no account id or IP.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;

public class OneStoreSaveSession extends BillingAbroadHttpSession {

	public OneStoreSaveSession(String appid, String txid, String signdata) {
		DataCache cache = DataCache.getInstance();
		String hostAbroad = cache.hostParams.hostAbroad;
		final String api = "https://%s/json/payment/onestore/verify.post";
		this.setAddress(String.format(api, hostAbroad));
		this.addBillingPair("appid", appid);
		this.addBillingPair("txid", txid);
		this.addBillingPair("signdata", signdata);
		this.buildParamPair();
	}

}
