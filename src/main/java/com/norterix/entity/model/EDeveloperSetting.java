package com.norterix.entity.model;

import java.io.Serializable;

/**
 * Whether the developer options may be opened ("1").
 */
public class EDeveloperSetting implements Serializable {
	private String CanOpenDeveloperSetting;

	public String getCanOpenDeveloperSetting() {
		return CanOpenDeveloperSetting;
	}
}
