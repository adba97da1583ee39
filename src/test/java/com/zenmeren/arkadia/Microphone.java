package com.zenmeren.arkadia;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The device's microphone for the host: the player speaks into it, in real time (a voiced sound of 140 Hz with its
 * harmonics, its loudness swelling at 4 Hz), at the 8 kHz the recorder asks for.
 */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private long samples;

    @Override
    public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
        try {
            // At 8 kHz eight samples last 1 ms, so 320 samples sleep 40 ms and reading keeps real
            // time.
            Thread.sleep(size / 8);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (int i = 0; i < size; i++, samples++) {
            buffer[offset + i] = speech(samples);
        }
        return size;
    }

    static short speech(long sample) {
        double t = sample / 8000.0, v = 0;
        for (int h = 1; h <= 8; h++) {
            v += Math.sin(2 * Math.PI * 140 * h * t) / h;
        }
        // The harmonics' amplitudes sum to at most about 2.72, so the peak stays near 13600,
        // inside a short.
        return (short) (5000 * (0.6 + 0.4 * Math.sin(2 * Math.PI * 4 * t)) * v);
    }
}
