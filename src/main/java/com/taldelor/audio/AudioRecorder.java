/*
 * Captures microphone audio on its own thread, converts it to 8 kHz, passes it through the shared
 * echo canceller, and encodes and sends voiced frames as UDP packets through the service. The
 * constructor picks the first capture rate the device supports, creates the native encoder and
 * resampler, and resets the AecProcessor. run then loops until the thread is interrupted. The
 * canceller is accessed only while holding the lock on AiLiaoService.m_ec. On exit, an end-marked
 * packet is sent, and each packet's size is added to the sent-bytes counter in StatRegistry.
 */
package com.taldelor.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Process;

import com.taldelor.jni.Native;
import com.taldelor.service.AiLiaoService;
import com.taldelor.service.PacketWriter;
import com.taldelor.set.Globals;
import com.taldelor.set.StatRegistry;

import java.util.LinkedList;

public class AudioRecorder implements Runnable {

	private final LinkedList<byte[]> encodedQueue = new LinkedList<byte[]>();
	private final LinkedList<short[]> pcmQueue = new LinkedList<short[]>();

	private final short[] recordBuffer;

	private final long resamplerHandle;
	private final short[] resampleBuffer = new short[160];

	private long encoderHandle;

	private boolean aecEnabled = AudioPipeline.getInstance().aecEnabled;

	private final int bufferCount = 4;

	@SuppressWarnings("unused")
	private int packetCount, targetRate, audioFormat, minBufferSize,
			timestamp, pending, encodedSize;
	private Boolean voiceDetected;

	private byte[] encodeBuffer;

	private short[] encodeInput = new short[320];
	private int codec;
	private AiLiaoService service;
	private static int sampleRate;
	private static int frameSize;

	private AecProcessor aecProcessor;

	public AudioRecorder(AiLiaoService service, int codec) {
		this.service = service;
		this.codec = codec;
		packetCount = 0;
		audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		targetRate = 16000;
		voiceDetected = false;
		aecProcessor = AiLiaoService.m_ec;
		// 16000 * 2 / 400 = 80 bytes; sendPacket appends this whole buffer.
		encodeBuffer = new byte[targetRate * 2 / 400];

		// Tries the rates in order and keeps the first one for which AudioRecord reports a
		// positive minimum buffer. For example, if 8000 is supported, no resampling is needed.
		for (int rate : new int[] { 8000, 16000, 44100, 48000 }) {
			minBufferSize = AudioRecord.getMinBufferSize(rate, audioFormat,
					AudioFormat.CHANNEL_CONFIGURATION_MONO);
			if (minBufferSize > 0) {
				sampleRate = rate;
				break;
			}
		}

		// When no rate succeeded, minBufferSize holds the result for 48000; only a negative value
		// aborts construction.
		if (minBufferSize < 0) {
			throw new RuntimeException("No recording sample rate found");
		}

		// 20 ms of samples: 8000 / 50 = 160, 16000 / 50 = 320, 44100 / 50 = 882.
		frameSize = sampleRate * 1 / 50;

		recordBuffer = new short[frameSize];

		// The encoder is created for 8 kHz mono, which matches the resampler output.
		encoderHandle = Native.ailiaoEncoderCreate(8000, 1, 2048);

		Native.ailiaoEncoderCtl(encoderHandle, 4006, 0);
		Native.ailiaoEncoderCtl(encoderHandle, 4002, targetRate);

		// A resamplerHandle of 0 means capture is already at 8 kHz; run and finalize both test for
		// it.
		if (sampleRate != 8000) {
			// enable resampler
			resamplerHandle = Native.ailiao_resampler_init(1, sampleRate, 8000,
					3);
		} else {
			resamplerHandle = 0;
		}

		// The reset holds the same lock that run takes around process, so the two cannot
		// interleave.
		synchronized (AiLiaoService.m_ec) {
			if (aecProcessor != null) {
				aecProcessor.reset();
			}
		}
	}

	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		pending = 0;
		timestamp = 0;

