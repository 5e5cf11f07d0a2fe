/*
 * Holds one page of a promotion list: its categories, its commodities, the page count and the
 * promotion's status with its tip texts, the count and status kept as strings. Commodities is the
 * only field with a setter, so callers can replace that list after reading.
 */
package com.norterix.entity.model;

import java.util.ArrayList;

/**
 * One page of a promotion list.
 */
public class PromotionListEntity {
	private ArrayList<CategoryEntity> Categories;
	private ArrayList<Commodity> Commodities;
	private String PageCount;
	private String PromotionStatus;
	private String NoCommodityTips;
	private String PromotionStatusTips;

	public ArrayList<CategoryEntity> getCategories() {
		return Categories;
	}

	public ArrayList<Commodity> getCommodities() {
		return Commodities;
	}

	public void setCommodities(ArrayList<Commodity> commodities) {
		this.Commodities = commodities;
	}

	public String getPageCount() {
		return PageCount;
	}

	public String getPromotionStatus() {
		return PromotionStatus;
	}

	public String getNoCommodityTips() {
		return NoCommodityTips;
	}

	public String getPromotionStatusTips() {
		return PromotionStatusTips;
	}
}
