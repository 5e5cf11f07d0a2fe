package com.norterix.entity.model;

/**
 * Key of the pay password keyboard.
 */
public class Keyboard {
	private boolean Delete;

	public Keyboard(boolean delete) {
		this.Delete = delete;
	}

	public boolean isDelete() {
		return Delete;
	}
}
