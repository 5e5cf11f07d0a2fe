package com.norterix.Ebox.entity;

/**
 * Names a box in a request: its device id and password.
 */
public class EboxEntity {
	private String QkDeviceId;
	private String QkDevicePassword;

	public void setQkDeviceId(String qkDeviceId) {
		QkDeviceId = qkDeviceId;
	}

	public void setQkDevicePassword(String qkDevicePassword) {
		QkDevicePassword = qkDevicePassword;
	}
}
