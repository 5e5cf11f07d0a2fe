/*
 * Describes one entry icon of the account page: an id, a name, an image URL, and a link given as a
 * type, a code and a URL. All six fields are read-only, and toString prints them for logging.
 */
package com.norterix.entity.model;

/**
 * Entry icon of the account page; LinkType selects what it opens.
 */
public class EAccountIcon {
	private String IconId;
	private String IconName;
	private String IconUrl;
	private String LinkType;
	private String LinkCode;
	private String LinkUrl;

	public String getIconId() {
		return IconId;
	}

	public String getIconName() {
		return IconName;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public String getLinkType() {
		return LinkType;
	}

	public String getLinkCode() {
		return LinkCode;
	}

	public String getLinkUrl() {
		return LinkUrl;
	}

	/**
	 * Prints every field in declaration order with each value quoted, so a null field shows as
	 * IconId='null'.
	 */
	@Override
	public String toString() {
		return "EAccountIcon{" +
				"IconId='" + IconId + '\'' +
				", IconName='" + IconName + '\'' +
				", IconUrl='" + IconUrl + '\'' +
				", LinkType='" + LinkType + '\'' +
				", LinkCode='" + LinkCode + '\'' +
				", LinkUrl='" + LinkUrl + '\'' +
				'}';
	}
}
