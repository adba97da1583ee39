/*
 * Builds the change-password request for the account that is signed in. The caller passes the old
 * and new passwords in plain form, and both are hashed with MD5 here. The aid and account name
 * come from AccountManager and the session id from BillingSessionHttpApp, and the local IP and
 * UUID are added as well.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.util.BillingUtil;

public class ModifyPwdSessionAbroad extends BillingAbroadHttpSession {

	public ModifyPwdSessionAbroad(String oldPwd, String newPwd) {
		DataCache dc = DataCache.getInstance();
		String host = dc.hostParams.hostAbroad;
		String strAddress = String.format("https://%s/json/passport/password/updatePwd.post", host);
		setAddress(strAddress);
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("account",AccountManager.getCurrentAccount().getAccount());
		addBillingPair("oldPwd", BillingEncode.MD5(oldPwd));
		addBillingPair("newPwd", BillingEncode.MD5(newPwd));
		addBillingPair("sessionId", BillingSessionHttpApp.sessionId);
		addBillingPair("clientIP", BillingUtil.getLocalIp());
		addBillingPair("uuid", BillingUtil.getUUID());

		buildParamPair();
	}
}
