package com.taldelor.c;

/** A user of the voice server, as the connection keeps it. */
public class UserData {
	/**
	 * The number the server gives the user.
	 */
	public int id;
	public String name;
	public int roleLevel;
	/**
	 * The self flags are the user's own; muted and deafened are set by others.
	 */
	public boolean selfMuted;
	public boolean selfDeafened;
	public boolean muted;
	public boolean deafened;
	/** 0 passive, 1 talking, 2 whispering, 3 shouting */
	public int talkState;
}
