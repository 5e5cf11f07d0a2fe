/*
 * Holds the result of a refund application: the state and its text, a title and tips, the serial
 * and refund numbers, the apply date, the refund way and reason, a flag and link for a quicker
 * refund, and a details part. The details split the money into what goes back to the balance and
 * what goes back to the online payment. All values are strings read through getters, and each
 * nested class is Serializable as well, so the whole result serializes together.
 */
package com.norterix.entity.rapidrefund;

import java.io.Serializable;

/**
 * Refund that was applied for, with where the money goes back. RefundState "2" approved.
 */
public class RefundResultF implements Serializable {
	private String RefundState;
	private String RefundStateText;
	private String RefundResultTitle;
	private String RefundResultTips;
	private String SerialNumber;
	private String RefundNumber;
	private String ApplyDate;
	private String RefundTypeName;
	private String RefundReason;
	private String IsHasQuicknessRefund;
	private String QuicknessRefundURL;
	private RefundDetailsEntity RefundDetails;

	public String getRefundState() {
		return RefundState;
	}

	public String getRefundStateText() {
		return RefundStateText;
	}

	public String getRefundResultTitle() {
		return RefundResultTitle;
	}

	public String getRefundResultTips() {
		return RefundResultTips;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public String getRefundNumber() {
		return RefundNumber;
	}

	public String getApplyDate() {
		return ApplyDate;
	}

	public String getRefundTypeName() {
		return RefundTypeName;
	}

	public String getRefundReason() {
		return RefundReason;
	}

	public String getIsHasQuicknessRefund() {
		return IsHasQuicknessRefund;
	}

	public String getQuicknessRefundURL() {
		return QuicknessRefundURL;
	}

	public RefundDetailsEntity getRefundDetails() {
		return RefundDetails;
	}

	/**
	 * Keeps the two parts of the refund apart, one object per destination, each with its own flag
	 * telling whether that part exists.
	 */
	public static class RefundDetailsEntity implements Serializable {
		private BalanceRefundEntity BalanceRefund;
		private OnLinePayRefundEntity OnLinePayRefund;

		public BalanceRefundEntity getBalanceRefund() {
			return BalanceRefund;
		}

		public OnLinePayRefundEntity getOnLinePayRefund() {
			return OnLinePayRefund;
		}
	}

	/**
	 * Part paid back to the balance.
	 */
	public static class BalanceRefundEntity implements Serializable {
		private String IsHasBalanceRefund;
		private String PaymentName;
		/**
		 * The amount is text, not a number, so any sum with the online part must parse it first.
		 */
		private String RefundAmount;
		private String PaymentNameTips;

		public String getIsHasBalanceRefund() {
			return IsHasBalanceRefund;
		}

		public String getPaymentName() {
			return PaymentName;
		}

		public String getRefundAmount() {
			return RefundAmount;
		}

		public String getPaymentNameTips() {
			return PaymentNameTips;
		}
	}

	/**
	 * Part paid back to the online payment.
	 */
	public static class OnLinePayRefundEntity implements Serializable {
		private String IsHasOnLineRefund;
		private String PaymentName;
		/**
		 * The online part names its amount differently from the balance part's RefundAmount, so
		 * code that reads both must use each class's own getter.
		 */
		private String OnLinePayRefundAmount;
		private String PaymentNameTips;

		public String getIsHasOnLineRefund() {
			return IsHasOnLineRefund;
		}

		public String getPaymentName() {
			return PaymentName;
		}

		public String getOnLinePayRefundAmount() {
			return OnLinePayRefundAmount;
		}

		public String getPaymentNameTips() {
			return PaymentNameTips;
		}
	}
}
