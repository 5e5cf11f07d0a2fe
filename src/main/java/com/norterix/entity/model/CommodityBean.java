/*
 * Typed counterpart of a commodity record: amount, limit and state are ints, prices are floats and
 * ShowOriginalPrice is a boolean, alongside string identifiers, picture, spec and promotion
 * fields. It is a plain holder whose getters and setters pass values straight through, apart from
 * boxing in the two price getters; unlike Commodity it does not implement Serializable and has no
 * toString override.
 */
package com.norterix.entity.model;

public class CommodityBean {
    private String CommodityId;//商品id
    private String CommodityName;//商品名称
    /**
     * Primitive fields default to 0, 0.0f or false, so an unset amount, limit, price or state
     * reads as zero rather than null.
     */
    private int CommodityAmount;//商品数量
    private float CommodityPrice;//商品单价
    private String CommodityPicture;//商品图片
    private int MaxLimitCount;//最大限购数量
    private boolean ShowOriginalPrice; //是否显示原价
    private float OriginalPrice; //原价
    private String SubTitle;
    private String CommoditySpec;//商品规格
    private String CommodityCode;
    /**
     * Integer state code with no named constants in this class; StateText is stored separately and
     * is not derived from it.
     */
    private int State;
    private String StateText;
    private String PromotionId;//优惠活动id
    private String PromotionType;//优惠类型
    private String PromotionTag;//用户前端显示用的文案，如果有才显示

    /**
     * Uses the is prefix because the field is a primitive boolean, which is the form JavaBeans
     * introspection expects for a boolean property.
     */
    public boolean isShowOriginalPrice() {
        return ShowOriginalPrice;
    }

    public void setShowOriginalPrice(boolean showOriginalPrice) {
        ShowOriginalPrice = showOriginalPrice;
    }

    public int getCommodityAmount() {
        return CommodityAmount;
    }

    public void setCommodityAmount(int commodityAmount) {
        CommodityAmount = commodityAmount;
    }

    public String getPromotionId() {
        return PromotionId;
    }

    public void setPromotionId(String promotionId) {
        PromotionId = promotionId;
    }

    public String getPromotionType() {
        return PromotionType;
    }

    public void setPromotionType(String promotionType) {
        PromotionType = promotionType;
    }

    public String getCommodityId() {
        return CommodityId;
    }

    public void setCommodityId(String commodityId) {
        CommodityId = commodityId;
    }

    public String getCommodityCode() {
        return CommodityCode;
    }

    public void setCommodityCode(String commodityCode) {
        CommodityCode = commodityCode;
    }

    public String getCommodityName() {
        return CommodityName;
    }

    public void setCommodityName(String commodityName) {
        CommodityName = commodityName;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public void setSubTitle(String subTitle) {
        SubTitle = subTitle;
    }

    public String getCommoditySpec() {
        return CommoditySpec;
    }

    public void setCommoditySpec(String commoditySpec) {
        CommoditySpec = commoditySpec;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public String getStateText() {
        return StateText;
    }

    public void setStateText(String stateText) {
        StateText = stateText;
    }

    /**
     * Returns a Float boxed from the primitive field, so the result is never null and an unset
     * price comes back as 0.0; the setter takes a primitive float.
     */
    public Float getOriginalPrice() {
        return OriginalPrice;
    }

    public void setOriginalPrice(float originalPrice) {
        OriginalPrice = originalPrice;
    }

    /**
     * Same boxing as getOriginalPrice: the float field is auto-boxed on return, for example 9.9f
     * comes back as a Float holding 9.9.
     */
    public Float getCommodityPrice() {
        return CommodityPrice;
    }

    public void setCommodityPrice(float commodityPrice) {
        CommodityPrice = commodityPrice;
    }

    public String getCommodityPicture() {
        return CommodityPicture;
    }

    public void setCommodityPicture(String commodityPicture) {
        CommodityPicture = commodityPicture;
    }

    public int getMaxLimitCount() {
        return MaxLimitCount;
    }

    public void setMaxLimitCount(int maxLimitCount) {
        MaxLimitCount = maxLimitCount;
    }

    public String getPromotionTag() {
        return PromotionTag;
    }

    public void setPromotionTag(String promotionTag) {
        PromotionTag = promotionTag;
    }
}
