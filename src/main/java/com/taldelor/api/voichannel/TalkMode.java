/*
 * Speaking policy of a channel, set by setChannelTalkMode and reported by notifyChannelTalkMode.
 */
package com.taldelor.api.voichannel;

public enum TalkMode {
	Freedom, AdministratorOnly
}
