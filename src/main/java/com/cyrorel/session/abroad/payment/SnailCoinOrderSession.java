/*
 * Creates a points order with payment id "124" through the create endpoint that lacks the card
 * segment. Unlike the card order sessions, it sends no card code or quantity, only the account id,
 * server id and local IP.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class SnailCoinOrderSession extends BillingAbroadHttpSession {
	
	public SnailCoinOrderSession() {
		DataCache cache = DataCache.getInstance();
		String hostAbroad = cache.hostParams.hostAbroad;
		final String api = "https://%s/json/payment/points/order/create.post";
		this.setAddress(String.format(api, hostAbroad));
		this.addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		this.addBillingPair("serverId", cache.serverId);
		this.addBillingPair("paymentId", "124");
		this.addBillingPair("clientIp", BillingUtil.getLocalIp());
		this.buildParamPair();
	}

}
