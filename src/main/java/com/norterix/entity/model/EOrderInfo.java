/*
 * Holds one settlement order as a plain data holder: the bought, gift, promotion and coupon lines,
 * pay groups and chosen payments, delivery dates, consignee, invoice and coupon, and many amounts,
 * texts and flags, all kept as strings. Fields with only a getter can be filled only by
 * reflection, such as a JSON mapper, because they are private and there is no constructor that
 * takes them. A smaller set has setters; these are the inputs the client changes before the whole
 * object goes back. The nested types describe delivery days and slots, the prepaid deposit,
 * invoice settings, account balance and timed or gold member delivery.
 */
package com.norterix.entity.model;

import com.norterix.entity.EAddressMod;

import java.util.ArrayList;
import java.util.List;

/**
 * Order being settled: what the user buys, where it goes, how it is paid. Sent back to the server as it is.
 */
public class EOrderInfo {
	/**
	 * Lines being bought. This field has a setter, so the client may replace the whole list. The
	 * getter returns the list itself, not a copy, so any change made through it alters this order.
	 */
	private List<EProduct> Commoditys;
	private List<EProduct> Gifts;
	private List<EProduct> PromotionCommoditys;
	private List<EMemberGroup> MemberGroups;
	private List<ComboInfo> ComboInfos;
	private List<ECouponCommodity> CouponCommoditys;
	/**
	 * ArrayList is used here and in Payments and DeliveryDateList instead of List, so code that
	 * assigns to or from these fields must use that concrete type.
	 */
	private ArrayList<EPayGroup> PayGroups;
	/**
	 * Payments the user chose, set by the client before the order is resent. This field is null
	 * until it is set or filled, like every field here, because none has an initializer.
	 */
	private ArrayList<EPayment> Payments;
	private ArrayList<DateTimeEntity> DeliveryDateList;
	/**
	 * Address type from the parent entity package. Its setter lets a newly picked address replace
	 * this one before the order is resent.
	 */
	private EAddressMod ConsigneeInfo;
	private EInvoiceInfo Invoice;
	private ECoupon Coupon;
	/**
	 * Amounts from here to WholePromotionAmount are text. Parse them before doing any arithmetic,
	 * and handle null when the value is absent.
	 */
	private String PayAmount;
	private String TotalPrice;
	private String Freight;
	private String FreightTip;
	private String BeforeUseUbPayAmount;
	private String PromotionAmount;
	private String CouponAmount;
	private String WholePromotionAmount;
	private String OrderCommodityTotalCount;
	private String PaymentText;
	private String PaymentPromotionText;
	private String OnlinePayDiscountText;
	private String OnlinePayNoDiscountNote;
	private String SelectedCouponText;
	private String WillCanUseCouponCount;
	private String DeliveryDateText;
	private String CycleText;
	/**
	 * The Is... flags are strings rather than booleans. Compare them as text, for example with
	 * "1".equals(flag), so that a null flag gives false instead of throwing.
	 */
	private String IsMultiPayment;
	private String IsCanInvoice;
	private String IsRTC;
	private String IsOpenGoldMember;
	private String RspCode;
	private String CouponListJumpType;
	private String WebRemark;
	private String IsSelectedOfflinePay;
	private String IsClickSettle;// "1" 提交订单, "0" 加载
	/**
	 * Fields from IsDisplyPrice to PayPwd have setters but no getters. They are written here to be
	 * sent, and nothing in this class reads them back.
	 */
	private String IsDisplyPrice;
	private String IsReloadAddress;
	private String IsNotUserCoupon;
	private String EmluatorTag;
	private String VCodeId;
	private String VCodePic;
	/**
	 * The chosen date and cycle values to send. The matching display texts, DeliveryDateText and
	 * CycleText, only have getters.
	 */
	private String DeliveryDate;
	private String Cycle;
	private String PayPwd;// 加密的支付密码
	private PrepaidDepositEntity PrepaidDeposit;
	private InvoiceConfigEntity InvoiceConfig;
	private AcctEntity Acct;
	/**
	 * Has the same type as GoldMember, so one DeliveryTimeEntity shape serves both timed delivery
	 * and gold member delivery.
	 */
	private DeliveryTimeEntity RTCInfo;
	private DeliveryTimeEntity GoldMember;

