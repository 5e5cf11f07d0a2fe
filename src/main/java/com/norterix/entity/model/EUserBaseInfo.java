/*
 * Carries the user's nickname, picture, birthday and sex as strings, each with a getter and a
 * setter. Because it is Serializable, it can be passed as one object.
 */
package com.norterix.entity.model;

import java.io.Serializable;

/**
 * Base data of the user handed to the account info page.
 */
public class EUserBaseInfo implements Serializable {
	private String NickName;
	private String Picture;
	/**
	 * Birthday and Sex are free text. Nothing here checks their format or their values.
	 */
	private String Birthday;
	private String Sex;

	public void setNickName(String nickName) {
		this.NickName = nickName;
	}

	public void setPicture(String picture) {
		this.Picture = picture;
	}

	public void setBirthday(String birthday) {
		this.Birthday = birthday;
	}

	public void setSex(String sex) {
		this.Sex = sex;
	}

	public String getNickName() {
		return NickName;
	}

	public String getPicture() {
		return Picture;
	}

	public String getBirthday() {
		return Birthday;
	}

	public String getSex() {
		return Sex;
	}
}
