/*
 * Holds the channel string that joinChannel parses, an optional password copied into the join
 * settings, and a display name. Only the password and the name can change after construction.
 */
package com.taldelor.api.voichannel;

public class ChannelInfo {
	private String channel;
	private String password;
	private String name;

	public ChannelInfo(String channel,String password){
		this.channel =  channel;
		this.password = password;
	}
	
	public String getChannel() {
		return channel;
	}

	public void setPassword(String password){
		this.password = password;
	}

	public String getPassword(){
		return password;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

}
