/*
 * Holds the app id and key that sign abroad billing requests, with a fixed sandbox instance and a
 * production one read from native code.
 */
package com.cyrorel.net;

public class BillingSecurityAbroad {

	public static final BillingSecurityAbroad securitySandbox = new BillingSecurityAbroad("YOUR_APP_ID", "YOUR_APP_KEY");

	static {
		System.loadLibrary("snail-billing");
	}

	public static native String getSecurityValue(int id);

	/**
	 * Must stay below the static block: static initializers run in text order, so the library is
	 * loaded before getSecurityValue runs here.
	 */
	public static final BillingSecurityAbroad security = new BillingSecurityAbroad(getSecurityValue(0), getSecurityValue(1));

	public String appId;
	public String appKey;

	public BillingSecurityAbroad(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}
}
