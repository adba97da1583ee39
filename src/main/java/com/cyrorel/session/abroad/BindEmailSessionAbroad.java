/*
 * Builds the second step of email binding for the current account. It uses the same authemail
 * endpoint as the code-sending request, with type 2, the email and the verification code the user
 * received. Account data comes from AccountManager, and the session id comes from the shared
 * BillingSessionHttpApp field.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.util.BillingUtil;

public class BindEmailSessionAbroad extends BillingAbroadHttpSession {

	public BindEmailSessionAbroad(String email, String code) {
		DataCache dc = DataCache.getInstance();
		String host = dc.hostParams.hostAbroad;
		String strAddress = String.format("https://%s/json/passport/information/authemail.post", host);
		setAddress(strAddress);
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("account", AccountManager.getCurrentAccount().getAccount());
		addBillingPair("sessionId", BillingSessionHttpApp.sessionId);
		addBillingPair("uuid", BillingUtil.getUUID());
		addBillingPair("gameId", dc.gameId);
		addBillingPair("type", "2");// 2：绑定邮箱操作

		addBillingPair("email", email);// 邮箱
		addBillingPair("validateCode", code, false);// 验证码

		buildParamPair();
	}
}
