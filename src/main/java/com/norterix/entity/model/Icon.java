package com.norterix.entity.model;

/**
 * Icon of one tab of the bottom bar.
 */
public class Icon {
	private String IconName;
	private String ActiveIconUrl;
	private String UnActiveIconUrl;

	public String getIconName() {
		return IconName;
	}

	public String getActiveIconUrl() {
		return ActiveIconUrl;
	}

	public String getUnActiveIconUrl() {
		return UnActiveIconUrl;
	}
}
