/*
 * Builds the request for a registration sequence from the abroad host. Its only parameter is
 * issuerId 1, and it reads no signed-in account.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;

public class RegisterSquenceSessionAbroad extends BillingAbroadHttpSession {

	public RegisterSquenceSessionAbroad() {
		DataCache dc = DataCache.getInstance();
		String host = dc.hostParams.hostAbroad;
		String strAddress = String.format("https://%s/v2/json/passport/register/getSequence.post", host);
		setAddress(strAddress);
		addBillingPair("issuerId", "1");
		buildParamPair();
	}
}
