/*
 * Wraps a native echo canceller with voice detection at 8 kHz, assembling two voiced 160-sample
 * half frames into one 320-sample output frame. create or reset allocates the buffers and clears
 * any partial frame before processing. pushFarEnd feeds playback audio to the native side unless
 * the last process call flagged hardware echo cancellation.
 */
package com.taldelor.audio;

import com.taldelor.jni.Native;

import java.util.LinkedList;

public class EchoCanceller implements AecProcessor {

	private final Object lock = new Object();

	private int filledHalves;
	private short[] frameBuffer;
	private short[] farEndFrame;
	private int useHardwareAec;

	protected LinkedList<short[]> queue = new LinkedList<short[]>();

	public void create() {

		filledHalves = 0;
		frameBuffer = new short[320];

		farEndFrame = new short[160];
		Native.ailiaoCreate(8000, 160);
		Native.ailiaoReset();
	}

	@Override
	public void reset() {
		filledHalves = 0;
		frameBuffer = new short[320];

		farEndFrame = new short[160];
		Native.ailiaoReset();
	}

	@Override
	public void pushFarEnd(short[] farend) {
		if (useHardwareAec == 0) {
			// Buffers the previously copied frame before copying the new one, so the native side
			// receives far-end audio one call late.
			Native.ailiaoBufferFarend(farEndFrame, farEndFrame.length);
			if (farend.length > 0)
				System.arraycopy(farend, 0, farEndFrame, 0, farend.length);
		}
	}

	/**
	 * Returns true only when a second voiced half frame completes the output, and drops unvoiced
	 * halves. For example, voiced, silent, voiced yields one frame on the third call. process
	 * always passes a null farend.
	 */
	public Boolean processFrame(short[] nearend, short[] out, short[] farend,
			int isSkipEc) {

		Boolean isDone = false;

		short[] halfFrameBuf = new short[160];

		int vad = Native.ailiaoProcess(nearend, farend, halfFrameBuf,
				halfFrameBuf.length, isSkipEc);

		// only voiced half frames are collected
		if (vad == 1) {
			System.arraycopy(halfFrameBuf, 0, frameBuffer, filledHalves * 160,
					halfFrameBuf.length);

			filledHalves++;
		}

		if (filledHalves == 2) {
			filledHalves = 0;
			System.arraycopy(frameBuffer, 0, out, 0, 320);
			isDone = true;
		}

		return isDone;
	}

	@Override
	public void clear() {
		synchronized (lock) {
			queue.clear();
		}
	}

	@Override
	public Boolean process(short[] nearend, short[] out, boolean isHardwareAec) {
		useHardwareAec = 0;

		if (isHardwareAec) {
			useHardwareAec = 1;
		}
		return processFrame(nearend, out, null, useHardwareAec);

	}

}
