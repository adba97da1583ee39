/*
 * Base for billing sessions: collects name/value pairs in insertion order and leaves subclasses to
 * turn them into request parameters and to supply credentials through getSecurity.
 */
package com.cyrorel.net;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingHttpSession extends HttpSession {

	public static final String JSON = "json";
	private List<HttpPair> billingPairList = new ArrayList<HttpPair>();

	/**
	 * A null name or value skips the pair; the HttpPair overload adds without this check.
	 */
	public void addBillingPair(String name, String value) {
		if (name != null && value != null) {
			addBillingPair(new HttpPair(name, value));
		}
	}

	public void addBillingPair(HttpPair billingPair) {
		billingPairList.add(billingPair);
	}

	/**
	 * Returns the live list, so changes made through it alter what is sent and signed.
	 */
	public List<HttpPair> getBillingPairList() {
		return billingPairList;
	}

	public void buildParamPair() {
	}

	public abstract BillingSecurity getSecurity();
}
