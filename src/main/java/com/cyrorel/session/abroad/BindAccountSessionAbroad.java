/*
 * Builds the request that binds a new account name, sent as alias, and a new password to the
 * account that is signed in. The aid and the stored password are read from AccountManager's
 * current account. Both the old and the new password are sent as MD5 hashes, together with the
 * shared sessionId, the device UUID and the local IP.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.util.BillingUtil;

public class BindAccountSessionAbroad extends BillingAbroadHttpSession {

	public BindAccountSessionAbroad(String account,String pwd) {
		DataCache dc = DataCache.getInstance();
		String host = dc.hostParams.hostAbroad;
		String strAddress = String.format("https://%s/v2/json/passport/information/accountbind.post", host);
		setAddress(strAddress);
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("oldPwd", BillingEncode.MD5(AccountManager.getCurrentAccount().getPwd()));
		addBillingPair("newPwd", BillingEncode.MD5(pwd));
		addBillingPair("alias", account);
		addBillingPair("sessionId", BillingSessionHttpApp.sessionId);
		addBillingPair("uuid", BillingUtil.getUUID());
		addBillingPair("clientIP", BillingUtil.getLocalIp());
		buildParamPair();
	}

}
