/*
 * Builds the forgot-password reset request. It sends the account name, the emailed token as
 * emailtoken, the new password hashed with MD5 as newpwd, and issuerId 1. It sends no client IP,
 * UUID or session id.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingEncode;

/**
 * 忘记密码功能，通过邮箱验证码重置密码
 */
public class ForgetPwdResetEmailSessionAbroad extends BillingAbroadHttpSession {

	public ForgetPwdResetEmailSessionAbroad(String username, String captcha, String pwd) {
		DataCache dc = DataCache.getInstance();
		String host = dc.hostParams.hostAbroad;
		String strAddress = String.format("https://%s/json/passport/password/resetpwdbyemail.post", host);
		setAddress(strAddress);

		addBillingPair("account", username);
		addBillingPair("issuerId", "1");
		addBillingPair("emailtoken", captcha);
		addBillingPair("newpwd", BillingEncode.MD5(pwd));

		buildParamPair();
	}

}
