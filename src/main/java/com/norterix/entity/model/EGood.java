/*
 * Describes a commodity on its detail page. To the inherited product fields it adds a subtitle,
 * origin, shipping and stock texts, purchase state, share data, a picture list, two promotion
 * lists, a list of specification maps, and four nested blocks for seckill, article, package and
 * votes. All fields are read-only here. The nested classes are static and Serializable, so each
 * block can be serialized without an enclosing commodity.
 */
package com.norterix.entity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Commodity of the detail page, with its promotions, pictures, comments and seckill state.
 */
public class EGood extends EProduct {
	private String SubTitle;
	private String ProducingArea;
	private String ShippingAddress;
	private String StockText;
	private String IsTimeDeliveryText;
	private String DeliveryTips;
	private String CommodityType;
	private String CanAddToCart;
	private String ButtonState;
	private String VoteCount;
	private EShareMod ShareMod;
	/**
	 * Large pictures of the commodity, each an EHomeItem that carries only a picture URL.
	 */
	private ArrayList<EHomeItem> BigPhotoList;
	/**
	 * Both promotion lists hold the same entity type and are filled independently; nothing here
	 * keeps them consistent.
	 */
	private ArrayList<CommodityPromotionEntity> CommoditySimplePromotions;
	private ArrayList<CommodityPromotionEntity> CommodityPromotions;
	/**
	 * Each map is one specification entry. Values are looked up by key, and a missing key returns
	 * null from Map.get.
	 */
	private List<Map<String, String>> SepcList;// keys CommodityId, Spec
	/**
	 * The four nested blocks stay null unless set from outside, so check each one before reading
	 * its fields.
	 */
	private SecKillInfoEntity SecKillInfo;
	private ArticleInfoEntity ArticleInfo;
	private PackageInfoEntity PackageInfo;
	private VotesEntity Votes;

	public String getSubTitle() {
		return SubTitle;
	}

	public String getProducingArea() {
		return ProducingArea;
	}

	public String getShippingAddress() {
		return ShippingAddress;
	}

	public String getStockText() {
		return StockText;
	}

	public String getIsTimeDeliveryText() {
		return IsTimeDeliveryText;
	}

	public String getDeliveryTips() {
		return DeliveryTips;
	}

	public String getCommodityType() {
		return CommodityType;
	}

	public String getCanAddToCart() {
		return CanAddToCart;
	}

	public String getButtonState() {
		return ButtonState;
	}

	public String getVoteCount() {
		return VoteCount;
	}

	public EShareMod getShareMod() {
		return ShareMod;
	}

	public ArrayList<EHomeItem> getBigPhotoList() {
		return BigPhotoList;
	}

	public ArrayList<CommodityPromotionEntity> getCommoditySimplePromotions() {
		return CommoditySimplePromotions;
	}

	public ArrayList<CommodityPromotionEntity> getCommodityPromotions() {
		return CommodityPromotions;
	}

	public List<Map<String, String>> getSepcList() {
		return SepcList;
	}

	public SecKillInfoEntity getSecKillInfo() {
		return SecKillInfo;
	}

	public ArticleInfoEntity getArticleInfo() {
		return ArticleInfo;
	}

	public PackageInfoEntity getPackageInfo() {
		return PackageInfo;
	}

	public VotesEntity getVotes() {
		return Votes;
	}

	/**
	 * SecKillState "0" not started, "1" running, "3" over; SurplusTime in seconds.
	 */
	public static class SecKillInfoEntity implements Serializable {
		private String SecKillState;
		private String SurplusTime;
		private String SecKillRemark;

		public String getSecKillState() {
			return SecKillState;
		}

		public String getSurplusTime() {
			return SurplusTime;
		}

		public String getSecKillRemark() {
			return SecKillRemark;
		}
	}

	/**
	 * Article block of the page: home and detail URLs, a picture, a title and a read count, all
	 * strings.
	 */
	public static class ArticleInfoEntity implements Serializable {
		private String ArticleHomePageUrl;
		private String ArticleDetailUrl;
		private String PictureUrl;
		private String ArticleTitle;
		private String ReadNum;

		public String getArticleHomePageUrl() {
			return ArticleHomePageUrl;
		}

		public String getArticleDetailUrl() {
			return ArticleDetailUrl;
		}

		public String getPictureUrl() {
			return PictureUrl;
		}

		public String getArticleTitle() {
			return ArticleTitle;
		}

		public String getReadNum() {
			return ReadNum;
		}
	}

	/**
	 * Package block: a tag description, a title, and a link given as text and URL.
	 */
	public static class PackageInfoEntity implements Serializable {
		private String TagDesc;
		private String Title;
		private String LinkText;
		private String LinkUrl;

		public String getTagDesc() {
			return TagDesc;
		}

		public String getTitle() {
			return Title;
		}

		public String getLinkText() {
			return LinkText;
		}

		public String getLinkUrl() {
			return LinkUrl;
		}
	}

	/**
	 * Wraps the comment list. Its EComment entries are Serializable too, so the whole block
	 * serializes together.
	 */
	public static class VotesEntity implements Serializable {
		private ArrayList<EComment> Comments;

		public ArrayList<EComment> getComments() {
			return Comments;
		}
	}
}
