/*
 * Builds the forgot-password lookup request, which asks the server for the email tied to an
 * account name. It sends the name with issuerId 1 and the device's local IP, and reads nothing
 * from AccountManager.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

/**
 * 忘记密码功能，获得邮箱
 */
public class ForgetPwdQueryEmailSessionAbroad extends BillingAbroadHttpSession {

	public ForgetPwdQueryEmailSessionAbroad(String username) {
		DataCache dc = DataCache.getInstance();
		String host = dc.hostParams.hostAbroad;
		String strAddress = String.format("https://%s/json/passport/queryemail.post", host);
		setAddress(strAddress);

		addBillingPair("account", username);
		addBillingPair("issuerId", "1");
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		buildParamPair();
	}

}
