/*
 * Builds the request that has the server create a random account. isreg 1 and passwdLength 8 ask
 * for an eight-character name and password. The issuer, local IP, game id and region are sent with
 * it, and the ad data and buildNote result use the false flag, as in the common registration
 * request.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.BillingFunction;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.util.BillingUtil;

public class RegisterRandomSessionAbroad extends BillingAbroadHttpSession {

	public RegisterRandomSessionAbroad() {
		DataCache dc = DataCache.getInstance();
		String host = dc.hostParams.hostAbroad;
		String strAddress = String.format("https://%s/v2/json/passport/register/random.post", host);
		setAddress(strAddress);
		addBillingPair("issuerId", "1");
		addBillingPair("isreg", "1");// 表示此次是注册随缘帐号
		addBillingPair("passwdLength", "8");// 表示需要生成的帐号、与密码的长度
		addBillingPair("clientIp", BillingUtil.getLocalIp());
		addBillingPair("gameId", dc.gameId);
		addBillingPair("regionId", BillingFunction.getRegionId());
		addBillingPair("adData", dc.importParams.adData, false);// 广告搜索标识
		addBillingPair("note", RegisterCommonSessionAbroad.buildNote(), false);// 游戏标识

		buildParamPair();
	}

}
