package com.taldelor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taldelor.audio.EchoCanceller;

/**
 * The voice service: the connection to the voice server, recording and playback.
 */
public class AiLiaoService extends Service {
	/** Mumble's UDP type of Opus packets */
	public static final int CODEC_OPUS = 4;

	public static final EchoCanceller m_ec = new EchoCanceller();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int getCodec() {
		return CODEC_OPUS;
	}

	public void sendUdpMessage(byte[] buffer, int length) {
	}
}
