/*
 * Asks a separate coin service, with a plain HTTP GET, whether the current account has a payment
 * password, and parses a boolean from the reply. It extends HttpSession rather than the billing
 * session, so it uses addParam and has no buildParamPair step.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.HttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;
import com.cyrorel.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SnailCoinCheckPwdSession extends HttpSession {

	public SnailCoinCheckPwdSession() {
		DataCache cache = DataCache.getInstance();
		String hostAbroad = cache.hostParams.hostAbroad;
		// The host is taken from a string resource, with a fixed fallback host used if the lookup
		// throws any exception.
		try {
			hostAbroad = ResUtil.getString("cyrorel_snail_coin_host");
		} catch (Exception e) {
			hostAbroad = "10.202.20.10:8083";
		}
		final String api = "http://%s/api/snailcoins/paypasswd/check";
		this.setAddress(String.format(api, hostAbroad));
		// GET is set explicitly, so the aid below travels as a query parameter rather than as a
		// billing pair.
		this.setHttpMethod(HttpMethod.GET);
		this.addParam("aid", AccountManager.getCurrentAccount().getAid());
	}
	
	public static class Response extends AbstractBaseResponse {
		private boolean has;
		
		public Response(String jsonString) {
			setResponseJson(jsonString);
			try {
				JSONObject json = new JSONObject(jsonString);
				if (json.has("has")) {
					has = json.getBoolean("has");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns false when the reply has no has key or cannot be parsed, because the field then
		 * keeps its default value.
		 */
		public boolean isHadPwd() {
			return has;
		}
		
	}

}
