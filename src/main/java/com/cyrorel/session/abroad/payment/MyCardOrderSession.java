/*
 * Creates a one-unit points card order whose payment id depends on a region code. The no-argument
 * constructor delegates with region 0.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class MyCardOrderSession extends BillingAbroadHttpSession {

	public MyCardOrderSession() {
		// Region 0 falls to the default branch, which gives payment id "114".
		this(0);
	}

	public MyCardOrderSession(int region) {
		DataCache cache = DataCache.getInstance();
		String hostAbroad = cache.hostParams.hostAbroad;
		final String api = "https://%s/json/payment/points/order/card/create.post";
		this.setAddress(String.format(api, hostAbroad));
		this.addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		this.addBillingPair("serverId", cache.serverId);
		// Only region 1 maps to "1140"; region 0, 2, a negative value or any other value gets
		// "114". For example, new MyCardOrderSession(1) sends "1140" and new MyCardOrderSession(5)
		// sends "114".
		switch (region) {
		case 1:
			this.addBillingPair("paymentId", "1140");
			break;

		default:
			this.addBillingPair("paymentId", "114");
			break;
		}
		this.addBillingPair("cardCode", cache.importParams.productId);
		this.addBillingPair("number", "1");
		this.addBillingPair("clientIp", BillingUtil.getLocalIp());
		this.buildParamPair();
	}

}
