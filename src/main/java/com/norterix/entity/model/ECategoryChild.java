package com.norterix.entity.model;

/**
 * Leaf category. CategoryLineAdapter reads CategoryId and CategoryName as fields.
 */
public class ECategoryChild {
	public String CategoryId;
	public String CategoryName;
	private String PictureUrl;

	public String getCategoryId() {
		return CategoryId;
	}

	public String getPictureUrl() {
		return PictureUrl;
	}
}
