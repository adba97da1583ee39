/*
 * Builds the request that asks the server to send an email verification code, as the first step of
 * binding an address to the current account. The pair type 1 marks this step.
 * BindEmailSessionAbroad posts to the same endpoint with type 2 and the code.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingSessionHttpApp;
import com.cyrorel.util.BillingUtil;

public class BindEmailSendSessionAbroad extends BillingAbroadHttpSession {


	public BindEmailSendSessionAbroad(String email) {
		DataCache dc = DataCache.getInstance();
		String host = dc.hostParams.hostAbroad;
		String strAddress = String.format("https://%s/json/passport/information/authemail.post", host);
		setAddress(strAddress);
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("account", AccountManager.getCurrentAccount().getAccount());
		addBillingPair("sessionId", BillingSessionHttpApp.sessionId);
		addBillingPair("uuid", BillingUtil.getUUID());
		addBillingPair("gameId", dc.gameId);
		addBillingPair("type", "1");// 1：获取验证码操作

		addBillingPair("email", email);

		// If no locale is set, no languageType pair is sent. A Chinese locale sends the full
		// locale string, so zh_CN stays zh_CN. Any other locale sends only its language, so ko_KR
		// becomes ko.
		if (dc.locale != null) {
			if (dc.locale.getLanguage().equalsIgnoreCase("zh")) {
				addBillingPair("languageType", dc.locale.toString());// 语言版本(如:zh_CN(中文简体),ko_KR(韩文))
			} else {
				addBillingPair("languageType", dc.locale.getLanguage());// 语言版本(如:zh_CN(中文简体),ko_KR(韩文))
			}
		}

		buildParamPair();

	}

}
