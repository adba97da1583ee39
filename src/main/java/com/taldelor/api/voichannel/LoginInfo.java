/*
 * Carries the user id, nickname and password that VoiChannelAPI.setLoginInfo passes to the session
 * manager. All fields start as empty strings, so the no-argument constructor leaves all three
 * empty.
 */
package com.taldelor.api.voichannel;

public class LoginInfo {
	private String userId = "";
	private String nickname = "";
	private String password = "";

	public LoginInfo(String pUserId, String pNickname, String pPassword) {
		userId = pUserId;
		nickname = pNickname;
		password = pPassword;
	}
	
	/**
	 * The nickname defaults to the user id, and the password stays empty.
	 */
	public LoginInfo(String pUserId) {
		userId = pUserId;
		nickname = userId;
	}
	
	public LoginInfo() {
		
	}

	public String getUserId() {
		return userId;
	}
	public void setUserId(String pUserId) {
		userId = pUserId;
	}
	
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String pNickname) {
		nickname = pNickname;
	}

	public void setPassword(String pPassword) {
		password = pPassword;
	}
	
	public String getPassword() {
		return password;
	}
}
