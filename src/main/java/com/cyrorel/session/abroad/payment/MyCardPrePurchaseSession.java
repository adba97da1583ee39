/*
 * Requests a pre-purchase for the cached order and reads back an auth code. The constructor posts
 * the account id, the cached order number, a payment type and the local IP. Response passes the
 * raw JSON to the base response first, and only then checks getCode, extracting AuthCode when the
 * code equals 1.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;
import com.cyrorel.util.BillingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardPrePurchaseSession extends BillingAbroadHttpSession {
	
	public MyCardPrePurchaseSession() {
		DataCache cache = DataCache.getInstance();
		String hostAbroad = cache.hostParams.hostAbroad;
		final String api = "https://%s/json/payment/mycard/prepurchase.post";
		this.setAddress(String.format(api, hostAbroad));
		this.addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		this.addBillingPair("orderNo", cache.importParams.order);
		this.addBillingPair("paymentType", "");
		this.addBillingPair("clientIp", BillingUtil.getLocalIp());
		this.buildParamPair();
	}
	
	public static class Response extends AbstractBaseResponse {
		private String authCode;
		
		public Response(String jsonString) {
			setResponseJson(jsonString);
			try {
				// Any code other than 1 skips parsing entirely, so authCode stays null. It also
				// stays null when the AuthCode key is missing or the JSON is malformed.
				if (getCode() == 1) {
					JSONObject json = new JSONObject(jsonString);
					if (json.has("AuthCode")) {
						authCode = json.getString("AuthCode");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns null unless the reply had code 1 and contained an AuthCode value.
		 */
		public String getAuthCode() {
			return authCode;
		}
		
	}

}
