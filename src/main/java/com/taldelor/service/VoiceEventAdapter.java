/*
 * Gives empty bodies to the five VoiceListener callbacks, so a subclass such as VoiceEventHandler
 * overrides only the events it needs and the rest are ignored.
 */
package com.taldelor.service;

import com.taldelor.service.VoiceModel.ChannelInfo2;
import com.taldelor.service.VoiceModel.SdkErrorMsg;
import com.taldelor.service.VoiceModel.SdkMessageType;
import com.taldelor.service.VoiceModel.UserInfo;

/**
 * It is not abstract, so it can also be registered directly as a listener that does nothing.
 */
public class VoiceEventAdapter implements VoiceListener {

	@Override
	public void onMessage(SdkMessageType type, Object info) {
		
	}
	
	
	@Override
	public void onChannelMessage(SdkMessageType type, Object info) {
		
	}

	@Override
	public void onChannelEvent(SdkMessageType type, ChannelInfo2 chlInfo, UserInfo user) {
		
	}
	
	@Override
	public void onUserEvent(SdkMessageType type, UserInfo user, UserInfo actor) {
		
	}
	
	@Override
	public void onError(SdkErrorMsg errortype, Object detail) {
			
	}
	
}
