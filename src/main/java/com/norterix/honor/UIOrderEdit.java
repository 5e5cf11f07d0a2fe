package com.norterix.honor;

/**
 * 修改订单：the order of the extra "OrderId", shown as in UIOrderDetails.
 */
public class UIOrderEdit extends UIOrderDetails {
	{
		title = "修改订单";
		refundEntry = false;
	}
}
