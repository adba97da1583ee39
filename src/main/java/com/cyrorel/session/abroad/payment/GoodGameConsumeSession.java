/*
 * Builds a consume POST for a coin-paid order and parses the reply. The constructor pairs the
 * cached order number with the payment order number passed in, a fixed "GGCOIN" payment type and
 * the local IP. The nested Response passes the raw JSON reply to the base response and then pulls
 * out an optional msg string.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;
import com.cyrorel.util.BillingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodGameConsumeSession extends BillingAbroadHttpSession {

	public GoodGameConsumeSession(String paymentOrderNo) {
		DataCache cache = DataCache.getInstance();
		String hostAbroad = cache.hostParams.hostAbroad;
		final String api = "https://%s/json/payment/gg/consume.post";
		this.setAddress(String.format(api, hostAbroad));
		this.addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		// The cached order number goes under orderNo, and the caller's value goes under
		// paymentOrderNo.
		this.addBillingPair("orderNo", cache.importParams.order);
		this.addBillingPair("paymentOrderNo", paymentOrderNo);
		this.addBillingPair("paymentType", "GGCOIN");
		this.addBillingPair("clientIp", BillingUtil.getLocalIp());
		this.buildParamPair();
	}

	/**
	 * Parses the reply to this request; msg stays null when the key is absent or the text is not
	 * valid JSON.
	 */
	public static class Response extends AbstractBaseResponse {
		private String msg;

		public Response(String jsonString) {
			setResponseJson(jsonString);
			try {
				JSONObject json = new JSONObject(jsonString);
				if (json.has("msg")) {
					msg = json.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getMsg() {
			return msg;
		}
	}

}
