package com.norterix.entity.model;

/**
 * Leaf category.
 */
public class ECategoryChild {
	private String CategoryId;

	public String getCategoryId() {
		return CategoryId;
	}
}
