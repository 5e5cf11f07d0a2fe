/*
 * Groups the cart commodities one promotion covers, with its id, group type, whether all its
 * conditions are met, its display texts and its promotion infos, all read through getters. It is
 * Serializable, so every object it holds must be serializable too for it to be written out.
 */
package com.norterix.entity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Commodities of the cart that one promotion applies to.
 */
public class PromotionGroup implements Serializable {
	private String PromotionId;
	private String GroupType;
	private String IsMeetAll;
	private String[] PromotionalTexts;// "text|highlight"
	private List<EPromotionInfo> PromotionInfos;
	/**
	 * Declared as ArrayList rather than List, so the getter hands callers the concrete type.
	 */
	private ArrayList<Commodity> Commoditys;

	public String getPromotionId() {
		return PromotionId;
	}

	public String getGroupType() {
		return GroupType;
	}

	public String getIsMeetAll() {
		return IsMeetAll;
	}

	public String[] getPromotionalTexts() {
		return PromotionalTexts;
	}

	public List<EPromotionInfo> getPromotionInfos() {
		return PromotionInfos;
	}

	public ArrayList<Commodity> getCommoditys() {
		return Commoditys;
	}

	/**
	 * Uses Arrays.toString for the text array, because concatenating an array directly prints only
	 * its type and hash, while the lists print through their own toString.
	 */
	@Override
	public String toString() {
		return "PromotionGroup{" +
				"PromotionId='" + PromotionId + '\'' +
				", GroupType='" + GroupType + '\'' +
				", IsMeetAll='" + IsMeetAll + '\'' +
				", PromotionalTexts=" + Arrays.toString(PromotionalTexts) +
				", PromotionInfos=" + PromotionInfos +
				", Commoditys=" + Commoditys +
				'}';
	}
}
