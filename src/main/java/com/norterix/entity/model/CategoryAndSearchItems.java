package com.norterix.entity.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a category or search result list.
 */
public class CategoryAndSearchItems {
	private List<CategoryAndSearchItem> categoryAndSearchItems = new ArrayList<CategoryAndSearchItem>();

	public List<CategoryAndSearchItem> getCategoryAndSearchItems() {
		return categoryAndSearchItems;
	}
}
