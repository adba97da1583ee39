/*
 * Creates a coin payment for the cached order and reads back a transaction id. The constructor
 * sends the account id, the cached order number, the product id and name as item code and item
 * name, and a quantity of one; it sends no client IP. Response passes the raw reply to the base
 * response and then extracts an optional txid string.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SnailCoinCreateSession extends BillingAbroadHttpSession {
	
	public SnailCoinCreateSession() {
		DataCache cache = DataCache.getInstance();
		String hostAbroad = cache.hostParams.hostAbroad;
		final String api = "https://%s/json/payment/snailcoin/create.post";
		this.setAddress(String.format(api, hostAbroad));
		this.addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
		this.addBillingPair("orderNo", cache.importParams.order);
		// Item code and item name both come from the cached import parameters describing the
		// current product.
		this.addBillingPair("itemCode", cache.importParams.productId);
		this.addBillingPair("itemName", cache.importParams.productName);
		this.addBillingPair("quantity", "1");
		this.buildParamPair();
	}
	
	public static class Response extends AbstractBaseResponse {
		private String txid;
		
		public Response(String jsonString) {
			setResponseJson(jsonString);
			try {
				JSONObject json = new JSONObject(jsonString);
				if (json.has("txid")) {
					txid = json.getString("txid");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns null if the reply had no txid key or was not valid JSON; in the latter case the
		 * JSONException is printed and swallowed.
		 */
		public String getTxid() {
			return txid;
		}

	}

}
