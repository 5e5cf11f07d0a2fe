package com.norterix.honor;

/**
 * 订单跟踪：the order of the extra "OrderId", shown as in UIOrderDetails.
 */
public class UITrack extends UIOrderDetails {
	{
		title = "订单跟踪";
		refundEntry = false;
	}
}
