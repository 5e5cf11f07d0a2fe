/*
 * Holds one order of the order list, read only. It carries the ids, creation time and paid amount;
 * the state code and text; the pictures; string flags for ordering again, pending online pay,
 * payment, voting, tracking and changes; and the refund info, commodities and consignee. The
 * nested CommoditysBean carries only a commodity id, and RefundInfoEntity carries a has-refund
 * flag and a refund state. Each getter returns the stored reference itself.
 */
package com.norterix.entity.model;

import com.norterix.entity.EAddressMod;

import java.util.List;

/**
 * Order of the order list. OrderState "16" is closed.
 */
public class OrderListDetailEntity {
	private String OrderId;
	private String SerialNumber;
	private String CreateTime;
	private String ActuallyPayAmount;
	/**
	 * The state is a string code. Compare it with equals, for example
	 * "16".equals(getOrderState()), so that a null state gives false instead of throwing.
	 */
	private String OrderState;
	private String OrderStateText;
	private String QkBoxNickName;
	/**
	 * The getter returns this list itself, so any change made through it alters this order.
	 */
	private List<String> Pictures;
	private String IsCanAnotherOrder;
	private String WaitForOnlinePay;
	private String IsPaid;
	private String IsShowOrderVote;
	private String ShowOrderTrack;
	private String CanModify;
	private String OrderVoteStateText;
	private RefundInfoEntity RefundInfo;
	/**
	 * Each commodity here holds only its id.
	 */
	private List<CommoditysBean> Commoditys;
	private EAddressMod ConsigneeInfo;

	public String getOrderId() {
		return OrderId;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getActuallyPayAmount() {
		return ActuallyPayAmount;
	}

	public String getOrderState() {
		return OrderState;
	}

	public String getOrderStateText() {
		return OrderStateText;
	}

	public String getQkBoxNickName() {
		return QkBoxNickName;
	}

	public List<String> getPictures() {
		return Pictures;
	}

	public String getIsCanAnotherOrder() {
		return IsCanAnotherOrder;
	}

	public String getWaitForOnlinePay() {
		return WaitForOnlinePay;
	}

	public String getIsPaid() {
		return IsPaid;
	}

	public String getIsShowOrderVote() {
		return IsShowOrderVote;
	}

	public String getShowOrderTrack() {
		return ShowOrderTrack;
	}

	public String getCanModify() {
		return CanModify;
	}

	public String getOrderVoteStateText() {
		return OrderVoteStateText;
	}

	public RefundInfoEntity getRefundInfo() {
		return RefundInfo;
	}

	public List<CommoditysBean> getCommoditys() {
		return Commoditys;
	}

	public EAddressMod getConsigneeInfo() {
		return ConsigneeInfo;
	}

	/**
	 * Commodity of an order.
	 */
	public static class CommoditysBean {
		private String CommodityId;

		public String getCommodityId() {
			return CommodityId;
		}
	}

	/**
	 * Refund details of the order: a has-refund flag and a refund state, both strings that can
	 * only be read.
	 */
	public static class RefundInfoEntity {
		private String IsHasRefund;
		private String RefundState;

		public String getIsHasRefund() {
			return IsHasRefund;
		}

		public String getRefundState() {
			return RefundState;
		}
	}
}
