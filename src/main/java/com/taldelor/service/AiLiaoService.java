package com.taldelor.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.taldelor.api.voichannel.MemberType;
import com.taldelor.api.voichannel.TalkMode;
import com.taldelor.audio.AudioPipeline;
import com.taldelor.audio.AudioRecorder;
import com.taldelor.audio.EchoCanceller;
import com.taldelor.audio.JitterBufferDecoder;
import com.taldelor.c.ChannelData;
import com.taldelor.jni.Native;
import com.taldelor.service.VoiceModel.ChannelInfo2;
import com.taldelor.service.VoiceModel.LoginFailedReason;
import com.taldelor.service.VoiceModel.PermissionDeniedType;
import com.taldelor.service.VoiceModel.SdkErrorMsg;
import com.taldelor.service.VoiceModel.SdkMessageType;
import com.taldelor.service.VoiceModel.UserInfo;
import com.taldelor.set.Globals;
import com.taldelor.set.ServerConfig;
import com.taldelor.user.UserData;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The voice service: the connection to the voice server, recording while the user talks, the playback of the
 * others, and what happens reported to the observers on the main thread.
 * Control messages go over TLS framed as Mumble's (type, length) with a JSON body; voice goes over UDP in Mumble's
 * packet format, the server adding the talker's session.
 */
public class AiLiaoService extends Service {
	/** Mumble's UDP type of Opus packets */
	public static final int CODEC_OPUS = 4;
	/** Mumble's UDP ping, which here tells the server the session of the voice socket */
	static final int UDP_PING = 1;

	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_SYNCHRONIZING = 2;
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_CONNECT_FAILED = 4;

	/** control messages: Mumble's numbers, ours from 100 */
	static final int MSG_AUTHENTICATE = 2;
	static final int MSG_REJECT = 4;
	static final int MSG_SERVER_SYNC = 5;
	static final int MSG_CHANNEL_REMOVE = 6;
	static final int MSG_USER_REMOVE = 8;
	static final int MSG_USER_STATE = 9;
	static final int MSG_PERMISSION_DENIED = 12;
	static final int MSG_MEMBER_TYPES = 100;
	static final int MSG_TALK_MODE = 101;

	/** the server's root channel: in no room */
	static final int ROOT_CHANNEL = 1;

	/** 20 ms at 8 kHz */
	private static final int FRAME = 160;

	/**
	 * Static, so it is shared by every instance of the service; it is created again in each
	 * onCreate.
	 */
	public static final EchoCanceller m_ec = new EchoCanceller();

	/**
	 * Recording starts only while this is set.
	 */
	public final AtomicBoolean bCanSpeak = new AtomicBoolean();

	public class LocalBinder extends Binder {
		public AiLiaoService getService() {
			return AiLiaoService.this;
		}
	}

	private interface Notice {
		void to(VoiceListener listener);
	}

	private final List<VoiceListener> observers = new CopyOnWriteArrayList<VoiceListener>();
	private final ServiceStatus status = new ServiceStatus() {
	};
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	/** the own user and the members of the room, by session */
	private final Map<Integer, UserData> users = new ConcurrentHashMap<Integer, UserData>();
	/**
	 * Guarded by its own monitor, which is also what the player waits on while no one talks.
	 */
	private final Map<UserData, JitterBufferDecoder> talkers = new HashMap<UserData, JitterBufferDecoder>();
	/**
	 * Wakes the player when a decoder has audio, ending its wait on an empty map.
	 */
	private final JitterBufferDecoder.PacketReadyListener packetReady = new JitterBufferDecoder.PacketReadyListener() {
		@Override
		public void onPacketReady(JitterBufferDecoder jds) {
			synchronized (talkers) {
				talkers.notifyAll();
			}
		}
	};

	private volatile int state = STATE_DISCONNECTED;
	private volatile Connection connection;
	private volatile UserData self;
	/**
	 * ROOT_CHANNEL means the own user is in no room.
	 */
	private volatile int channel = ROOT_CHANNEL;
	private Thread recorder;
	private Thread player;

