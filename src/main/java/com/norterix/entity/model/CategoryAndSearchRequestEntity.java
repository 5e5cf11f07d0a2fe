/*
 * Carries the category id, keyword, sort order and page number of one list request, all as
 * strings. Only category id and keyword have getters, so sort and page number can be set here but
 * never read back through this class.
 */
package com.norterix.entity.model;

/**
 * Request body of a category or search result page.
 */
public class CategoryAndSearchRequestEntity {
	private String CategoryId;
	private String Keyword;
	private String Sort;
	private String PageNo;

	public String getCategoryId() {
		return CategoryId;
	}

	public void setCategoryId(String categoryId) {
		this.CategoryId = categoryId;
	}

	public String getKeyword() {
		return Keyword;
	}

	public void setKeyword(String keyword) {
		this.Keyword = keyword;
	}

	public void setSort(String sort) {
		this.Sort = sort;
	}

	public void setPageNo(String pageNo) {
		this.PageNo = pageNo;
	}
}
