/*
 * Builds a billing POST to the host's Amazon purchase consume endpoint. It sends the current
 * account id, the receipt and user ids passed in, and the device's local IP.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class AmazonConsumeSession extends BillingAbroadHttpSession {
	
	public AmazonConsumeSession(String receiptId, String userId) {
		DataCache cache = DataCache.getInstance();
		String hostAbroad = cache.hostParams.hostAbroad;
		final String api = "https://%s/json/payment/amazon/purchase/consume.post";
		this.setAddress(String.format(api, hostAbroad));
		// Requires a current account to be set, since getAid is called directly on the result of
		// getCurrentAccount.
		this.addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		this.addBillingPair("userId", userId);
		this.addBillingPair("receiptId", receiptId);
		this.addBillingPair("clientIp", BillingUtil.getLocalIp());
		// Called only after every pair has been added, the order each billing session here keeps.
		this.buildParamPair();
	}

}
