package com.taldelor.service;

import com.taldelor.service.VoiceModel.ChannelInfo2;
import com.taldelor.service.VoiceModel.SdkErrorMsg;
import com.taldelor.service.VoiceModel.SdkMessageType;
import com.taldelor.service.VoiceModel.UserInfo;

/**
 * An observer of the voice service: what the connection, the players and the web requests report.
 */
public interface VoiceListener {
	void onMessage(SdkMessageType type, Object info);

	void onChannelMessage(SdkMessageType type, Object info);

	void onChannelEvent(SdkMessageType type, ChannelInfo2 chlInfo, UserInfo user);

	void onUserEvent(SdkMessageType type, UserInfo user, UserInfo actor);

	void onError(SdkErrorMsg errortype, Object detail);
}
