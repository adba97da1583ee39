package com.taldelor.service;

public class SdkSettings {
	public int id;
    public int port;
    public String label;
    public int sessionId;
    public int maxRetries;
    public String flags;
}
