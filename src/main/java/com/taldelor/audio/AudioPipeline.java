/*
 * A process-wide singleton that owns the AudioManager, one AudioRecord and one AudioTrack for mono
 * 16-bit PCM, and optionally a hardware AcousticEchoCanceler. init must run first: it stores the
 * context, takes settings from ConfigManager or else from the native per-model table, decides
 * whether AEC is used, turns the speakerphone on and drops any earlier devices. The getters then
 * create the recorder and track lazily. With AEC on, the track joins the recorder's audio session
 * so the canceler attached to that session works against the playback. release tears everything
 * down and can also drop the singleton.
 */
package com.taldelor.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

import com.taldelor.jni.Native;
import com.taldelor.set.ConfigItem;
import com.taldelor.set.ConfigManager;
import com.taldelor.set.Globals;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AudioPipeline {
	private AudioManager audioManager;

	private AudioTrack audioTrack;
	private AudioRecord audioRecord;

	private int recordRate = 0;
	private int playRate = 0;
	/**
	 * Null until init, and both lazy getters read it, so they need init to have run.
	 */
	private ConfigItem settings;
	private Context context;

	public static enum EffectType {
		EchoCanceler,
	}

	private static AudioPipeline instance;
	int recordBufferSize = 0;
	int playBufferSize = 0;

	/**
	 * Only creation is synchronized; the returned object's own state is not guarded.
	 */
	public static synchronized AudioPipeline getInstance() {
		if (instance == null) {
			instance = new AudioPipeline();
		}
		return instance;
	}


	public AudioTrack getAudioTrack() {
		if (audioTrack == null) {
			createTrack(settings.streamType);
		}
		return audioTrack;
	}

	public AudioManager getAudioManager() {
		if (audioManager == null) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		return audioManager;
	}

	public AudioRecord getAudioRecord() {
		if (audioRecord == null) {
			createRecorder(settings.mic);
		}
		return audioRecord;
	}

    private static boolean isApiSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * True only on API 16 or later, when the native model check accepts Build.MODEL, and when the
     * platform reports an echo canceler. The last isAvailable call decides the result.
     */
    public static boolean isEchoCancelerSupported() {
        if (!isApiSupported()) {
            return false;
        } else if (Native.ailiaoSupportedModels(Build.MODEL.getBytes(), Build.MODEL.getBytes().length)) {
            AcousticEchoCanceler.isAvailable();
            NoiseSuppressor.isAvailable();
            AutomaticGainControl.isAvailable();
            return AcousticEchoCanceler.isAvailable();
        } else {
            return false;
        }
    }

	/**
	 * Attaches a canceler to the current recorder's session at most once. It returns false when
	 * AEC is off, no recorder exists, the platform has no canceler, or one is already attached.
	 */
	public boolean enableEffect(EffectType effectType) {
		if (!aecEnabled || audioRecord == null)
			return false;
		int audioSessionId = audioRecord.getAudioSessionId();
		switch (effectType) {
			case EchoCanceler:
				if (AcousticEchoCanceler.isAvailable() && echoCanceler == null) {
					echoCanceler = AcousticEchoCanceler.create(audioSessionId);
					echoCanceler.setEnabled(true);
					return true;
				}
		}
		return false;
	}

	private AcousticEchoCanceler echoCanceler;

	/**
	 * The canceler is released before the recorder whose session it uses. The track is flushed so
	 * queued audio is dropped before stopping. With false the singleton survives and the getters
	 * rebuild the devices on next use; aecEnabled is left as it was.
	 */
	public void release(boolean destroyInstance) {
        if (aecEnabled && echoCanceler != null) {
            echoCanceler.setEnabled(false);
            echoCanceler.release();
            echoCanceler = null;
        }
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
		if (audioTrack != null) {
			audioTrack.flush();
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
		if (destroyInstance) {
			instance = null;
		}
	}

	public void init(Context context) {
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		settings = ConfigManager.getInstance().getHighestConfig();
		// The native fallback fills three ints in order: audio mode, stream type and mic source.
		if (settings == null) {
			int[] outSettings = new int[3];
			Native.ailiaoSettings(Build.MODEL.getBytes(), Build.MODEL.getBytes().length, outSettings);
			settings = new ConfigItem();
			settings.audioType = outSettings[0];
			settings.streamType = outSettings[1];
			settings.mic = outSettings[2];
		}
		// This raises only the priority of the thread that calls init.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		refreshAecAvailability();
		enableSpeakerphone(0.8f);
		// Drops devices from an earlier session so the getters rebuild them with the settings just
		// loaded.
		release(false);
	}

	/**
	 * An audioType of -1 leaves the current mode unchanged.
	 */
	private void applyAudioMode() {
		if (audioManager != null && settings.audioType != -1)
			audioManager.setMode(settings.audioType);
	}

	public boolean enableSpeakerphone(float volume) {
		if (audioManager == null)
			return false;
		else {
			audioManager.setSpeakerphoneOn(true);
			applyAudioMode();
			return true;
		}

	}

	/**
	 * Uses the first rate in the ascending list with a positive minimum buffer, so normally 8000.
	 * If none qualifies, recordRate keeps its previous value, 0 at first.
	 */
	public void createRecorder(int source) {
		int[] supportedRates = new int[]{8000, 11025, 16000, 22050, 44100};
		for (int rate : supportedRates) {
			int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if (bufferSize > 0) {
				recordRate = rate;
				// Doubling gives headroom: a 640-byte minimum becomes 1280.
				recordBufferSize = bufferSize * 2;
				break;
			}
		}
		// With AEC on, the configured source is replaced by VOICE_COMMUNICATION.
		audioRecord = new AudioRecord(aecEnabled ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : source,
				recordRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				recordBufferSize);
		if (enableEffect(EffectType.EchoCanceler))
			Globals.logInfo(this, "init aec audio effects " + echoCanceler.getEnabled());

	}

	public void createTrack(int streamType) {
		int[] supportedRates = new int[]{8000, 11025, 16000, 22050, 44100};
		for (int rate : supportedRates) {
			int bufferSize = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if (bufferSize > 0) {
				playRate = rate;
				bufferSize = bufferSize * 2;
				// Rounds up to a multiple of 320 bytes, which is 160 16-bit samples. For example,
				// a 1000-byte minimum is doubled to 2000, and ceil(6.25)=7 gives 2240.
				bufferSize = ((int) Math.ceil(bufferSize / 320.0)) * 320;
				playBufferSize = bufferSize;
				break;
			}
		}
		// The track takes the recorder's session id, so the recorder has to exist first.
		if (aecEnabled) {
			if (audioRecord == null)
				createRecorder(settings.mic);
			audioTrack = new AudioTrack(streamType, this.playRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, playBufferSize, AudioTrack.MODE_STREAM, audioRecord.getAudioSessionId());
		} else
			audioTrack = new AudioTrack(streamType, this.playRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, playBufferSize, AudioTrack.MODE_STREAM);
	}

	/**
	 * Changes only devices created afterwards; existing ones keep their source and session.
	 */
	public boolean refreshAecAvailability() {
		aecEnabled = isEchoCancelerSupported();
		return aecEnabled;
	}

	public boolean aecEnabled = false;
}
