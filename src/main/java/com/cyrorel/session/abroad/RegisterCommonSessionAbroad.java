/*
 * Builds the account registration request from a chosen name and password, and provides buildNote,
 * which the other register requests reuse. The password is sent as MD5, along with issuerId 1, the
 * local IP, the region, and the game id and ad data from DataCache.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.BillingFunction;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.net.BillingEncode;
import com.cyrorel.util.BillingUtil;

public class RegisterCommonSessionAbroad extends BillingAbroadHttpSession {

	/**
	 * @param isUsername 是否是用户注册
	 */
	public RegisterCommonSessionAbroad(String username, String pwd,boolean isUsername ) {
		DataCache dc = DataCache.getInstance();
		String host = dc.hostParams.hostAbroad;
		String strAddress = String.format("https://%s/v2/json/passport/register.post", host);
		setAddress(strAddress);
		addBillingPair("issuerId", "1");
		addBillingPair("account", username);
		addBillingPair("password", BillingEncode.MD5(pwd));
		addBillingPair("clientIp",BillingUtil.getLocalIp());
		addBillingPair("email", "noreply@placeholder.example");
		// The noverify=1 pair is added only when isUsername is true. Otherwise it is left out.
		if(isUsername){
			addBillingPair("noverify","1",false);
		}
		addBillingPair("regionId", BillingFunction.getRegionId());
		addBillingPair("gameId", dc.gameId, false);

		addBillingPair("adData", dc.importParams.adData, false);// 广告搜索标识
		// note can be null here when no channel id is available.
		addBillingPair("note", buildNote(), false);

		buildParamPair();
	}

	/**
	 * 游戏标识，无渠道号时为 null
	 */
	public static String buildNote() {
		DataCache dc = DataCache.getInstance();

		String cannel = null;

		// Returns null unless importParams.extra exists and gives a channel id. Otherwise the note
		// is four fields joined by "|": channel, app version, device id and provider name. For
		// example, channel 12 and version 2.0 start the note as 12|2.0|.
		if (dc.importParams.extra != null) {
			cannel = dc.importParams.extra.getString("channelId");
		}
		if (cannel == null) {
			return null;
		}
		StringBuilder note = new StringBuilder();
		String version = BillingUtil.getAppVersion();
		String di = BillingUtil.getDeviceID();
		String country = BillingUtil.getProviderName();
		note.append(cannel).append("|").append(version).append("|").append(di).append("|").append(country);
		return note.toString();
	}

}
