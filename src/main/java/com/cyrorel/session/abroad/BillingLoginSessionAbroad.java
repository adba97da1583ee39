/*
 * Builds the login POST request for the abroad host. The account name, the MD5 of the password
 * rather than the password itself, a fixed issuerId of 1 and the device UUID are added as billing
 * pairs, and then buildParamPair runs.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.util.BillingUtil;

public class BillingLoginSessionAbroad extends BillingAbroadHttpSession {
	public BillingLoginSessionAbroad(String account, String password) {
		DataCache dc = DataCache.getInstance();
		String host = dc.hostParams.hostAbroad;
		String strAddress = String.format("https://%s/v2/passport/session/login.post", host);
		setAddress(strAddress);

		addBillingPair("issuerId", "1");
		addBillingPair("account", account);
		addBillingPair("password", BillingEncode.MD5(password));
		addBillingPair("uuid", BillingUtil.getUUID());
		buildParamPair();
	}
}
