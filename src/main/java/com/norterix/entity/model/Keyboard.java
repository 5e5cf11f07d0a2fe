package com.norterix.entity.model;

/**
 * Key of the pay password keyboard.
 */
public class Keyboard {
	private boolean Delete;

	public boolean isDelete() {
		return Delete;
	}
}
