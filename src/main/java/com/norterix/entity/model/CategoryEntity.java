package com.norterix.entity.model;

/**
 * Category filter of a promotion list.
 */
public class CategoryEntity {
	private String CategoryId;
	private String CategoryName;

	public String getCategoryId() {
		return CategoryId;
	}

	public String getCategoryName() {
		return CategoryName;
	}
}
