/*
 * Models one product line of the cart or an order: identity and category, an int count and limit,
 * Float prices, string amounts and promotion data, selection state and an Action code, and a list
 * of promotion groups. Most identity and display fields have setters, so the client can build or
 * edit a line before sending it; the rest are read only. The class is Serializable, so a line can
 * be passed along as one object. toString prints every field, which makes it useful for logging.
 */
package com.norterix.entity.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Product line of the cart or an order, with numeric count, limit and price. Action: 1 add, 2 remove, 3 update.
 */
public class EProduct implements Serializable {
	private String CommodityId;
	private String CommodityName;
	private String CommodityCode;
	private String CategoryName;
	/**
	 * The counts are plain ints that default to 0, so an unset Count or MaxCount reads as zero
	 * rather than as missing. setCount does not check MaxCount, and nothing in this class keeps
	 * Count at or below it.
	 */
	private int Count;
	private int MaxCount;
	/**
	 * Price is a boxed Float, so unlike the ints it can be null, and unboxing a null Price in
	 * arithmetic throws NullPointerException. A float is also inexact: 0.1f is stored as about
	 * 0.10000000149.
	 */
	private Float Price;
	private Float CostPrice;
	/**
	 * Prices and amounts from here on are text, kept apart from the Float Price and CostPrice.
	 * Nothing here keeps the two forms in step.
	 */
	private String CommodityPrice;
	private String OriginalPrice;
	private String ShowOriginalPrice;
	private String SmallPic;
	private String CommodityAmount;
	private String CommodityLabel;
	private String PromotionId;
	private String PromotionType;
	private String PromotionTag;
	private String PromotionLimitText;
	private String PromotionAmount;
	private String IsCanUseCoupon;
	private String CanNoReasonToReturnText;
	private String Description;
	private String State;
	/**
	 * Selected and CanSelect are strings, not booleans, so compare them as text.
	 */
	private String Selected;
	private String CanSelect;
	/**
	 * This field can be written with setAction but has no getter. Inside the class, its code is
	 * read only by toString and by serialization.
	 */
	private int Action;
	private ArrayList<PromotionGroup> CommodityPromotionInfos;
	/**
	 * Unlike the other fields, this one is lower-case. It can be freely set and read, and toString
	 * includes it.
	 */
	private String tag;

	public String getCommodityId() {
		return CommodityId;
	}

	public void setCommodityId(String commodityId) {
		this.CommodityId = commodityId;
	}

	public String getCommodityName() {
		return CommodityName;
	}

	public void setCommodityName(String commodityName) {
		this.CommodityName = commodityName;
	}

	public String getCommodityCode() {
		return CommodityCode;
	}

	public void setCommodityCode(String commodityCode) {
		this.CommodityCode = commodityCode;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		this.CategoryName = categoryName;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		this.Count = count;
	}

	public int getMaxCount() {
		return MaxCount;
	}

	public void setMaxCount(int maxCount) {
		this.MaxCount = maxCount;
	}

	public Float getPrice() {
		return Price;
	}

	public void setPrice(Float price) {
		this.Price = price;
	}

	public Float getCostPrice() {
		return CostPrice;
	}

	public String getCommodityPrice() {
		return CommodityPrice;
	}

	public String getOriginalPrice() {
		return OriginalPrice;
	}

	public String getShowOriginalPrice() {
		return ShowOriginalPrice;
	}

	public String getSmallPic() {
		return SmallPic;
	}

	public void setSmallPic(String smallPic) {
		this.SmallPic = smallPic;
	}

	public String getCommodityAmount() {
		return CommodityAmount;
	}

	public void setCommodityAmount(String commodityAmount) {
		this.CommodityAmount = commodityAmount;
	}

	public String getCommodityLabel() {
		return CommodityLabel;
	}

	public void setCommodityLabel(String commodityLabel) {
		this.CommodityLabel = commodityLabel;
	}

	public String getPromotionId() {
		return PromotionId;
	}

	public void setPromotionId(String promotionId) {
		this.PromotionId = promotionId;
	}

	public String getPromotionType() {
		return PromotionType;
	}

	public void setPromotionType(String promotionType) {
		this.PromotionType = promotionType;
	}

	public String getPromotionTag() {
		return PromotionTag;
	}

	public String getPromotionLimitText() {
		return PromotionLimitText;
	}

	public String getPromotionAmount() {
		return PromotionAmount;
	}

	public String getIsCanUseCoupon() {
		return IsCanUseCoupon;
	}

	public String getCanNoReasonToReturnText() {
		return CanNoReasonToReturnText;
	}

	public String getDescription() {
		return Description;
	}

	public String getState() {
		return State;
	}

	public String getSelected() {
		return Selected;
	}

	public void setSelected(String selected) {
		this.Selected = selected;
	}

	public String getCanSelect() {
		return CanSelect;
	}

	public void setCanSelect(String canSelect) {
		this.CanSelect = canSelect;
	}

	public void setAction(int action) {
		this.Action = action;
	}

	public ArrayList<PromotionGroup> getCommodityPromotionInfos() {
		return CommodityPromotionInfos;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String value) {
		this.tag = value;
	}

	/**
	 * Joins every field into one string, including Action, which has no getter.
	 * CommodityPromotionInfos is printed through the list's own toString, and null fields print as
	 * null. A new field appears in the output only if it is added here too.
	 */
	@Override
	public String toString() {
		return "EProduct{" +
				"CommodityId='" + CommodityId + '\'' +
				", CommodityName='" + CommodityName + '\'' +
				", CommodityCode='" + CommodityCode + '\'' +
				", CategoryName='" + CategoryName + '\'' +
				", Count=" + Count +
				", MaxCount=" + MaxCount +
				", Price=" + Price +
				", CostPrice=" + CostPrice +
				", CommodityPrice='" + CommodityPrice + '\'' +
				", OriginalPrice='" + OriginalPrice + '\'' +
				", ShowOriginalPrice='" + ShowOriginalPrice + '\'' +
				", SmallPic='" + SmallPic + '\'' +
				", CommodityAmount='" + CommodityAmount + '\'' +
				", CommodityLabel='" + CommodityLabel + '\'' +
				", PromotionId='" + PromotionId + '\'' +
				", PromotionType='" + PromotionType + '\'' +
				", PromotionTag='" + PromotionTag + '\'' +
				", PromotionLimitText='" + PromotionLimitText + '\'' +
				", PromotionAmount='" + PromotionAmount + '\'' +
				", IsCanUseCoupon='" + IsCanUseCoupon + '\'' +
				", CanNoReasonToReturnText='" + CanNoReasonToReturnText + '\'' +
				", Description='" + Description + '\'' +
				", State='" + State + '\'' +
				", Selected='" + Selected + '\'' +
				", CanSelect='" + CanSelect + '\'' +
				", Action=" + Action +
				", CommodityPromotionInfos=" + CommodityPromotionInfos +
				", tag='" + tag + '\'' +
				'}';
	}
}
