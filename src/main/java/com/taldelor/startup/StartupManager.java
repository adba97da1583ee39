package com.taldelor.startup;

import android.content.Context;
import android.content.Intent;

import com.taldelor.service.AiLiaoService;
import com.taldelor.set.ServerConfig;

/**
 * Starts the voice service when the SDK starts, so it keeps running in the background
 * (setting "bgservice", on unless switched off).
 */
public class StartupManager {
	private static StartupManager instance;

	private final Context context;

	private StartupManager(Context context) {
		// Keeps the application context, so the singleton holds no Activity beyond its life.
		this.context = context.getApplicationContext();
	}

	/**
	 * The first caller's context is kept; later contexts are ignored.
	 */
	public static synchronized StartupManager getInstance(Context context) {
		if (instance == null) {
			instance = new StartupManager(context);
		}
		return instance;
	}

	public void start() {
		if (new ServerConfig(context).isBackgroundServiceEnabled()) {
			context.startService(new Intent(context, AiLiaoService.class));
		}
	}
}
