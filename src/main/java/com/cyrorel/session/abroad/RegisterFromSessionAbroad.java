/*
 * Builds the request that reports where the current account's registration came from. It sends the
 * aid, the game id, the ad data and the note from RegisterCommonSessionAbroad.buildNote, which is
 * null when there is no channel id. Here adData and note use the two-argument form.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;

public class RegisterFromSessionAbroad extends BillingAbroadHttpSession {

	public RegisterFromSessionAbroad() {
		DataCache dc = DataCache.getInstance();
		String host = dc.hostParams.hostAbroad;
		String strAddress = String.format("https://%s/json/passport/registerFrom.post", host);
		setAddress(strAddress);
		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("gameId", dc.gameId);
		addBillingPair("adData", dc.importParams.adData);// 广告搜索标识
		addBillingPair("note", RegisterCommonSessionAbroad.buildNote());// 游戏标识
		buildParamPair();
	}

}
