/*
 * Exposes the voice channel features through a lazily created singleton that forwards most calls
 * to one ChannelSession. Server address and login info go into ServerConfig statics and the
 * SessionManager singleton, and channel details are requested straight from WebService.
 * joinChannel turns a channel string into SdkSettings before the session joins. startTalking and
 * stopTalking start and stop a per-burst sent-bytes counter in StatRegistry, which
 * getCurrentVoiceTrafficSend reads.
 */
package com.taldelor.api.voichannel;

import android.content.Context;
import android.util.Base64;

import com.taldelor.service.ChannelSession;
import com.taldelor.service.SdkSettings;
import com.taldelor.service.SessionManager;
import com.taldelor.service.detail.WebService;
import com.taldelor.set.ServerConfig;
import com.taldelor.set.StatRegistry;

import org.json.JSONObject;

public class VoiChannelAPI {

	private static VoiChannelAPI instance;

	private ChannelSession channelService;

	private VoiChannelAPI() {
		channelService = new ChannelSession();
	}

	/**
	 * Creates the instance, and with it the ChannelSession, on the first call; later calls return
	 * the same object.
	 */
	public static VoiChannelAPI getInstance() {
		if (instance == null) {
			instance = new VoiChannelAPI();
		}
		return instance;
	}

	public void init(Context context, String appKey) {
		channelService.init(context, appKey);
	}

	/**
	 * Writes static ServerConfig fields, so the values apply to anything that reads them later,
	 * not just this instance.
	 */
	public void setHostAndPort(String addr, int httpPort, int httpsPort) {
		ServerConfig.host = addr;
		ServerConfig.port = httpPort;
		ServerConfig.securePort = httpsPort;
	}

	public void setLoginInfo(LoginInfo loginInfo) {
		SessionManager.getInstance().setLoginInfo(loginInfo);
	}

	// 请求昵称
	public void requestUserNickname(String[] userIds) {
		channelService.requestUserNickname(userIds);
	}

	public void exit() {
		channelService.logout();
	}

	@Deprecated
	public void joinChannel(String channel) {
		joinChannel(channel, null);
	}

	@Deprecated
	public void joinChannel(String channel, String channelPwd) {
		ChannelInfo channelInfo = new ChannelInfo(channel, channelPwd);
		joinChannel(channelInfo);
	}

	/**
	 * A null channelInfo is ignored and no callback is made. A numeric channel string becomes the
	 * room id directly: "1024" gives roomId 1024 and leaves host and ports as constructed.
	 */
	public void joinChannel(ChannelInfo channelInfo) {
		if (channelInfo != null) {
			String channel = channelInfo.getChannel();
			SdkSettings sdkSettings = new SdkSettings();
			try {
				sdkSettings.roomId = Integer.parseInt(channel);
			} catch (NumberFormatException e) {
				try {
					// non-numeric channels are Base64-encoded JSON with the room id and an optional server address
					String data = new String(Base64.decode(channel
							.getBytes("utf-8"), Base64.DEFAULT), "utf-8");
					JSONObject json = new JSONObject(data);
					sdkSettings.roomId = json.getInt("roomId");
					// The server address is overridden only when ip, port and udpPort are all
					// present.
					if (json.has("ip") && json.has("port")
							&& json.has("udpPort")) {
						sdkSettings.host = json.getString("ip");
						sdkSettings.port = json.getInt("port");
						sdkSettings.udpPort = json.getInt("udpPort");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					channelService.dispatchMessage(999, ErrorType.ErrorUnknown);
					return;
				}
			}
			// Applies to numeric and encoded channels alike, and may be null because the
			// one-argument overload passes null.
			sdkSettings.password = channelInfo.getPassword();
			channelService.joinChannel(sdkSettings);
		}
	}

	public void exitChannel() {
		channelService.exitChannel();
	}

	public void kickMember(String userId) {
		channelService.kickMember(userId);
	}

	public void startTalking() {
		// 开始说话重置单次语音流量值
		StatRegistry.forKey("monitor.single_voice_data_send").start(0L);

		channelService.requestSpeaking();
	}

	public void stopTalking() {
		channelService.stopSpeaking();
		StatRegistry.forKey("monitor.single_voice_data_send").stop();
	}

	/**
	 * Returns the bytes sent since the last startTalking, or 0 while the counter holds no value.
	 * The stored value must be a Long, or the cast throws.
	 */
	public long getCurrentVoiceTrafficSend() {
		Object value = StatRegistry.forKey("monitor.single_voice_data_send").getValue();

		long trafficSendByes = 0L;
		if (value == null) {
			trafficSendByes = 0L;
		} else {
			trafficSendByes = (Long) (value);
		}
		return trafficSendByes;
	}

	// 解除禁音
	public void unsilence(String userId) {
		channelService.unmuteMember(userId);
	}

	// 禁音
	public void silence(String userId) {
		channelService.muteMember(userId);
	}

	// 闭麦
	public void mute() {
		channelService.muteSelf();
	}

	// 解除闭麦
	public void restore() {
		channelService.unmuteSelf();
	}

	// 授权管理员
	public void elevate(String userId) {
		channelService.elevateAdmin(userId);
	}

	// 撤销管理员
	public void demote(String userId) {
		channelService.cancelAdmin(userId);
	}

	// 频道模式
	public void setChannelTalkMode(TalkMode talkMode) {
		channelService.setTalkMode(talkMode);
	}

	// 请求频道详情
	public void requestChannelDetail(String channelId) {
		// Goes to WebService directly rather than through the channel session.
		WebService.getInstance().getRoomInfo(channelId);
	}

	// 监听
	public void addListener(VoiChannelAPIListener listener) {
		channelService.addListener(listener);
	}

	public boolean removeListener(VoiChannelAPIListener listener) {
		return channelService.removeListener(listener);
	}

	public boolean removeAllListeners() {
		return channelService.clearListeners();
	}
}
