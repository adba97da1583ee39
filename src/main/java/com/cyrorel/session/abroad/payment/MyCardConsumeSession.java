/*
 * Posts a consume request for the order number held in the cached import parameters, with the
 * account id and local IP. It takes no arguments, so the cached order must be the one being
 * completed.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class MyCardConsumeSession extends BillingAbroadHttpSession {

	public MyCardConsumeSession() {
		DataCache cache = DataCache.getInstance();
		String hostAbroad = cache.hostParams.hostAbroad;
		final String api = "https://%s/json/payment/mycard/consume.post";
		this.setAddress(String.format(api, hostAbroad));
		this.addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		this.addBillingPair("orderNo", cache.importParams.order);
		this.addBillingPair("clientIp", BillingUtil.getLocalIp());
		this.buildParamPair();
	}

}
