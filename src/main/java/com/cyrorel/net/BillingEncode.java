package com.cyrorel.net;

import java.security.MessageDigest;

public class BillingEncode {

	/**
	 * @return 32位小写十六进制MD5
	 */
	public static String MD5(String origin) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes("utf-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// & 0xff makes the byte unsigned, so %02x always gives two digits, e.g. -1 becomes
				// "ff".
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			// A null origin also ends up here as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
