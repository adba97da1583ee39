/*
 * Builds a billing request whose pairs are packed into one JSON string under the "params"
 * parameter, with a "signature" field computed from the pairs marked for signing. The constructor
 * sets an H_APPID header from the sandbox or production app id, chosen by DataCache's isSandbox
 * flag. Callers add pairs, and buildParamPair must run after the last pair so the JSON and the
 * signature cover them all.
 */
package com.cyrorel.net;

import com.cyrorel.data.DataCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BillingAbroadHttpSession extends HttpSession {

	/**
	 * Every accepted pair lands here and becomes a JSON field; signPairList holds the subset that
	 * feeds the signature, in insertion order.
	 */
	private List<HttpPair> billingPairList = new ArrayList<HttpPair>();
	private List<HttpPair> signPairList = new ArrayList<HttpPair>();

	public BillingAbroadHttpSession() {
		if(DataCache.getInstance().isSandbox) {
			addHeader("H_APPID", BillingSecurityAbroad.securitySandbox.appId);
		} else {
			addHeader("H_APPID", BillingSecurityAbroad.security.appId);
		}
	}

	public void addBillingPair(String name, String value) {
		addBillingPair(name, value, true);
	}

	/**
	 * A pair with a null name or value is dropped from both lists without notice.
	 */
	public void addBillingPair(String name, String value, boolean isSign) {
		if (name != null && value != null) {
			HttpPair pair = new HttpPair(name, value);
			billingPairList.add(pair);
			if (isSign) {
				signPairList.add(pair);
			}
		}
	}

	public void buildParamPair() {
		JSONObject jsonObject = new JSONObject();
		try {
			for (HttpPair pair : billingPairList) {
				jsonObject.put(pair.getName(), pair.getValue());
			}
			// Put after the loop, so a pair named "signature" is overwritten by the computed
			// value.
			jsonObject.put("signature", buildSignature());
		} catch (Exception e) {
		}

		addParam("params", jsonObject.toString());

	}

	/**
	 * Joins the app id, the values (not names) of the signed pairs in insertion order, then the
	 * app key, and hashes the result; e.g. id "A", values "1" and "2", key "K" hash "A12K".
	 * Reordering pairs changes the signature.
	 */
	private String buildSignature() {
		StringBuilder builder = new StringBuilder();
		if(DataCache.getInstance().isSandbox) {
			builder.append(BillingSecurityAbroad.securitySandbox.appId);
		} else {
			builder.append(BillingSecurityAbroad.security.appId);
		}
		for (HttpPair pair : signPairList) {
			builder.append(pair.getValue());
		}
		if(DataCache.getInstance().isSandbox) {
			builder.append(BillingSecurityAbroad.securitySandbox.appKey);
		} else {
			builder.append(BillingSecurityAbroad.security.appKey);
		}
		String origin = builder.toString();
		return BillingEncode.MD5(origin);
	}
}
