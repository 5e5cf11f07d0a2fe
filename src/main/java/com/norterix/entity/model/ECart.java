/*
 * Carries a shopping cart result: regular, gift and promotion product lists, coupons, gift rules,
 * promotion and member groups, failed commodities, totals kept as strings, and a response code and
 * message. Five lists start as empty ArrayLists, while every other object field except IsGather
 * starts null until its setter runs. The coupon list is the only part with behaviour:
 * getCouponList and addCouponList recreate it when null, and addCouponList asks HasCoupon first so
 * that each coupon code is stored at most once.
 */
package com.norterix.entity.model;

import java.util.ArrayList;
import java.util.List;

public class ECart {
	/**
	 * Deprecated together with GatherPrice; IsGather starts as an empty string whereas GatherPrice
	 * starts null, so the two getters differ on an untouched cart.
	 */
	@Deprecated
	private String IsGather = ""; // 是否是凑单商品
	@Deprecated
	private String GatherPrice; // 凑单商品价格
	/**
	 * These five lists start empty, so on a fresh cart they report a size of 0; the setters accept
	 * any list, including null, and only CouponList is rebuilt afterwards when null.
	 */
	private List<String> GiftRules = new ArrayList<String>();
	private List<EProduct> Commoditys = new ArrayList<EProduct>();
	private List<EProduct> Gifts = new ArrayList<EProduct>();
	private List<ECoupon> CouponList = new ArrayList<ECoupon>();
	private List<EProduct> PromotionCommoditys = new ArrayList<EProduct>();
	private ECoupon Coupon;
	private String CounpCount;
	private String HideCoupon;
	private EUser user;
	/**
	 * RspCode and RspMsg hold the response outcome as strings; nothing in this class interprets
	 * them.
	 */
	private String RspCode;
	private String RspMsg;
	// 商品总价，包含了product、gift、promotion商品的总价
	private String TotalPrice;
	private String Discount;
	private String RuleId;
	// 应付金额，不包含赠品
	private String PayAmount;
	// 商品数量
	private String CommodityGiftCount;
	private ExtensionTip extion;//埋点字段
	private String CartVersion;//标识CartProxy的版本
	private String CategoryId;//标识分类id
	private String CouponType;//分享优惠券类型
	private ArrayList<EMemberGroup> MemberGroups;
	private ArrayList<PromotionGroup> PromotionGroups;//活动优惠分组信息
	private String IsShowPreferentialCommodity;//是否显示优惠商品,从服务端获取
	private EAllPromotionGroups AllPromotionGroups;
    private EShippingTip ShippingTip;// 邮费规则返回
	/**
	 * Holds Commodity objects rather than EProduct, and is null until setFailureGroups runs.
	 */
	private ArrayList<Commodity> FailureGroups;//失效商品分组
    public ECoupon getRecommendCoupon() {
        return RecommendCoupon;
    }

    public void setRecommendCoupon(ECoupon recommendCoupon) {
        this.RecommendCoupon = recommendCoupon;
    }

    /**
     * Declared below its accessors; kept apart from Coupon and from the CouponList entries, and
     * null until set.
     */
    private ECoupon RecommendCoupon;//推荐使用的优惠券
    private ArrayList<ComboInfo> ComboInfos; //组合商品信息
	private String SumAmount;//订单总价，包含了product、gift、promotion商品的总价


    public ArrayList<ComboInfo> getComboInfos() {
        return ComboInfos;
    }

    public void setComboInfos(ArrayList<ComboInfo> comboInfos) {
        ComboInfos = comboInfos;
    }

    public String getIsShowPreferentialCommodity() {
		return IsShowPreferentialCommodity;
	}

	public void setIsShowPreferentialCommodity(String isShowPreferentialCommodity) {
		this.IsShowPreferentialCommodity = isShowPreferentialCommodity;
	}

	public String getSumAmount() {
		return SumAmount;
	}

	public void setSumAmount(String sumAmount) {
		SumAmount = sumAmount;
	}



	public EAllPromotionGroups getAllPromotionGroups() {
		return AllPromotionGroups;
	}

	public void setAllPromotionGroups(EAllPromotionGroups allPromotionGroups) {
		this.AllPromotionGroups = allPromotionGroups;
	}

	public ArrayList<EMemberGroup> getMemberGroups() {
		return MemberGroups;
	}

	public void setMemberGroups(ArrayList<EMemberGroup> memberGroups) {
		this.MemberGroups = memberGroups;
	}

    public EShippingTip getShippingTip() {
        return ShippingTip;
    }

    public void setShippingTip(EShippingTip shipTip) {
        this.ShippingTip = shipTip;
    }

	public ArrayList<PromotionGroup> getPromotionGroups() {
		return PromotionGroups;
	}

	public void setPromotionGroups(ArrayList<PromotionGroup> promotionGroups) {
		this.PromotionGroups = promotionGroups;
	}

	public List<EProduct> getPromotionCommoditys() {
		return PromotionCommoditys;
	}
	public void setPromotionCommoditys(List<EProduct> promotionCommoditys) {
		this.PromotionCommoditys = promotionCommoditys;
	}
	
	private List<ActivityGroup> ActivityGroups;
	
	public List<ActivityGroup> getActivityGroups() {
		return ActivityGroups;
	}