	public List<EProduct> getCommoditys() {
		return Commoditys;
	}

	public void setCommoditys(List<EProduct> commoditys) {
		this.Commoditys = commoditys;
	}

	public List<EProduct> getGifts() {
		return Gifts;
	}

	public List<EProduct> getPromotionCommoditys() {
		return PromotionCommoditys;
	}

	public List<EMemberGroup> getMemberGroups() {
		return MemberGroups;
	}

	public List<ComboInfo> getComboInfos() {
		return ComboInfos;
	}

	public List<ECouponCommodity> getCouponCommoditys() {
		return CouponCommoditys;
	}

	public ArrayList<EPayGroup> getPayGroups() {
		return PayGroups;
	}

	public ArrayList<EPayment> getPayments() {
		return Payments;
	}

	public void setPayments(ArrayList<EPayment> payments) {
		this.Payments = payments;
	}

	public ArrayList<DateTimeEntity> getDeliveryDateList() {
		return DeliveryDateList;
	}

	public EAddressMod getConsigneeInfo() {
		return ConsigneeInfo;
	}

	public void setConsigneeInfo(EAddressMod consigneeInfo) {
		this.ConsigneeInfo = consigneeInfo;
	}

	public EInvoiceInfo getInvoice() {
		return Invoice;
	}

	public void setInvoice(EInvoiceInfo invoice) {
		this.Invoice = invoice;
	}

	public ECoupon getCoupon() {
		return Coupon;
	}

	public void setCoupon(ECoupon coupon) {
		this.Coupon = coupon;
	}

	public String getPayAmount() {
		return PayAmount;
	}

	public String getTotalPrice() {
		return TotalPrice;
	}

	public String getFreight() {
		return Freight;
	}

	public String getFreightTip() {
		return FreightTip;
	}

	public String getBeforeUseUbPayAmount() {
		return BeforeUseUbPayAmount;
	}

	public String getPromotionAmount() {
		return PromotionAmount;
	}

	public String getCouponAmount() {
		return CouponAmount;
	}

	public String getWholePromotionAmount() {
		return WholePromotionAmount;
	}

	public String getOrderCommodityTotalCount() {
		return OrderCommodityTotalCount;
	}

	public String getPaymentText() {
		return PaymentText;
	}

	public String getPaymentPromotionText() {
		return PaymentPromotionText;
	}

	public String getOnlinePayDiscountText() {
		return OnlinePayDiscountText;
	}

	public String getOnlinePayNoDiscountNote() {
		return OnlinePayNoDiscountNote;
	}

	public String getSelectedCouponText() {
		return SelectedCouponText;
	}

	public String getWillCanUseCouponCount() {
		return WillCanUseCouponCount;
	}

	public String getDeliveryDateText() {
		return DeliveryDateText;
	}

	public String getCycleText() {
		return CycleText;
	}

	public String getIsMultiPayment() {
		return IsMultiPayment;
	}

	public String getIsCanInvoice() {
		return IsCanInvoice;
	}

	public String getIsRTC() {
		return IsRTC;
	}

	public String getIsOpenGoldMember() {
		return IsOpenGoldMember;
	}

	public String getRspCode() {
		return RspCode;
	}

	public String getCouponListJumpType() {
		return CouponListJumpType;
	}

	public String getWebRemark() {
		return WebRemark;
	}

	public void setWebRemark(String webRemark) {
		this.WebRemark = webRemark;
	}

	public String getIsSelectedOfflinePay() {
		return IsSelectedOfflinePay;
	}

	public void setIsSelectedOfflinePay(String isSelectedOfflinePay) {
		this.IsSelectedOfflinePay = isSelectedOfflinePay;
	}

	public void setIsClickSettle(String isClickSettle) {
		this.IsClickSettle = isClickSettle;
	}

	public void setIsDisplyPrice(String isDisplyPrice) {
		this.IsDisplyPrice = isDisplyPrice;
	}

	public void setIsReloadAddress(String isReloadAddress) {
		this.IsReloadAddress = isReloadAddress;
	}

	public void setIsNotUserCoupon(String isNotUserCoupon) {
		this.IsNotUserCoupon = isNotUserCoupon;
	}