	@Override
	public void onCreate() {
		super.onCreate();
		m_ec.create();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "client.action.CONNECT".equals(intent.getAction())) {
			// A new CONNECT replaces the old connection; the old connection's thread then sees it
			// is no longer current and reports nothing.
			disconnect();
			state = STATE_CONNECTING;
			connection = new Connection(intent);
			connection.start();
		}
		// Not restarted after the system kills it; a new connection needs a new CONNECT.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		disconnect();
		sender.shutdown();
		super.onDestroy();
	}

	public void registerObserver(VoiceListener observer) {
		observers.add(observer);
	}

	public void unregisterObserver(VoiceListener observer) {
		observers.remove(observer);
	}

	public int getConnectionState() {
		return state;
	}

	public int getCodec() {
		return CODEC_OPUS;
	}

	/**
	 * Dropped while no UDP socket exists; the packet carries no address because the socket is
	 * connected to the server.
	 */
	public void sendUdpMessage(byte[] buffer, int length) {
		Connection c = connection;
		try {
			if (c != null && c.udp != null) {
				c.udp.send(new DatagramPacket(buffer, length));
			}
		} catch (Exception e) {
			Globals.logWarn(this, "voice not sent: " + e);
		}
	}

	/** Reports the own user talking; the recording starts when the session asks for it. */
	public void startTalking() {
		UserData me = self;
		if (me != null) {
			me.talkState = 1;
			userEvent(SdkMessageType.ALSDKMsgUserTalkStateChange, me, null);
		}
	}

	public void stopTalking() {
		UserData me = self;
		if (me != null) {
			me.talkState = 0;
			userEvent(SdkMessageType.ALSDKMsgUserTalkStateChange, me, null);
		}
	}

	public synchronized void setRecording(boolean recording) {
		// Starts only when it may speak and is in a room, and never twice.
		if (recording && recorder == null && bCanSpeak.get() && channel != ROOT_CHANNEL) {
			recorder = new Thread(new AudioRecorder(this, getCodec()), "record");
			recorder.start();
		} else if (!recording && recorder != null) {
			// Waits for the recording thread to stop, up to 2 s.
			stop(recorder);
			recorder = null;
		}
	}

	public void joinChannel(int channelId, String password) {
		send(MSG_USER_STATE, object("channel_id", channelId, "password", password));
	}

	public void kickMember(String name) {
		send(MSG_USER_REMOVE, object("name", name));
	}

	public void changeUserType(String name, int memberType) {
		send(MSG_MEMBER_TYPES, object("name", name, "type", memberType));
	}

	public void changeTalkMode(int talkMode) {
		send(MSG_TALK_MODE, object("mode", talkMode));
	}

	public void makeMemberMute(String name) {
		send(MSG_USER_STATE, object("name", name, "mute", true));
	}

	public void makeMemberUnMute(String name) {
		send(MSG_USER_STATE, object("name", name, "mute", false));
	}

	public void makeMemberDeaf(String name) {
		send(MSG_USER_STATE, object("name", name, "deaf", true));
	}

	public void makeMemberUnDeaf(String name) {
		send(MSG_USER_STATE, object("name", name, "deaf", false));
	}

	public void makeMemberMuteAndDeaf(String name) {
		send(MSG_USER_STATE, object("name", name, "mute", true, "deaf", true));
	}

	public void makeMemberUnMuteAndDeaf(String name) {
		send(MSG_USER_STATE, object("name", name, "mute", false, "deaf", false));
	}

	public void selfMute() {
		send(MSG_USER_STATE, object("self_mute", true));
	}

	public void selfUnMute() {
		send(MSG_USER_STATE, object("self_mute", false));
	}

	public void selfDeaf() {
		send(MSG_USER_STATE, object("self_deaf", true));
	}

	public void selfUnDeaf() {
		send(MSG_USER_STATE, object("self_deaf", false));
	}

	public void selfMuteAndDeaf() {
		send(MSG_USER_STATE, object("self_mute", true, "self_deaf", true));
	}

	public void selfUnMuteAndDeaf() {
		send(MSG_USER_STATE, object("self_mute", false, "self_deaf", false));
	}

	/** Logs out: the connection ends and is reported ended, as the session expects after its logout. */
	public void doConnectionDisconnect() {
		disconnect();
		error(SdkErrorMsg.ALSDKErrorMsgConnection, null);
	}

	private void disconnect() {
		// Cleared before closing, so the closing connection's own thread sees it is no longer
		// current and does not stop the audio or report a second time.
		Connection c = connection;
		connection = null;
		if (c != null) {
			c.close();
			stopAudio();
		}
		state = STATE_DISCONNECTED;
	}

	private void stopAudio() {
		setRecording(false);
		synchronized (this) {
			if (player != null) {
				stop(player);
				player = null;
			}
		}
		synchronized (talkers) {
			talkers.clear();
		}
		users.clear();
		self = null;
		channel = ROOT_CHANNEL;
		AudioPipeline.getInstance().release(true);
	}

	/**
	 * Interrupts the thread and waits up to 2 s; an interrupt of the waiting thread is kept set
	 * for its caller.
	 */
	private static void stop(Thread thread) {
		thread.interrupt();
		try {
			thread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Takes key-value pairs: an odd count throws, and putOpt skips a null value, so an absent
	 * password or name is left out of the message.
	 */
	private static JSONObject object(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			// keys are never null
		}
		return json;
	}

	/**
	 * One sender thread keeps messages in call order and off the caller's thread; each goes to the
	 * connection current at the call and is dropped when there is none.
	 */
	private void send(final int type, final JSONObject message) {
		final Connection c = connection;
		if (c == null) {
			return;
		}
		sender.execute(new Runnable() {
			@Override
			public void run() {
				c.write(type, message);
			}
		});
	}

	private void broadcast(final Notice notice) {
		// Observers are called on the main thread, in the order the events were raised.
		handler.post(status.new ObserverBroadcast() {
			@Override
			protected Iterable<VoiceListener> getObservers() {
				return observers;
			}

			@Override
			protected void notifyObserver(VoiceListener listener) {
				notice.to(listener);
			}

			@Override
			protected void onBroadcastStart() {
			}
		});
	}

	private static UserInfo info(UserData user) {
		UserInfo info = new UserInfo();
		info.copyFrom(user);
		return info;
	}

	private static ChannelInfo2 channelInfo(int id) {
		ChannelData data = new ChannelData();
		data.id = id;
		ChannelInfo2 info = new ChannelInfo2();
		info.copyFrom(data);
		return info;
	}

	private void userEvent(final SdkMessageType type, UserData user, UserData actor) {
		final UserInfo info = info(user);
		final UserInfo by = actor == null ? null : info(actor);
		broadcast(new Notice() {
			@Override
			public void to(VoiceListener listener) {
				listener.onUserEvent(type, info, by);
			}
		});
	}

	private void channelEvent(final SdkMessageType type, int channelId, UserData user) {
		final ChannelInfo2 chl = channelInfo(channelId);
		final UserInfo info = user == null ? null : info(user);
		broadcast(new Notice() {
			@Override
			public void to(VoiceListener listener) {
				listener.onChannelEvent(type, chl, info);
			}
		});
	}

	private void message(final SdkMessageType type, final Object info, final boolean ofChannel) {
		broadcast(new Notice() {
			@Override
			public void to(VoiceListener listener) {
				if (ofChannel) {
					listener.onChannelMessage(type, info);
				} else {
					listener.onMessage(type, info);
				}
			}
		});
	}

	private void error(final SdkErrorMsg type, final Object detail) {
		broadcast(new Notice() {
			@Override
			public void to(VoiceListener listener) {
				listener.onError(type, detail);
			}
		});
	}

	/** What a control message from the server means for the own user and the room. */
	private void onControl(Connection c, int type, JSONObject m) throws JSONException {
		switch (type) {
		case MSG_REJECT:
			// Set so that the end of the connection skips the general connection error.
			c.rejected = true;
			// A reason beyond the enum throws, which ends the connection.
			error(SdkErrorMsg.ALSDKErrorMsgLoginRejected, LoginFailedReason.values()[m.getInt("type")]);
			break;
		case MSG_SERVER_SYNC:
			UserData me = new UserData();
			me.id = m.getInt("session");
			me.name = c.username;
			users.put(me.id, me);
			self = me;
			// The ping: a header byte with the type in its top 3 bits, then the session as a
			// variable-length integer. Example: session 5 gives 0x20 0x05, 2 bytes.
			byte[] ping = new byte[16];
			PacketWriter pds = new PacketWriter(ping);
			ping[0] = (byte) (UDP_PING << 5);
			pds.rewind();
			pds.skipHeader();
			pds.writeLong(me.id);
			sendUdpMessage(ping, pds.size());
			// Connected only after the session is known and the voice socket has announced it.
			state = STATE_CONNECTED;
			message(SdkMessageType.ALSDKMsgConnected, null, false);
			message(SdkMessageType.ALSDKMsgLoginSucceed, null, false);
			break;
		case MSG_USER_STATE:
			onUserState(m);
			break;
		case MSG_USER_REMOVE:
			UserData user = users.get(m.getInt("session"));
			if (user != null) {
				// The own user stays in the map; only the room is left.
				if (user == self) {
					leaveRoom();
				} else {
					users.remove(user.id);
				}
				// The actor is looked up by name and is null when no known user has it.
				userEvent(m.optBoolean("kicked") ? SdkMessageType.ALSDKMsgUserKickedByAdmin
						: SdkMessageType.ALSDKMsgUserOffline, user, user(m.optString("actor")));
			}
			break;
		case MSG_CHANNEL_REMOVE:
			channelEvent(SdkMessageType.ALSDKMsgChannelRemoved, m.getInt("channel_id"), null);
			break;
		case MSG_PERMISSION_DENIED:
			error(SdkErrorMsg.ALSDKErrorMsgChannelPermissionDenied, PermissionDeniedType.values()[m.getInt("type")]);
			break;
		case MSG_MEMBER_TYPES:
			Map<String, MemberType> types = new HashMap<String, MemberType>();
			JSONObject t = m.getJSONObject("types");
			for (Iterator<String> names = t.keys(); names.hasNext();) {
				String name = names.next();
				types.put(name, MemberType.values()[t.getInt(name)]);
			}
			message(SdkMessageType.ALSDKMsgChannelGetMembersType, types, true);
			break;
		case MSG_TALK_MODE:
			message(SdkMessageType.ALSDKMsgChannelTalkingModeState, TalkMode.values()[m.getInt("mode")], true);
			break;
		default:
			break;
		}
	}

	/**
	 * A linear search by name that returns the first match.
	 */
	private UserData user(String name) {
		for (UserData user : users.values()) {
			if (user.name.equals(name)) {
				return user;
			}
		}
		return null;
	}

	/** A user's channel and flags: the own user joins or leaves the room, members come and go, flags change. */
	private void onUserState(JSONObject m) throws JSONException {
		UserData me = self;
		int session = m.getInt("session");
		int to = m.getInt("channel_id");
		UserData user = users.get(session);
		UserData actor = user(m.optString("actor"));
		if (user == null) {
			if (to == ROOT_CHANNEL || to != channel) {
				return;
			}
			user = new UserData();
			user.id = session;
			user.name = m.getString("name");
			copyFlags(user, m);
			users.put(session, user);
			channelEvent(SdkMessageType.ALSDKMsgJoinedChannelUserState, to, user);
			return;
		}
		// The own user moved: to the root, which is leaving the room, or into a room.
		if (user == me && to != channel) {
			if (to == ROOT_CHANNEL) {
				int from = channel;
				leaveRoom();
				channelEvent(SdkMessageType.ALSDKMsgExitChannelSucceed, from, me);
			} else {
				channel = to;
				channelEvent(SdkMessageType.ALSDKMsgJoinChannelSucceed, to, me);
			}
		} else if (user != me && to != channel) {
			users.remove(session);
			channelEvent(SdkMessageType.ALSDKMsgExitChannelSucceed, channel, user);
			return;
		}
		// Kept from before the copy so that only changes are reported.
		boolean muted = user.muted;
		boolean selfMuted = user.selfMuted;
		copyFlags(user, m);
		if (muted != user.muted) {
			userEvent(user.muted ? SdkMessageType.ALSDKMsgUserMutedByAdmin : SdkMessageType.ALSDKMsgUserUnMutedByAdmin,
					user, actor);
		}
		if (selfMuted != user.selfMuted) {
			userEvent(user.selfMuted ? SdkMessageType.ALSDKMsgUserSelfMutedOrDeafened
					: SdkMessageType.ALSDKMsgUserRemovedSelfMuteOrDeafen, user, null);
		}
	}

	/**
	 * A missing key reads false, so every state message must carry all four flags or they are
	 * reset.
	 */
	private static void copyFlags(UserData user, JSONObject m) {
		user.muted = m.optBoolean("mute");
		user.deafened = m.optBoolean("deaf");
		user.selfMuted = m.optBoolean("self_mute");
		user.selfDeafened = m.optBoolean("self_deaf");
	}

	/** The own user is out of the room: the others are forgotten, recording stops. */
	private void leaveRoom() {
		channel = ROOT_CHANNEL;
		setRecording(false);
		// Removing while iterating is allowed on a ConcurrentHashMap.
		for (UserData user : users.values()) {
			if (user != self) {
				users.remove(user.id);
			}
		}
	}

	/** A voice datagram of a member: to the member's decoder, made when a talk burst starts. */
	private void onVoice(byte[] data) {
		// Skips the header byte; the server has put the talker's session next.
		PacketWriter pds = new PacketWriter(data);
		pds.next();
		UserData user = users.get((int) pds.readLong());
		UserData me = self;
		// Drops the own voice, unknown sessions, and all voice while the own user is deafened.
		if (user == null || user == me || me == null || me.selfDeafened || me.deafened) {
			return;
		}
		synchronized (talkers) {
			JitterBufferDecoder decoder = talkers.get(user);
			if (decoder == null) {
				// The FEC setting is read once, for each new talk burst.
				decoder = new JitterBufferDecoder(user, getCodec(), true,
						new ServerConfig(this).isFecEnabled() ? 1 : 0);
				// A burst counts as started only if its first packet decodes; otherwise no decoder
				// is kept.
				if (decoder.decodePacket(new PacketWriter(data), data, packetReady)) {
					talkers.put(user, decoder);
					user.talkState = 1;
					userEvent(SdkMessageType.ALSDKMsgUserTalkStateChange, user, null);
				}
			} else {
				decoder.decodePacket(new PacketWriter(data), data, packetReady);
			}
		}
	}

	/**
	 * Plays the talkers' mix, 20 ms a round, into the audio track at its rate, and hands each played frame to the
	 * echo canceller; a talker whose stream ended is reported as stopped.
	 */
	private final Runnable mixer = new Runnable() {
		@Override
		public void run() {
			AudioTrack track = AudioPipeline.getInstance().getAudioTrack();
			// The player mixes at 8 kHz and resamples only when the track runs at another rate.
			int rate = track.getSampleRate();
			long resampler = rate == 8000 ? 0 : Native.ailiao_resampler_init(1, 8000, rate, 3);
			short[] frame = new short[FRAME];
			// 20 ms at the track's rate. Example: at 48000 Hz, 960 samples and 1920 bytes.
			short[] played = new short[rate / 50];
			byte[] bytes = new byte[played.length * 2];
			long next = System.nanoTime();
			track.play();
			try {
				while (!Thread.interrupted()) {
					float[] mix = new float[FRAME];
					synchronized (talkers) {
						while (talkers.isEmpty()) {
							talkers.wait();
							// After an idle wait the clock restarts, so no catch-up burst of
							// frames is written.
							next = System.nanoTime();
						}
						for (Iterator<Map.Entry<UserData, JitterBufferDecoder>> it = talkers.entrySet().iterator(); it.hasNext();) {
							Map.Entry<UserData, JitterBufferDecoder> talker = it.next();
							if (talker.getValue().fillOutput(FRAME)) {
								float[] out = talker.getValue().getOutputBuffer();
								for (int i = 0; i < FRAME; i++) {
									mix[i] += out[i];
								}
							} else {
								// A talker whose decoder has no more output ends its burst and is
								// reported as passive.
								it.remove();
								talker.getKey().talkState = 0;
								userEvent(SdkMessageType.ALSDKMsgUserTalkStateChange, talker.getKey(), null);
							}
						}
					}
					for (int i = 0; i < FRAME; i++) {
						// The float mix is scaled to 16 bits and clipped. Example: two talkers at
						// 0.75 and 0.5 sum to 1.25, or 40960, which is clipped to 32767.
						frame[i] = (short) Math.max(-32768, Math.min(32767, mix[i] * 32768));
					}
					// The far end is given at 8 kHz, before resampling, at the rate the echo
					// canceller was created with.
					m_ec.pushFarEnd(frame);
					int n = FRAME;
					short[] out = frame;
					if (resampler != 0) {
						int[] inLen = {FRAME}, outLen = {played.length};
						Native.ailiao_resampler_process_int(resampler, 0, frame, inLen, played, outLen);
						n = outLen[0];
						out = played;
					}
					for (int i = 0; i < n; i++) {
						// 16-bit little-endian PCM for the track.
						bytes[2 * i] = (byte) out[i];
						bytes[2 * i + 1] = (byte) (out[i] >> 8);
					}
					track.write(bytes, 0, n * 2);
					// Paced on an absolute clock, so lateness does not add up; when behind, the
					// next frame follows without sleeping.
					next += 20000000L;
					long wait = next - System.nanoTime();
					if (wait > 0) {
						Thread.sleep(wait / 1000000, (int) (wait % 1000000));
					}
				}
			} catch (InterruptedException e) {
				// stopped
			} finally {
				if (resampler != 0) {
					Native.ailiao_resampler_destroy(resampler);
				}
			}
		}
	};

	/** One connection to the voice server: its TCP reader runs here, its UDP reader beside it. */
	private class Connection extends Thread {
		final String username;
		private final String password;
		private final String host;
		private final int port;
		private final int udpPort;
		private final int channelId;
		private final String channelPassword;
		private Socket socket;
		volatile DatagramSocket udp;
		private DataOutputStream out;
		private volatile boolean closed;
		volatile boolean rejected;

		Connection(Intent intent) {
			super("voice-connection");
			username = intent.getStringExtra("client.extra.USERNAME");
			password = intent.getStringExtra("client.extra.PASSWORD");
			host = intent.getStringExtra("client.extra.HOST");
			port = intent.getIntExtra("client.extra.PORT", 0);
			udpPort = intent.getIntExtra("client.extra.UDP_PORT", 0);
			channelId = intent.getIntExtra("clien.extra.CHANNEL_ID", ROOT_CHANNEL);
			channelPassword = intent.getStringExtra("clien.extra.CHANNEL_PASSWORD");
		}

		@Override
		public void run() {
			// Must come before the player starts, because the player takes its track from the
			// pipeline.
			AudioPipeline.getInstance().init(AiLiaoService.this);
			synchronized (AiLiaoService.this) {
				player = new Thread(mixer, "play");
				player.start();
			}
			boolean connected = false;
			try {
				SSLSocket tls = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
				SSLParameters checks = tls.getSSLParameters();
				// Checks the certificate against the host name, the same check as HTTPS.
				checks.setEndpointIdentificationAlgorithm("HTTPS");
				tls.setSSLParameters(checks);
				socket = tls;
				// A 10 s connect timeout; the TLS handshake happens on the first read or write.
				socket.connect(new InetSocketAddress(host, port), 10000);
				udp = new DatagramSocket();
				// Connected, so sends need no address and only the server's datagrams are
				// received.
				udp.connect(new InetSocketAddress(host, udpPort));
				out = new DataOutputStream(socket.getOutputStream());
				// A failure before this point counts as a failed connect rather than a disconnect.
				connected = true;
				state = STATE_SYNCHRONIZING;
				// The voice reader starts before the login, so it is already listening when the
				// server's sync triggers the ping.
				new Thread("voice-receive") {
					@Override
					public void run() {
						receiveVoice();
					}
				}.start();
				write(MSG_AUTHENTICATE, object("username", username, "password", password, "channel_id", channelId,
						"token", channelPassword));
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					// Each frame is a 2-byte type, a 4-byte big-endian length and a UTF-8 JSON
					// body; a negative length throws and ends the connection.
					int type = in.readUnsignedShort();
					byte[] body = new byte[in.readInt()];
					in.readFully(body);
					onControl(this, type, new JSONObject(new String(body, "UTF-8")));
				}
			} catch (Exception e) {
				Globals.logInfo(AiLiaoService.this, "connection ends: " + e);
			}
			close();
			// Only the current connection reports; one that was replaced or closed by disconnect
			// stays silent.
			if (connection == this) {
				connection = null;
				state = connected ? STATE_DISCONNECTED : STATE_CONNECT_FAILED;
				stopAudio();
				if (!rejected) {
					error(SdkErrorMsg.ALSDKErrorMsgConnection, null);
				}
			}
		}

		private void receiveVoice() {
			byte[] buffer = new byte[1024];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				while (!closed) {
					udp.receive(packet);
					// Copied, because the next receive overwrites the buffer.
					onVoice(Arrays.copyOf(buffer, packet.getLength()));
				}
			} catch (Exception e) {
				// the connection closed
			}
		}

		/**
		 * Synchronized, so that the login written here and messages from the sender thread never
		 * interleave their frames.
		 */
		synchronized void write(int type, JSONObject message) {
			try {
				byte[] body = message.toString().getBytes("UTF-8");
				out.writeShort(type);
				out.writeInt(body.length);
				out.write(body);
				out.flush();
			} catch (Exception e) {
				Globals.logWarn(AiLiaoService.this, "not sent: " + e);
			}
		}

		/**
		 * Closing the sockets makes the blocked readers throw, which ends both reader threads.
		 */
		void close() {
			closed = true;
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
				// closed anyway
			}
			if (udp != null) {
				udp.close();
			}
		}
	}
}
