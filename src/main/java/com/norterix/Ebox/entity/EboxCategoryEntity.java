package com.norterix.Ebox.entity;

import java.util.ArrayList;

/**
 * The goods a box may take, by category, and the ads shown with them.
 */
public class EboxCategoryEntity {
	private ArrayList<EboxCommodityCategoryEnity> Categorys;
	private ArrayList<EBoxAdInfo> AdInfos;

	public ArrayList<EboxCommodityCategoryEnity> getCategorys() {
		return Categorys;
	}

	public ArrayList<EBoxAdInfo> getAdInfos() {
		return AdInfos;
	}
}
