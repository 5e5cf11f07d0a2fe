/*
 * Holds the banner of a top-level category. It has the same six fields as the account icon (id,
 * name, image URL and a link as code, URL and type), all read-only, and it defines no toString.
 */
package com.norterix.entity.model;

/**
 * Banner above the categories of a top-level category.
 */
public class ECategoryBanner {
	private String IconId;
	private String IconName;
	private String IconUrl;
	private String LinkCode;
	private String LinkUrl;
	private String LinkType;

	public String getIconId() {
		return IconId;
	}

	public String getIconName() {
		return IconName;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public String getLinkCode() {
		return LinkCode;
	}

	public String getLinkUrl() {
		return LinkUrl;
	}

	public String getLinkType() {
		return LinkType;
	}
}
