/*
 * Pairs a group name with its leaf categories. Both are read-only, and the list is null unless
 * filled from outside.
 */
package com.norterix.entity.model;

import java.util.ArrayList;

/**
 * Named group of leaf categories.
 */
public class ECategoryGroup {
	private String GroupName;
	private ArrayList<ECategoryChild> Categorys;

	public String getGroupName() {
		return GroupName;
	}

	public ArrayList<ECategoryChild> getCategorys() {
		return Categorys;
	}
}
