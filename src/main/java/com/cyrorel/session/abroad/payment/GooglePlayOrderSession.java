/*
 * Posts a pre-purchase request carrying the account id, this app's package name, the cached
 * product id, the cached server id and the local IP.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.os.MyEngine;
import com.cyrorel.util.BillingUtil;

public class GooglePlayOrderSession extends BillingAbroadHttpSession {
	
	public GooglePlayOrderSession() {
		DataCache cache = DataCache.getInstance();
		String hostAbroad = cache.hostParams.hostAbroad;
		final String api = "https://%s/json/payment/googleplay/prepurchase.post";
		this.setAddress(String.format(api, hostAbroad));
		this.addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		// The package name is read from the engine's Android context, so the engine and its
		// context must already be available.
		this.addBillingPair("packageName", MyEngine.getEngine().getContext().getPackageName());
		this.addBillingPair("productId", cache.importParams.productId);
		// The cached server id is sent under the key teamId here, while the order-create sessions
		// send it as serverId.
		this.addBillingPair("teamId", cache.serverId);
		this.addBillingPair("clientIp", BillingUtil.getLocalIp());
		this.buildParamPair();
	}

}
