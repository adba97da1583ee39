package com.taldelor.set;

import android.util.Log;

/** The voice SDK's log: tag "VoiChannel", each line led by the class that writes it. */
public class Globals {
	public static final String LOG_TAG = "VoiChannel";

	/**
	 * Prefixes each line with the writer's simple class name, e.g. "StartupManager: ". A null src
	 * throws NullPointerException.
	 */
	private static String from(Object src) {
		return src.getClass().getSimpleName() + ": ";
	}

	public static void logDebug(Object src, String msg) {
		Log.d(LOG_TAG, from(src) + msg);
	}

	public static void logInfo(Object src, String msg) {
		Log.i(LOG_TAG, from(src) + msg);
	}

	public static void logWarn(Object src, String msg) {
		Log.w(LOG_TAG, from(src) + msg);
	}

	public static void logError(Object src, String msg) {
		Log.e(LOG_TAG, from(src) + msg);
	}

	public static void logError(Object src, String msg, Throwable t) {
		Log.e(LOG_TAG, from(src) + msg, t);
	}
}
