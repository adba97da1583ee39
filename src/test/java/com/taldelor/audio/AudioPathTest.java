package com.taldelor.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;

import com.taldelor.service.AiLiaoService;
import com.taldelor.service.PacketWriter;
import com.taldelor.set.ConfigItem;
import com.taldelor.set.ConfigManager;
import com.taldelor.user.UserData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** The audio path's rules: capture, voice decision, encoding, packets, jitter buffer, decoding. */
@RunWith(RobolectricTestRunner.class)
public class AudioPathTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** A voiced sound at rate: 140 Hz with its harmonics, its loudness swelling at 4 Hz. */
	static short[] speech(int rate, int from, int count) {
		// Harmonic amplitudes 1/h sum to about 2.72 for h = 1..8. Times 5000 at the envelope's
		// peak of 1.0 that gives about 13590, within short range, so the cast never wraps.
		short[] pcm = new short[count];
		for (int i = 0; i < count; i++) {
			double t = (double) (from + i) / rate, v = 0;
			for (int h = 1; h <= 8; h++) {
				v += Math.sin(2 * Math.PI * 140 * h * t) / h;
			}
			pcm[i] = (short) (5000 * (0.6 + 0.4 * Math.sin(2 * Math.PI * 4 * t)) * v);
		}
		return pcm;
	}

	@After
	public void tearDown() {
		// Each test starts without a pipeline or audio source left from the one before.
		AudioPipeline.getInstance().release(true);
		ShadowAudioRecord.clearSource();
	}

	/** Records 160 ms of speech through AudioRecorder; returns its packets as the server relays them (session 5). */
	private List<byte[]> record() {
		final List<byte[]> packets = new ArrayList<byte[]>();
		AiLiaoService service = new AiLiaoService() {
			@Override
			public void sendUdpMessage(byte[] buffer, int length) {
				// The relay inserts session byte 5 after the first byte, making each packet one
				// byte longer.
				byte[] relayed = new byte[length + 1];
				relayed[0] = buffer[0];
				relayed[1] = 5;
				System.arraycopy(buffer, 1, relayed, 2, length - 1);
				packets.add(relayed);
			}
		};
		AiLiaoService.m_ec.create();
		AudioPipeline.getInstance().init(context);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int reads;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				// Starting at reads * size keeps the eight reads one continuous waveform.
				System.arraycopy(speech(8000, reads * size, size), 0, buffer, offset, size);
				// Eight reads of 160 samples at 8000 Hz give 1280 samples, 160 ms.
				if (++reads == 8) {
					Thread.currentThread().interrupt(); // the talker stops
				}
				return size;
			}
		});
		new AudioRecorder(service, service.getCodec()).run();
		// Clears the interrupt flag so it cannot end later waits in this thread.
		Thread.interrupted();
		return packets;
	}

	/** Hands the packets to a decoder in the given order, then plays while the stream is alive. */
	private static float[] play(boolean jitterBuffer, List<byte[]> packets, int... order) {
		JitterBufferDecoder decoder = new JitterBufferDecoder(new UserData(), 4, jitterBuffer, 0);
		for (int n : order) {
			byte[] data = packets.get(n);
			assertTrue(decoder.decodePacket(new PacketWriter(data), data, jds -> { }));
		}
		float[] out = new float[0];
		// Stops at 8000 samples, one second, so a stream that never ends cannot loop forever.
		while (out.length < 8000 && decoder.fillOutput(160)) {
			out = Arrays.copyOf(out, out.length + 160);
			System.arraycopy(decoder.getOutputBuffer(), 0, out, out.length - 160, 160);
		}
		return out;
	}

	@Test
	public void recordedSpeechIsPackedAndDecodedBack() {
		List<byte[]> packets = record();
		// four 40 ms frames and the burst's last packet
		assertEquals(5, packets.size());
		PacketWriter first = new PacketWriter(packets.get(0));
		assertEquals(4, first.next() >> 5);
		// 5 is the session byte inserted by the relay.
		assertEquals(5, first.readLong());
		assertEquals(0, first.readLong());
		assertEquals(80, first.readLong());
		PacketWriter last = new PacketWriter(packets.get(4));
		last.next();
		last.readLong();
		assertEquals(16, last.readLong());
		// The last packet carries 16 where the first carries 0, and bit 0x2000 is set over the
		// same 80.
		assertEquals(0x2000 | 80, last.readLong());

		float[] out = play(true, packets, 0, 1, 2, 3, 4);
		short[] in = speech(8000, 0, 1280);
		double best = 0;
		// Lags of up to 319 samples cover decoder delay. Samples 320 to 1119 skip the edges, and
		// the furthest read, 1118 + 319 = 1437, stays below the 1440 samples played.
		for (int lag = 0; lag < 320; lag++) {
			double xy = 0, xx = 0, yy = 0;
			for (int i = 320; i < 1120; i++) {
				xy += in[i] * out[i + lag];
				xx += in[i] * in[i];
				yy += out[i + lag] * out[i + lag];
			}
			best = Math.max(best, xy / Math.sqrt(xx * yy));
		}
		assertTrue("correlation " + best, best > 0.8);
	}

	@Test
	public void jitterBufferPutsPacketsInOrderConcealsLossAndEndsOnLastPacket() {
		List<byte[]> packets = record();
		float[] inOrder = play(true, packets, 0, 1, 2, 3, 4);
		// the last-packet bit ends the stream right after it: no concealment is played past it
		assertEquals(9 * 160, inOrder.length);
		// Out-of-order arrival must yield the very same samples.
		assertArrayEquals(inOrder, play(true, packets, 1, 0, 2, 4, 3), 0f);
		// without the jitter buffer, packets play as they come
		assertArrayEquals(inOrder, play(false, packets, 0, 1, 2, 3, 4), 0f);

		float[] lost = play(true, packets, 0, 1, 3, 4);
		// The first 640 samples come before the missing packet and must not change.
		assertArrayEquals(Arrays.copyOf(inOrder, 640), Arrays.copyOf(lost, 640), 0f);
		// the gap is concealed, then packets 3 and 4 still play
		assertTrue(lost.length > inOrder.length);
		double energy = 0;
		// Samples 640 to 959 are the concealed gap, which must not be silent.
		for (int i = 640; i < 960; i++) {
			energy += lost[i] * lost[i];
		}
		assertTrue(energy > 0);
	}

	@Test
	public void voiceDecisionIsTrueForSpeechAndFalseForSilence() {
		EchoCanceller ec = new EchoCanceller();
		ec.create();
		short[] frame = new short[320];
		int voiced = 0;
		for (int i = 0; i < 20; i++) {
			// Twenty 160-sample halves of silence with a silent far end.
			ec.pushFarEnd(new short[160]);
			voiced += ec.process(new short[160], frame, false) ? 1 : 0;
		}
		assertEquals(0, voiced);
		for (int i = 0; i < 20; i++) {
			ec.pushFarEnd(new short[160]);
			voiced += ec.process(speech(8000, i * 160, 160), frame, false) ? 1 : 0;
		}
		// two voiced 20 ms halves make each 40 ms frame
		assertEquals(10, voiced);
	}

	@Test
	public void pipelineTakesTheHighestProfileElseTheDeviceDefaults() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		ConfigManager.getInstance().init(context);
		// Priority 5 must win over 1.
		ConfigItem low = new ConfigItem(), high = new ConfigItem();
		low.priority = 1;
		low.mic = 1;
		low.audioType = 0;
		low.streamType = 3;
		high.priority = 5;
		high.mic = 7;
		high.audioType = 2;
		high.streamType = 0;
		ConfigManager.getInstance().setConfigs(Arrays.asList(high, low));
		AudioPipeline.getInstance().init(context);
		assertEquals(7, AudioPipeline.getInstance().getAudioRecord().getAudioSource());
		assertEquals(0, AudioPipeline.getInstance().getAudioTrack().getAudioAttributes().getVolumeControlStream());
		assertEquals(2, audioManager.getMode());
		// a second init releases what the first made: the getters make them anew
		AudioPipeline.getInstance().init(context);
		assertEquals(AudioRecord.STATE_INITIALIZED, AudioPipeline.getInstance().getAudioRecord().getState());
		assertEquals(AudioTrack.STATE_INITIALIZED, AudioPipeline.getInstance().getAudioTrack().getState());
		AudioPipeline.getInstance().release(true);

		// Reset first, so MODE_NORMAL below shows that the defaults leave the mode alone.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		// With stored profiles cleared, init has none to pick, and the device defaults apply.
		context.getSharedPreferences("TaldelorVoiceQuality", 0).edit().clear().commit();
		ConfigManager.getInstance().init(context);
		AudioPipeline.getInstance().init(context);
		assertEquals(1, AudioPipeline.getInstance().getAudioRecord().getAudioSource());
		assertEquals(3, AudioPipeline.getInstance().getAudioTrack().getAudioAttributes().getVolumeControlStream());
		assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
	}
}
