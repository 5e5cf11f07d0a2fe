/*
 * Reads one order on every resume and fills in its serial, time, state and amount, then shows a
 * refund button whose text and target depend on the order's refund flag. The loaded order is kept
 * in a field that the click handler reads to choose between the result page and the apply page. A
 * loading dialog covers each read and closes on both success and error.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.norterix.entity.model.OrderListDetailEntity;
import com.norterix.entity.model.OrderListEntity;
import com.norterix.honor.activity.RefundActivity;
import com.norterix.honor.activity.RefundResultActivity;
import com.norterix.honor.base.BaseUI;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.LoadingDialog2;

/**
 * 订单详情：the order of the extra "OrderId", read with the order list call. A paid order not yet
 * delivered (state "2") without a refund offers 申请退款, one with a refund 查看退款.
 */
public class UIOrderDetails extends BaseUI implements View.OnClickListener {
	String orderId;
	/**
	 * Set by showOrder on each successful read; the refund click reads it to decide which page to
	 * open.
	 */
	OrderListDetailEntity order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("OrderId");
		((TextView) findViewById(R.id.txt_titmain)).setText("订单详情");
		findViewById(R.id.imgview_set).setVisibility(View.INVISIBLE);
		findViewById(R.id.imgview_back).setOnClickListener(this);
		findViewById(R.id.order_details_refund).setOnClickListener(this);
	}

	/**
	 * Read again on each resume: a refund made from here changes the order.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LoadingDialog2.show(this);
		readOrder(orderId, new ApiCallback<OrderListEntity>() {
			@Override
			public void onSuccess(OrderListEntity entity, ApiResponse.Head head) {
				LoadingDialog2.dismiss();
				// Besides code "1", the reply must hold at least one order; only the first is
				// shown, since readOrder asks for this one order.
				if ("1".equals(head.getCode()) && entity != null && entity.getOrders() != null && entity.getOrders().size() > 0) {
					showOrder(entity.getOrders().get(0));
				} else {
					showShortText(head.getMessage());
				}
			}

			@Override
			public void onError(Exception e, int code) {
				LoadingDialog2.dismiss();
				showServerErrorText(R.string.server_error_2, ApiClient.errorOf(code));
			}
		});
	}

	/**
	 * Reads the one order with the order list call; UIOrderEdit reads its order the same way.
	 */
	static void readOrder(String orderId, ApiCallback<OrderListEntity> callback) {
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("OrderKind", "0");
		// Filters the list call by this id, so the reply is expected to hold just that order.
		map.put("OrderId", orderId);
		ApiClient.postMap("norterix.mapi.v4.order.list.get", map, 1, 1, callback);
	}

	private void showOrder(OrderListDetailEntity order) {
		this.order = order;
		((TextView) findViewById(R.id.order_details_serial)).setText(order.getSerialNumber());
		((TextView) findViewById(R.id.order_details_time)).setText(order.getCreateTime());
		((TextView) findViewById(R.id.order_details_state)).setText(order.getOrderStateText());
		((TextView) findViewById(R.id.order_details_amount)).setText("¥" + order.getActuallyPayAmount());
		TextView refundButton = (TextView) findViewById(R.id.order_details_refund);
		boolean hasRefund = order.getRefundInfo() != null && "1".equals(order.getRefundInfo().getIsHasRefund());
		// Offering a refund needs both flags, paid "1" and state "2"; for example, a paid order in
		// state "3" with no refund hides the button.
		boolean paid = "1".equals(order.getIsPaid()) && "2".equals(order.getOrderState());
		refundButton.setText(hasRefund ? "查看退款" : "申请退款");
		// A refund already made keeps the button visible whatever the state, and the button then
		// opens the result page.
		refundButton.setVisibility(hasRefund || paid ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgview_back:
				finish();
				break;
			case R.id.order_details_refund:
				// Repeats the refund test from showOrder, so the click follows the order data
				// rather than the button text.
				if (order.getRefundInfo() != null && "1".equals(order.getRefundInfo().getIsHasRefund())) {
					RefundResultActivity.startResultPage(this, true, orderId);
				} else {
					RefundActivity.startRefund(this, orderId, true);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_order_details;
	}
}
