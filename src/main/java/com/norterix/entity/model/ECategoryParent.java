/*
 * Holds a top-level category with its banner and its groups of leaf categories. Every field except
 * Checked is read-only, and Checked is the only field with a setter.
 */
package com.norterix.entity.model;

import java.util.ArrayList;

/**
 * Top-level category. Checked is the local selection of the category index.
 */
public class ECategoryParent {
	private String CategoryId;
	private String CategoryName;
	private ECategoryBanner Banner;
	private ArrayList<ECategoryGroup> CategoryGroups;
	/**
	 * Primitive boolean, so it starts false on every new object and needs no null check, unlike
	 * the string fields.
	 */
	private boolean Checked;

	public String getCategoryId() {
		return CategoryId;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public ECategoryBanner getBanner() {
		return Banner;
	}

	public ArrayList<ECategoryGroup> getCategoryGroups() {
		return CategoryGroups;
	}

	public boolean isChecked() {
		return Checked;
	}

	public void setChecked(boolean checked) {
		this.Checked = checked;
	}
}
