package com.taldelor.c;

/** A channel of the voice server. */
public class ChannelData {
	/**
	 * The only field the service fills when it reports a channel.
	 */
	public int id;
	public String name;
}