		try {
			// Returns without recording if the shared AudioRecord is not initialized; the finally
			// block then sends nothing because it makes the same check.
			if (AudioPipeline.getInstance().getAudioRecord().getState() != AudioRecord.STATE_INITIALIZED) {
				return;
			}

			Globals.logInfo(this, "start recording:");
			short[] outBuffer;

			AudioPipeline.getInstance().getAudioRecord().startRecording();

			// Interruption is the normal way out; the two read errors below throw into the catch.
			while (!Thread.interrupted()) {
				int res;

				res = AudioPipeline.getInstance().getAudioRecord().read(recordBuffer, 0, frameSize);
				// Only these two codes abort. Any other result falls through, and the buffer is
				// processed as it stands.
				switch (res) {
				case AudioRecord.ERROR_BAD_VALUE:
					// invalid parameter value
					throw new RuntimeException("" + res);
				case AudioRecord.ERROR_INVALID_OPERATION:
					// AudioRecord failed to initialize
					throw new RuntimeException("" + res);
				default:
				}

				// Advances by 2 for every 20 ms frame read, whether or not a packet is sent.
				timestamp += 2;

				if (resamplerHandle != 0) {
					// One-element arrays let the native call report how many samples it consumed
					// and produced; for example, 320 input samples at 16 kHz give up to 160.
					int[] in = { recordBuffer.length }, out = { resampleBuffer.length };

					Native.ailiao_resampler_process_int(resamplerHandle, 0,
							recordBuffer, in, resampleBuffer, out);
					outBuffer = resampleBuffer;
				} else {
					outBuffer = recordBuffer;
				}

				// If there is no canceller, voiceDetected keeps its initial false and nothing is
				// ever encoded.
				synchronized (AiLiaoService.m_ec) {
					if (aecProcessor != null) {
						voiceDetected = aecProcessor.process(outBuffer,
								encodeInput, aecEnabled);
					}
				}

				// With EchoCanceller, process returns true only once two voiced half frames fill
				// encodeInput with 320 samples, which is 40 ms at 8 kHz.
				if (voiceDetected) {
					encodedSize = Native.ailiaoEncode(encoderHandle,
							encodeInput, 320, encodeBuffer, 1500);

					// A packet is sent only when the encoder reports a positive size.
					if (encodedSize > 0) {
						sendPacket(false);
					}
				}
			}
		} catch (Throwable t) {
			Globals.logError(this, "Recording error: " + t.toString());
		} finally {
			// Runs after interruption and after errors alike, as long as the recorder is still
			// initialized.
			if (AudioPipeline.getInstance().getAudioRecord() != null
					&& AudioPipeline.getInstance().getAudioRecord().getState() == AudioRecord.STATE_INITIALIZED) {
				AudioPipeline.getInstance().getAudioRecord().stop();
				// Adding 4 makes the value written in sendPacket, timestamp - 4, equal to the last
				// frame's counter.
				timestamp += 4;
				sendPacket(true);
			}
		}
	}

	private void sendPacket(boolean isEnd) {
		int old = pending;
		pending = 0;

		byte[] packet = new byte[1024];

		PacketWriter pk = new PacketWriter(packet);

		// The first byte carries the service codec from bit 5 up, with the low bits left 0.
		packet[0] = (byte) ((0 | (service.getCodec() << 5)) & 0xff);

		pk.rewind();

		pk.skipHeader();
		++packetCount;
		// Writes the counter minus 4; for example, the first frame, with timestamp 2, writes -2.
		pk.writeLong(timestamp - 4);

		byte[] data = encodeBuffer;

		long sampleSize = 0;

		if (isEnd) {
			// marks the last frame of a talk burst
			sampleSize |= 0x2000L;
		}

		// The low bits hold the data length, here 80, so an end packet carries 0x2000 | 80 =
		// 0x2050.
		sampleSize |= data.length;
		pk.writeLong(sampleSize);

		pk.append(data);

		service.sendUdpMessage(packet, pk.size());

		// The packet size is added only when startTalking has set a value; if the value is null, 0
		// is stored instead.
		Object value = StatRegistry.forKey("monitor.single_voice_data_send").getValue();

		long trafficSendByes = 0L;
		if (value == null) {
			trafficSendByes = 0L;
		} else {
			trafficSendByes = (Long) (value) + pk.size();
		}

		StatRegistry.forKey("monitor.single_voice_data_send").setValue(
				Long.valueOf(trafficSendByes));
	}

	@Override
	protected final void finalize() {
		if (resamplerHandle != 0)
			Native.ailiao_resampler_destroy(resamplerHandle);
		Native.ailiaoEncoderDestroy(encoderHandle);
	}
}
