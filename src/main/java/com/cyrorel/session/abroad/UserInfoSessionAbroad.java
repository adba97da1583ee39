/*
 * Builds the user information query for the account that is signed in. The account is identified
 * by its aid, read from AccountManager's current account, together with the device UUID and the
 * shared session id from BillingSessionHttpApp.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.util.BillingUtil;

/**
 * 查询用户信息
 */
public class UserInfoSessionAbroad extends BillingAbroadHttpSession {

	public UserInfoSessionAbroad() {
		DataCache dc = DataCache.getInstance();
		String host = dc.hostParams.hostAbroad;
		String strAddress = String.format("https://%s/v2/json/passport/query.post", host);
		setAddress(strAddress);
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("uuid", BillingUtil.getUUID());
		addBillingPair("sessionId", BillingSessionHttpApp.sessionId);
		buildParamPair();

	}
}