	public void setActivityGroups(List<ActivityGroup> activityGroups) {
		this.ActivityGroups = activityGroups;
	}

	private String PostBackId;// 购物车告诉服务器端的参数

	public String getPostBackId() {
		return PostBackId;
	}

	public void setPostBackId(String postBackId) {
		this.PostBackId = postBackId;
	}

	public String getTotalPrice() {
		return TotalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.TotalPrice = totalPrice;
	}

	public String getDiscount() {
		return Discount;
	}

	public void setDiscount(String discount) {
		this.Discount = discount;
	}

	public String getRuleId() {
		return RuleId;
	}

	public void setRuleId(String ruleId) {
		this.RuleId = ruleId;
	}

	public String getPayAmount() {
		return PayAmount;
	}

	public void setPayAmount(String payAmount) {
		this.PayAmount = payAmount;
	}

	public String getCommodityGiftCount() {
		return CommodityGiftCount;
	}

	public void setCommodityGiftCount(String commodityGiftCount) {
		this.CommodityGiftCount = commodityGiftCount;
	}

	@Deprecated
	public String getIsGather() {
		return IsGather;
	}
	
	@Deprecated
	public void setIsGather(String isGather) {
		this.IsGather = isGather;
	}

	@Deprecated
	public String getGatherPrice() {
		return GatherPrice;
	}

	@Deprecated
	public void setGatherPrice(String gatherPrice) {
		this.GatherPrice = gatherPrice;
	}

	public List<String> getGiftRules() {
		return GiftRules;
	}

	public void setGiftRules(List<String> giftRules) {
		this.GiftRules = giftRules;
	}

	public List<EProduct> getCommoditys() {
		return Commoditys;
	}

	public void setCommoditys(List<EProduct> commoditys) {
		this.Commoditys = commoditys;
	}

	public List<EProduct> getGifts() {
		return Gifts;
	}

	public void setGifts(List<EProduct> gifts) {
		this.Gifts = gifts;
	}

	public ECoupon getCoupon() {
		return Coupon;
	}

	public void setCoupon(ECoupon coupon) {
		this.Coupon = coupon;
	}

	/**
	 * Never returns null: a null list, for example after setCouponList(null), is replaced with a
	 * new empty ArrayList that stays stored in the field.
	 */
	public List<ECoupon> getCouponList() {
		if (CouponList == null) {
			CouponList = new ArrayList<ECoupon>();
		}
		return CouponList;
	}

	public void setCouponList(List<ECoupon> couponList) {
		CouponList = couponList;
	}
	
	/**
	 * Creates the list if needed before calling HasCoupon, which relies on it being non-null.
	 * Example: with codes A and B stored, adding a coupon coded B leaves two entries, while one
	 * coded C is appended as the third.
	 */
	public void addCouponList(ECoupon coupon) {
		if (CouponList == null) {
			CouponList = new ArrayList<ECoupon>();
		}
		if(!HasCoupon(coupon)){
			CouponList.add(coupon);
		}
	}
	

	/**
	 * Scans the whole list and reports true if any stored coupon has an equal code; the loop does
	 * not stop at the first match, but the result is the same. Each stored coupon must have a
	 * non-null code because equals is called on it, while a null code on the argument matches
	 * nothing; CouponList itself must be non-null here.
	 */
	public boolean HasCoupon(ECoupon coupon){
		boolean flag = false;
		if(CouponList.size() > 0){
			for(ECoupon couponItem : CouponList){
				if(couponItem.getCouponCode().equals(coupon.getCouponCode())){
					flag = true;
				}
			}
		}
		return flag;
	}
	
	public String getCounpCount() {
		return CounpCount;
	}

	public void setCounpCount(String counpCount) {
		this.CounpCount = counpCount;
	}

	
	public String getHideCoupon() {
		return HideCoupon;
	}

	public void setHideCoupon(String hideCoupon) {
		this.HideCoupon = hideCoupon;
	}

	public EUser getUser() {
		return user;
	}

	public void setUser(EUser user) {
		this.user = user;
	}

	public String getRspCode() {
		return RspCode;
	}

	public void setRspCode(String rspCode) {
		RspCode = rspCode;
	}

	public String getRspMsg() {
		return RspMsg;
	}

	public void setRspMsg(String rspMsg) {
		RspMsg = rspMsg;
	}

	public ExtensionTip getExtion() {
		return extion;
	}

	public void setExtion(ExtensionTip extion) {
		this.extion = extion;
	}

	public String getCartVersion() {
		return CartVersion;
	}

	public void setCartVersion(String cartVersion) {
		CartVersion = cartVersion;
	}

	public String getCategoryId() {
		return CategoryId;
	}

	/**
	 * The parameter has the field's exact name, so the this qualifier is what makes the assignment
	 * reach the field instead of the parameter.
	 */
	public void setCategoryId(String CategoryId) {
		this.CategoryId = CategoryId;
	}

	public String getCouponType() {
		return CouponType;
	}

	public void setCouponType(String couponType) {
		CouponType = couponType;
	}

	public ArrayList<Commodity> getFailureGroups() {
		return FailureGroups;
	}

	public void setFailureGroups(ArrayList<Commodity> failureGroups) {
		FailureGroups = failureGroups;
	}
}
