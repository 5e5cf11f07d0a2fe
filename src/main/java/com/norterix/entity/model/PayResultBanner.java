/*
 * Describes one banner of the pay success page: its icon id and image address, plus a link given
 * as an int type, a code and an address.
 */
package com.norterix.entity.model;

/**
 * Banner of the pay success page.
 */
public class PayResultBanner {
	private String IconId;
	private String IconUrl;
	private int LinkType;
	private String LinkCode;
	private String LinkUrl;

	public String getIconId() {
		return IconId;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public int getLinkType() {
		return LinkType;
	}

	public String getLinkCode() {
		return LinkCode;
	}

	public String getLinkUrl() {
		return LinkUrl;
	}
}
