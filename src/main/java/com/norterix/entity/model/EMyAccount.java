/*
 * Describes the user's account page: profile fields, level, header backgrounds, several URLs,
 * balance, coupon count and UB, a bind flag, a list of entry icons, order counts, check-in state
 * and a home banner. Every field is read-only. Two static nested classes hold the order counts and
 * the daily check-in. toString prints the whole tree by calling the nested objects' own toString
 * methods.
 */
package com.norterix.entity.model;

import java.util.List;

/**
 * Account page of the user. UserLevel "1" to "6".
 */
public class EMyAccount {
	private String DisplayName;
	private String UserPhoto;
	private String Birthday;
	private String Sex;
	private String Mobile;
	/**
	 * UserLevel and UserLevelText are separate fields; nothing here derives one from the other.
	 */
	private String UserLevel;
	private String UserLevelText;
	private String HeadBigBgUrl;
	private String HeadSmallBgUrl;
	private String RechargeUrl;
	private String MobAppUploadHeadFileUrl;
	private String UBListUrl;
	/**
	 * Balance, coupon count and UB are strings, so a caller doing arithmetic parses them first.
	 */
	private String Balance;
	private String CouponCount;
	private String UB;
	private String IsShowUnionLoginBind;
	/**
	 * Each icon is an EAccountIcon, and HomeBanner below reuses that type for a single banner.
	 */
	private List<EAccountIcon> IconList;
	private OrderTipsEntity OrderTips;
	private CheckInEntity CheckIn;
	private EAccountIcon HomeBanner;

	public String getDisplayName() {
		return DisplayName;
	}

	public String getUserPhoto() {
		return UserPhoto;
	}

	public String getBirthday() {
		return Birthday;
	}

	public String getSex() {
		return Sex;
	}

	public String getMobile() {
		return Mobile;
	}

	public String getUserLevel() {
		return UserLevel;
	}

	public String getUserLevelText() {
		return UserLevelText;
	}

	public String getHeadBigBgUrl() {
		return HeadBigBgUrl;
	}

	public String getHeadSmallBgUrl() {
		return HeadSmallBgUrl;
	}

	public String getRechargeUrl() {
		return RechargeUrl;
	}

	public String getMobAppUploadHeadFileUrl() {
		return MobAppUploadHeadFileUrl;
	}

	public String getUBListUrl() {
		return UBListUrl;
	}

	public String getBalance() {
		return Balance;
	}

	public String getCouponCount() {
		return CouponCount;
	}

	public String getUB() {
		return UB;
	}

	public String getIsShowUnionLoginBind() {
		return IsShowUnionLoginBind;
	}

	public List<EAccountIcon> getIconList() {
		return IconList;
	}

	public OrderTipsEntity getOrderTips() {
		return OrderTips;
	}

	public CheckInEntity getCheckIn() {
		return CheckIn;
	}

	public EAccountIcon getHomeBanner() {
		return HomeBanner;
	}

	/**
	 * EAccountIcon, OrderTipsEntity and CheckInEntity each define their own toString, so the
	 * output shows their fields instead of object hashes.
	 */
	@Override
	public String toString() {
		return "EMyAccount{" +
				"DisplayName='" + DisplayName + '\'' +
				", UserPhoto='" + UserPhoto + '\'' +
				", Birthday='" + Birthday + '\'' +
				", Sex='" + Sex + '\'' +
				", Mobile='" + Mobile + '\'' +
				", UserLevel='" + UserLevel + '\'' +
				", UserLevelText='" + UserLevelText + '\'' +
				", HeadBigBgUrl='" + HeadBigBgUrl + '\'' +
				", HeadSmallBgUrl='" + HeadSmallBgUrl + '\'' +
				", RechargeUrl='" + RechargeUrl + '\'' +
				", MobAppUploadHeadFileUrl='" + MobAppUploadHeadFileUrl + '\'' +
				", UBListUrl='" + UBListUrl + '\'' +
				", Balance='" + Balance + '\'' +
				", CouponCount='" + CouponCount + '\'' +
				", UB='" + UB + '\'' +
				", IsShowUnionLoginBind='" + IsShowUnionLoginBind + '\'' +
				", IconList=" + IconList +
				", OrderTips=" + OrderTips +
				", CheckIn=" + CheckIn +
				", HomeBanner=" + HomeBanner +
				'}';
	}

	/**
	 * Counts of the orders waiting for the user.
	 */
	public static class OrderTipsEntity {
		/**
		 * Counts are text, for example "3". A caller parses them, and a null count means no value
		 * was set.
		 */
		private String NoPayCount;
		private String ReceivingCount;
		private String CommentCount;

		public String getNoPayCount() {
			return NoPayCount;
		}

		public String getReceivingCount() {
			return ReceivingCount;
		}

		public String getCommentCount() {
			return CommentCount;
		}

		@Override
		public String toString() {
			return "OrderTipsEntity{" +
					"NoPayCount='" + NoPayCount + '\'' +
					", ReceivingCount='" + ReceivingCount + '\'' +
					", CommentCount='" + CommentCount + '\'' +
					'}';
		}
	}

	/**
	 * Daily check-in; IsCheckIn "1" once done.
	 */
	public static class CheckInEntity {
		/**
		 * IsCheckIn and the two texts are read-only, so the check-in state shown depends only on
		 * the values set from outside.
		 */
		private String IsCheckIn;
		private String CheckInText;
		private String IndentText;

		public String getIsCheckIn() {
			return IsCheckIn;
		}

		public String getCheckInText() {
			return CheckInText;
		}

		public String getIndentText() {
			return IndentText;
		}

		@Override
		public String toString() {
			return "CheckInEntity{" +
					"IsCheckIn='" + IsCheckIn + '\'' +
					", CheckInText='" + CheckInText + '\'' +
					", IndentText='" + IndentText + '\'' +
					'}';
		}
	}
}
