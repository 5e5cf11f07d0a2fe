/*
 * Holds one commodity line for display, with prices, counts and flags all kept as strings except
 * the int MaxLimitCount, plus two nested promotion lists. Apart from toString, which reads fields
 * directly, every field is read and written only through a getter and setter pair that does no
 * checks or conversions, so callers must parse the string values themselves. The class is marked
 * Serializable and overrides toString to print a readable subset of its fields.
 */
package com.norterix.entity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Commodity implements Serializable {
	@Override
	public String toString() {
		// Builds the text by plain string concatenation, so a null field prints as null inside the
		// quotes, for example CommodityId='null'. MaxLimitCount is the one value printed without
		// quotes because it is an int. CanNoReasonToReturnText, tag, SubTitle, PromotionType,
		// PromotionId, CommodityLabel, Promotions and CommodityPromotionInfos are not part of the
		// output, so a field only shows up here once it is added to this concatenation by hand.
		return "Commodity{" +
				"CommodityId='" + CommodityId + '\'' +
				", CommodityName='" + CommodityName + '\'' +
				", CommodityAmount='" + CommodityAmount + '\'' +
				", CommodityPrice='" + CommodityPrice + '\'' +
				", CommodityTotalPrice='" + CommodityTotalPrice + '\'' +
				", SmallPic='" + SmallPic + '\'' +
				", Description='" + Description + '\'' +
				", IsCanReturn='" + IsCanReturn + '\'' +
				", Spec='" + Spec + '\'' +
				", Selected='" + Selected + '\'' +
				", CanSelect='" + CanSelect + '\'' +
				", Action='" + Action + '\'' +
				", State='" + State + '\'' +
				", StateText='" + StateText + '\'' +
				", IsGiftCommodity='" + IsGiftCommodity + '\'' +
				", MaxLimitCount=" + MaxLimitCount +
				", CommodityCode='" + CommodityCode + '\'' +
				", ShowOriginalPrice='" + ShowOriginalPrice + '\'' +
				", OriginalPrice='" + OriginalPrice + '\'' +
				", IsCanUseCoupon='" + IsCanUseCoupon + '\'' +
				", CategoryName='" + CategoryName + '\'' +
				", PromotionTag='" + PromotionTag + '\'' +
				", PromotionLimitText='" + PromotionLimitText + '\'' +
				'}';
	}

	/**
	 * No field has an initialiser, so every String and list starts as null and MaxLimitCount
	 * starts at 0 until a setter runs.
	 */
	private String CanNoReasonToReturnText;
	private String CommodityId;// 商品编号
	private String CommodityName;// 商品名称
	/**
	 * Count and prices are strings, not numbers; a caller doing arithmetic must parse them, and
	 * null or non-numeric text will make that parse fail.
	 */
	private String CommodityAmount;// 商品数量
	private String CommodityPrice;// 商品单价
	private String CommodityTotalPrice;// 商品总价
	private String SmallPic;// 商品小图
	private String Description;// 描述
	/**
	 * Yes/no facts such as IsCanReturn, Selected, CanSelect, ShowOriginalPrice, IsCanUseCoupon and
	 * IsGiftCommodity are also strings, so tests against them are string comparisons rather than
	 * boolean checks.
	 */
	private String IsCanReturn;// 是否可退货
	private String Spec;
	private String Selected;
	private String CanSelect;
	private String Action;
	private String State;// 状态
	private String StateText;// 状态文本，例如缺货
	private String IsGiftCommodity;// 是否赠品提示
	/**
	 * Primitive int, so an absent limit reads as 0 rather than null, and a real 0 cannot be told
	 * apart from an unset one.
	 */
	private int MaxLimitCount; //最大购买数
	private String CommodityCode;
	private String ShowOriginalPrice; //是否显示原价
	private String OriginalPrice; //原价
	private String IsCanUseCoupon; //是否可以使用优惠券
	private String CategoryName;//类目名称，商品所属的类目名称
	/**
	 * Lowercase name unlike the other fields; it is read and written through getTag and setTag.
	 */
	private String tag;
	
	
	public String getCanNoReasonToReturnText() {
		return CanNoReasonToReturnText;
	}

	public void setCanNoReasonToReturnText(String canNoReasonToReturnText) {
		this.CanNoReasonToReturnText = canNoReasonToReturnText;
	}

	/**
	 * Null until setPromotions runs; no getter here creates an empty list, so callers must check
	 * before iterating.
	 */
	private List<EPromotion> Promotions;

	private String PromotionTag;
	private String PromotionLimitText;

	public String getPromotionType() {
		return PromotionType;
	}

	public void setPromotionType(String promotionType) {
		PromotionType = promotionType;
	}

	/**
	 * Declared after its accessors, which Java allows because field position only matters for
	 * initialisers; PromotionId, SubTitle, CommodityLabel and CommodityPromotionInfos are placed
	 * the same way.
	 */
	private String PromotionType;

	public String getPromotionId() {
		return PromotionId;
	}

	public void setPromotionId(String promotionId) {
		PromotionId = promotionId;
	}

	private String PromotionId;
	public String getSubTitle() {
		return SubTitle;
	}

	public void setSubTitle(String subTitle) {
		SubTitle = subTitle;
	}

	private String SubTitle;
	
	public String getPromotionLimitText() {
		return PromotionLimitText;
	}

	
	public String getCommodityLabel() {
		return CommodityLabel;
	}

	public void setCommodityLabel(String commodityLabel) {
		this.CommodityLabel = commodityLabel;
	}

	private String CommodityLabel ;//CommodityLabel角标

	public void setPromotionLimitText(String promotionLimitText) {
		PromotionLimitText = promotionLimitText;
	}

	public String getPromotionTag() {
		return PromotionTag;
	}

	public void setPromotionTag(String promotionTag) {
		PromotionTag = promotionTag;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

	public String getIsCanUseCoupon() {
		return IsCanUseCoupon;
	}

	public void setIsCanUseCoupon(String isCanUseCoupon) {
		IsCanUseCoupon = isCanUseCoupon;
	}

	public String getCommodityCode() {
		return CommodityCode;
	}

	public void setCommodityCode(String commodityCode) {
		CommodityCode = commodityCode;
	}

	public List<EPromotion> getPromotions() {
		return Promotions;
	}

	public void setPromotions(List<EPromotion> promotions) {
		this.Promotions = promotions;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		this.State = state;
	}

	public String getStateText() {
		return StateText;
	}

	public void setStateText(String stateText) {
		this.StateText = stateText;
	}

	/**
	 * Returns the raw int; nothing in this class compares it against CommodityAmount, which is a
	 * string.
	 */
	public int getMaxLimitCount() {
		return MaxLimitCount;
	}

	public void setMaxLimitCount(int maxLimitCount) {
		this.MaxLimitCount = maxLimitCount;
	}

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

	public String getCommodityAmount() {
		return CommodityAmount;
	}

	public void setCommodityAmount(String commodityAmount) {
		this.CommodityAmount = commodityAmount;
	}

	public String getCommodityPrice() {
		return CommodityPrice;
	}

	public void setCommodityPrice(String commodityPrice) {
		this.CommodityPrice = commodityPrice;
	}

	public String getCommodityTotalPrice() {
		return CommodityTotalPrice;
	}

	public void setCommodityTotalPrice(String commodityTotalPrice) {
		this.CommodityTotalPrice = commodityTotalPrice;
	}

	public String getSmallPic() {
		return SmallPic;
	}

	public void setSmallPic(String smallPic) {
		this.SmallPic = smallPic;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public String getIsCanReturn() {
		return IsCanReturn;
	}

	public void setIsCanReturn(String isCanReturn) {
		this.IsCanReturn = isCanReturn;
	}

	public String getSpec() {
		return Spec;
	}

	public void setSpec(String spec) {
		Spec = spec;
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

	public String getAction() {
		return Action;
	}

	public void setAction(String action) {
		this.Action = action;
	}

	public String getIsGiftCommodity() {
		return IsGiftCommodity;
	}

	public void setIsGiftCommodity(String isGiftCommodity) {
		this.IsGiftCommodity = isGiftCommodity;
	}

	public String getShowOriginalPrice() {
		return ShowOriginalPrice;
	}

	public void setShowOriginalPrice(String showOriginalPrice) {
		this.ShowOriginalPrice = showOriginalPrice;
	}

	public String getOriginalPrice() {
		return OriginalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.OriginalPrice = originalPrice;
	}

	public ArrayList<PromotionGroup> getCommodityPromotionInfos() {
		return CommodityPromotionInfos;
	}

	public void setCommodityPromotionInfos(ArrayList<PromotionGroup> commodityPromotionInfos) {
		this.CommodityPromotionInfos = commodityPromotionInfos;
	}

	/**
	 * Separate from Promotions: it holds PromotionGroup entries in an ArrayList and is likewise
	 * null until setCommodityPromotionInfos is called.
	 */
	private ArrayList<PromotionGroup> CommodityPromotionInfos;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
