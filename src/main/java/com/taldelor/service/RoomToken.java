package com.taldelor.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A room's token from the web server: where the room's voice channel is
 * ({"roomId", "ip", "port", "udpPort", "channelId"}), kept with a local "expired" mark.
 */
public class RoomToken {
	private final JSONObject json;

	public RoomToken(String json) {
		JSONObject parsed;
		try {
			// Unreadable JSON gives an empty token, whose getters return 0, "" and false.
			parsed = new JSONObject(json);
		} catch (JSONException e) {
			parsed = new JSONObject();
		}
		this.json = parsed;
	}

	public int getRoomId() {
		return json.optInt("roomId");
	}

	/** The voice server's address. */
	public String getHost() {
		return json.optString("ip");
	}

	/** The voice server's TCP port. */
	public int getPort() {
		return json.optInt("port");
	}

	/** The voice server's UDP port. */
	public int getUdpPort() {
		return json.optInt("udpPort");
	}

	/** The room's channel on the voice server. */
	public int getChannelId() {
		return json.optInt("channelId");
	}

	/**
	 * "expired" is not in the server's token; it is set locally and kept in toJson, so it survives
	 * a stored copy.
	 */
	public boolean isExpired() {
		return json.optBoolean("expired");
	}

	public void setExpired(boolean expired) {
		try {
			json.put("expired", expired);
		} catch (JSONException e) {
			// a boolean always fits
		}
	}

	public String toJson() {
		return json.toString();
	}
}
