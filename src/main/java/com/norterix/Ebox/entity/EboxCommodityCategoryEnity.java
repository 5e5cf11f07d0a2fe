package com.norterix.Ebox.entity;

import java.util.ArrayList;

/**
 * A category and the goods in it that a box button may take.
 */
public class EboxCommodityCategoryEnity {
	private String CategoryName;
	private ArrayList<EboxCommodityTeamEntity> Commoditys;

	public String getCategoryName() {
		return CategoryName;
	}

	public ArrayList<EboxCommodityTeamEntity> getCommoditys() {
		return Commoditys;
	}
}
