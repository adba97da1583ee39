/*
 * Posts a consume request built entirely from a store library Purchase. Its developer payload is
 * sent as orderId, together with its payment sequence, its nonce and the local IP. No account id
 * is sent.
 */
package com.cyrorel.session.abroad.payment;

import com.naver.android.appstore.iap.Purchase;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class NaverConsumeSession extends BillingAbroadHttpSession {
	
	public NaverConsumeSession(Purchase purchase) {
		DataCache cache = DataCache.getInstance();
		String hostAbroad = cache.hostParams.hostAbroad;
		final String api = "https://%s/json/payment/nstore/consume.post";
		this.setAddress(String.format(api, hostAbroad));
		this.addBillingPair("orderId", purchase.getDeveloperPayload());
		this.addBillingPair("paymentSeq", purchase.getPaymentSeq());
		// The nonce is converted to text with String.valueOf before it is added as a pair.
		this.addBillingPair("nonce", String.valueOf(purchase.getNonce()));
		this.addBillingPair("clientIp", BillingUtil.getLocalIp());
		this.buildParamPair();
	}

}
