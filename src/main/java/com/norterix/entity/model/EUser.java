/*
 * Holds the signed-in user's ids, names, registration channel, mobile and login token as strings
 * that can only be read.
 */
package com.norterix.entity.model;

/**
 * Signed-in user.
 */
public class EUser {
	private String UserId;
	private String UserName;
	private String OpenId;
	private String RegisterChannel;
	private String DisplayName;
	private String Mobile;
	/**
	 * LoginToken has no setter and there is no constructor, so it is filled only by reflection,
	 * such as a JSON mapper, or it stays null.
	 */
	private String LoginToken;

	public String getUserId() {
		return UserId;
	}

	public String getUserName() {
		return UserName;
	}

	public String getOpenId() {
		return OpenId;
	}

	public String getRegisterChannel() {
		return RegisterChannel;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public String getMobile() {
		return Mobile;
	}

	public String getLoginToken() {
		return LoginToken;
	}
}
