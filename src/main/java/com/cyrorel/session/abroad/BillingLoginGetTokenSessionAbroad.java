/*
 * Builds a POST request for a login token for the current account, then parses the server's reply.
 * The constructor picks a host, adds the account aid and the current time in milliseconds, and
 * builds the parameters. Response reads the reply JSON and keeps its token field.
 */
package com.cyrorel.session.abroad;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;
import com.cyrorel.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingLoginGetTokenSessionAbroad extends BillingAbroadHttpSession {

	public BillingLoginGetTokenSessionAbroad() {
		DataCache dc = DataCache.getInstance();
		String host = dc.hostParams.hostAbroad;
		// a fixed server address overrides the configured host
		try {
			// The host read from DataCache is replaced here in both branches, so it is never the
			// one sent. If this resource lookup throws, the literal address below is used instead.
			host = ResUtil.getString("cyrorel_token_host");
		} catch (Exception e) {
			host = "10.202.20.10:8082";
		}
		String strAddress = String.format("https://%s/passport/login/token.post", host);
		setAddress(strAddress);

		addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		addBillingPair("timeMillis", String.valueOf(System.currentTimeMillis()));

		buildParamPair();
	}

	/**
	 * Stores the raw reply with setResponseJson before parsing. token stays null if the reply has
	 * no token key or is not valid JSON, and in that case the exception is only printed.
	 */
	public static class Response extends AbstractBaseResponse {
		private String token;
		
		public Response(String response) {
			super();
			setResponseJson(response);

			try {
				JSONObject obj = new JSONObject(response);

				if(obj.has("token")) {
					token = obj.getString("token");
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public String getToken() {
			return token;
		}
		
	}
}
