/*
 * Mutable holder for server host, ports, password, room and channel ids.
 */
package com.taldelor.service;

public class SdkSettings {
	public int channelId;
    public int port;
    public String password;
    public int udpPort;
    public int roomId;
    public String host;
}
