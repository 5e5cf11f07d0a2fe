/*
 * Describes one item of a home banner: banner id and name, a picture and its type, texts, the
 * commodity's id, name, price and tag picture, a link given as type, code, URL and channel, and ad
 * and activity ids. Only the four link fields can be written, so a caller can point an existing
 * item at a new target before passing it on.
 */
package com.norterix.entity.model;

/**
 * Item of a home banner: a picture or commodity with the link it opens.
 */
public class EHomeBannerItem {
	private String BannerId;
	private String BannerName;
	private String PictureUrl;
	private String PicType;
	private String SubTitle;
	private String SaleSlogan;
	private String Spec;
	private String CommodityId;
	private String CommodityName;
	/**
	 * Price is text and is returned exactly as stored; the class does no formatting.
	 */
	private String CommodityPrice;
	private String CommodityTagPicture;
	private String LinkType;
	private String LinkCode;
	private String LinkUrl;
	private String LinkChannel;
	private String AdDetailsId;
	private String ActivityId;

	public String getBannerId() {
		return BannerId;
	}

	public String getBannerName() {
		return BannerName;
	}

	public String getPictureUrl() {
		return PictureUrl;
	}

	public String getPicType() {
		return PicType;
	}

	public String getSubTitle() {
		return SubTitle;
	}

	public String getSaleSlogan() {
		return SaleSlogan;
	}

	public String getSpec() {
		return Spec;
	}

	public String getCommodityId() {
		return CommodityId;
	}

	public String getCommodityName() {
		return CommodityName;
	}

	public String getCommodityPrice() {
		return CommodityPrice;
	}

	public String getCommodityTagPicture() {
		return CommodityTagPicture;
	}

	public String getLinkType() {
		return LinkType;
	}

	public void setLinkType(String linkType) {
		this.LinkType = linkType;
	}

	public String getLinkCode() {
		return LinkCode;
	}

	public void setLinkCode(String linkCode) {
		this.LinkCode = linkCode;
	}

	public String getLinkUrl() {
		return LinkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.LinkUrl = linkUrl;
	}

	/**
	 * Setter without a getter: the channel is only carried outward, and nothing in the class reads
	 * it.
	 */
	public void setLinkChannel(String linkChannel) {
		this.LinkChannel = linkChannel;
	}

	public String getAdDetailsId() {
		return AdDetailsId;
	}

	public String getActivityId() {
		return ActivityId;
	}
}
