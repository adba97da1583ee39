package com.taldelor.jni;

import org.fusesource.hawtjni.runtime.JniClass;

/**
 * The codec library: Opus encoder and decoder, the Speex resampler and jitter buffer,
 * the echo canceller with its voice decision and the device tables.
 */
@JniClass
public class Native {
	static {
		// Runs once, on the first use of the class; without the library every call here fails at
		// that point.
		System.loadLibrary("ailiao");
	}

	/**
	 * Returns a native handle that must go back to the matching Destroy; nothing frees it
	 * otherwise.
	 */
	public static native long ailiaoEncoderCreate(int sampleRate, int channels, int application);

	public static native int ailiaoEncoderCtl(long encoder, int request, int value);

	public static native int ailiaoEncode(long encoder, short[] pcm, int frameSize, byte[] data, int maxDataBytes);

	public static native void ailiaoEncoderDestroy(long encoder);

	public static native long ailiaoDecoderCreate(int sampleRate, int channels);

	public static native int ailiaoDecodeFloat(long decoder, byte[] data, int len, float[] pcm, int frameSize, int decodeFec);

	public static native void ailiaoDecoderDestroy(long decoder);

	public static native int ailiaoPacketGetFrames(byte[] packet, int len);

	public static native int ailiaoPacketGetSamplesPerFrame(byte[] packet, int sampleRate);

	public static native long ailiao_resampler_init(int channels, int inRate, int outRate, int quality);

	/**
	 * inLen and outLen are one-element arrays: on entry, the samples offered and the room in out;
	 * on return, the samples consumed and written.
	 */
	public static native int ailiao_resampler_process_int(long resampler, int channel, short[] in, int[] inLen, short[] out, int[] outLen);

	public static native void ailiao_resampler_destroy(long resampler);

	public static native long ailiao_buffer_init(int stepSize);

	/**
	 * ptr is an in-out argument whose meaning depends on the request.
	 */
	public static native int ailiao_buffer_ctl(long buffer, int request, int[] ptr);

	public static native void ailiao_buffer_put(long buffer, JitterBufferPacket packet);

	/**
	 * startOffset is a one-element array filled on return.
	 */
	public static native int ailiao_buffer_get(long buffer, JitterBufferPacket packet, int desiredSpan, int[] startOffset);

	public static native int ailiao_buffer_get_pointer_timestamp(long buffer);

	public static native void ailiao_buffer_tick(long buffer);

	public static native int ailiao_buffer_update_delay(long buffer, JitterBufferPacket packet, int[] startOffset);

	public static native void ailiao_buffer_destroy(long buffer);

	/**
	 * One global echo canceller, with no handle: Reset, BufferFarend and Process all act on it, so
	 * it must be created before them.
	 */
	public static native void ailiaoCreate(int sampleRate, int frameSize);

	public static native void ailiaoReset();

	/**
	 * The far end is the audio that was played, so its echo can be removed from the next near-end
	 * frame.
	 */
	public static native void ailiaoBufferFarend(short[] farEnd, int len);

	/** @return 1 when the processed frame holds voice */
	public static native int ailiaoProcess(short[] nearEnd, short[] farEnd, short[] out, int len, int skipEc);

	public static native boolean ailiaoSupportedModels(byte[] model, int len);

	/** Fills {audioType, streamType, mic} for the device model. */
	public static native void ailiaoSettings(byte[] model, int len, int[] settings);
}