	public void setEmluatorTag(String emluatorTag) {
		this.EmluatorTag = emluatorTag;
	}

	public void setVCodeId(String vCodeId) {
		this.VCodeId = vCodeId;
	}

	public void setVCodePic(String vCodePic) {
		this.VCodePic = vCodePic;
	}

	public void setDeliveryDate(String deliveryDate) {
		this.DeliveryDate = deliveryDate;
	}

	public void setCycle(String cycle) {
		this.Cycle = cycle;
	}

	public void setPayPwd(String payPwd) {
		this.PayPwd = payPwd;
	}

	public PrepaidDepositEntity getPrepaidDeposit() {
		return PrepaidDeposit;
	}

	public InvoiceConfigEntity getInvoiceConfig() {
		return InvoiceConfig;
	}

	public AcctEntity getAcct() {
		return Acct;
	}

	public DeliveryTimeEntity getRTCInfo() {
		return RTCInfo;
	}

	public DeliveryTimeEntity getGoldMember() {
		return GoldMember;
	}

	/**
	 * Delivery date or time slot: Text is shown, Value is sent.
	 */
	public static class DateTimeEntity {
		private String Text;
		private String Value;

		public String getText() {
			return Text;
		}

		public String getValue() {
			return Value;
		}
	}

	/**
	 * Delivery day with its time slots.
	 */
	public static class DeliveryDateTimeListEntity {
		private String Text;
		/**
		 * Slots of this day. Each slot is a DateTimeEntity that pairs the shown text with the
		 * value that is sent.
		 */
		private ArrayList<DateTimeEntity> TimeList;

		public String getText() {
			return Text;
		}

		public ArrayList<DateTimeEntity> getTimeList() {
			return TimeList;
		}
	}

	/**
	 * Prepaid deposit (预存款) of the user for this order.
	 */
	public static class PrepaidDepositEntity {
		/**
		 * The only field in this type with a setter: it records the user's choice to use the
		 * deposit. IsCanUsePrepaidDeposit and the tip come as they are given.
		 */
		private String IsUsePrepaidDeposit;
		private String IsCanUsePrepaidDeposit;
		private String PrepaidDepositTip;

		public String getIsUsePrepaidDeposit() {
			return IsUsePrepaidDeposit;
		}

		public void setIsUsePrepaidDeposit(String isUsePrepaidDeposit) {
			this.IsUsePrepaidDeposit = isUsePrepaidDeposit;
		}

		public String getIsCanUsePrepaidDeposit() {
			return IsCanUsePrepaidDeposit;
		}

		public String getPrepaidDepositTip() {
			return PrepaidDepositTip;
		}
	}

	/**
	 * Invoice settings for the order: a description and its link text, string flags for common
	 * invoice and tax support, and a tax remark. All of these are read only.
	 */
	public static class InvoiceConfigEntity {
		private String InvoiceDesc;
		private String InvoiceDesUrl;
		private String IsCommonInvoice;
		private String IsSupportTax;
		private String TaxRemark;

		public String getInvoiceDesc() {
			return InvoiceDesc;
		}

		public String getInvoiceDesUrl() {
			return InvoiceDesUrl;
		}

		public String getIsCommonInvoice() {
			return IsCommonInvoice;
		}

		public String getIsSupportTax() {
			return IsSupportTax;
		}

		public String getTaxRemark() {
			return TaxRemark;
		}
	}

	/**
	 * Account of the user.
	 */
	public static class AcctEntity {
		/**
		 * The balance is text, not a number, so parse it before comparing it with PayAmount.
		 */
		private String Balance;

		public String getBalance() {
			return Balance;
		}
	}

	/**
	 * Timed delivery (RTCInfo) or gold member delivery (GoldMember) and their days.
	 */
	public static class DeliveryTimeEntity {
		private String IsGoldMember;
		/**
		 * Days offered, each with its own list of time slots.
		 */
		private ArrayList<DeliveryDateTimeListEntity> DeliveryDateTimeList;

		public String getIsGoldMember() {
			return IsGoldMember;
		}

		public ArrayList<DeliveryDateTimeListEntity> getDeliveryDateTimeList() {
			return DeliveryDateTimeList;
		}
	}
}
