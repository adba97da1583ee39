/*
 * Builds the forgot-password request that asks the server to email a reset token for an account
 * name, sent with issuerId 1 and the local IP.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class ForgetPwdSendEmailSessionAbroad extends BillingAbroadHttpSession {

	public ForgetPwdSendEmailSessionAbroad(String username) {
		DataCache dc = DataCache.getInstance();
		String host = dc.hostParams.hostAbroad;
		String strAddress = String.format("https://%s/json/passport/password/sendemailtoken.post", host);
		setAddress(strAddress);

		addBillingPair("account", username);
		addBillingPair("issuerId", "1");
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		
		// Uses the same locale rule as the email-binding request. Nothing is sent when locale is
		// null. A Chinese locale sends the full form, such as zh_CN. Any other locale sends only
		// its language, so ko_KR gives ko.
		if(dc.locale!=null){
			if(dc.locale.getLanguage().equalsIgnoreCase("zh")){
				addBillingPair("languageType", dc.locale.toString());// 语言版本(如:zh_CN(中文简体),ko_KR(韩文))
			}else{
				addBillingPair("languageType", dc.locale.getLanguage());// 语言版本(如:zh_CN(中文简体),ko_KR(韩文))
			}
		}

		buildParamPair();
	}
}
