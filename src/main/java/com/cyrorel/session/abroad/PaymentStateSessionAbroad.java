/*
 * Points a plain HttpSession, with no billing pairs, at a script file on the abroad host. When
 * DataCache marks online payment testing, a host from resources replaces it. If that lookup
 * throws, the literal address is used.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpSession;
import com.cyrorel.util.ResUtil;

public class PaymentStateSessionAbroad extends HttpSession {
	public PaymentStateSessionAbroad() {
		String host = DataCache.getInstance().hostParams.hostAbroad;
		if(DataCache.getInstance().isTestOnlinePayment){
			try {
				host = ResUtil.getString("cyrorel_test_online_payment_host");
			} catch (Exception e) {
				host = "203.0.113.10:8081";
			}
		}
		String strAddress = String.format("https://%s/dny-mol-payment-android-1.0.js", host);
		setAddress(strAddress);
	}
}
