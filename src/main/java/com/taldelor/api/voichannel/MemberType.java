/*
 * Member roles in a channel, reported per user id by notifyChannelMemberTypes.
 */
package com.taldelor.api.voichannel;

public enum MemberType {
	Common, Administrator, President
}
