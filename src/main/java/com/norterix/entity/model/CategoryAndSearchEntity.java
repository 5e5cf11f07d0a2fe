package com.norterix.entity.model;

import java.util.List;

/**
 * One page of a category or search result.
 */
public class CategoryAndSearchEntity {
	private List<Commodity> Commoditys;
	private String Sort;
	private String PageCount;

	public List<Commodity> getCommoditys() {
		return Commoditys;
	}

	public String getSort() {
		return Sort;
	}

	public String getPageCount() {
		return PageCount;
	}
}
