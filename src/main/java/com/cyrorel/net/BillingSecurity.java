/*
 * Holds the four credentials used to sign billing requests. Three fixed instances are built from
 * literals. The production instance is filled during class initialization from native code, read
 * after the native library is loaded.
 */
package com.cyrorel.net;

public class BillingSecurity {

	public static final BillingSecurity securitySandbox = new BillingSecurity(
			"YOUR_ACCESS_ID", "1", "", "");

	public static final BillingSecurity securitySandbox2 = new BillingSecurity(
			"YOUR_ACCESS_ID", "1", "YOUR_ACCESS_PASSWD", "YOUR_SEED");

	public static final BillingSecurity securitySandbox3 = new BillingSecurity(
			"YOUR_ACCESS_ID_3", "5", "YOUR_ACCESS_PASSWD_3", "YOUR_SEED_3");

	/**
	 * Final, yet assigned in the static block, which must load the native library before
	 * getSecurityValue can be called.
	 */
	public static final BillingSecurity security;

	static {
		System.loadLibrary("snail-billing");
		// Slots 0 to 3 map to accessId, accessType, accessPasswd and seed, matching the
		// constructor's argument order.
		security = new BillingSecurity(getSecurityValue(0), getSecurityValue(1),
				getSecurityValue(2), getSecurityValue(3));
	}

	public static native String getSecurityValue(int id);

	public String accessId;
	public String accessType;
	public String accessPasswd;
	public String seed;

	public BillingSecurity(String accessId, String accessType,
			String accessPasswd, String seed) {
		this.accessId = accessId;
		this.accessType = accessType;
		this.accessPasswd = accessPasswd;
		this.seed = seed;
	}
}
