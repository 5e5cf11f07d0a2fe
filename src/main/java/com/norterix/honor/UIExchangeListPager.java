/*
 * Lists the user's orders that have a refund. One order list request fetches the orders, and each
 * order whose refund flag is "1" adds its id to orderIds and adds a row with its serial number and
 * state text to the adapter. Tapping a row opens the refund result page for that id, and an empty
 * text shows when no order qualifies.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.entity.model.OrderListDetailEntity;
import com.norterix.entity.model.OrderListEntity;
import com.norterix.honor.activity.RefundResultActivity;
import com.norterix.honor.base.BaseUI;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线退换货：申请过退款的订单，点开看退款进度。
 */
public class UIExchangeListPager extends BaseUI implements View.OnClickListener {

	/**
	 * Runs parallel to the adapter rows: both are appended together, so a row position is also the
	 * index of its order id here.
	 */
	private final List<String> orderIds = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_titmain)).setText("在线退换货");
		findViewById(R.id.imgview_set).setVisibility(View.GONE);
		findViewById(R.id.imgview_back).setOnClickListener(this);
		emptyText = (TextView) findViewById(R.id.exchange_list_empty);
		ListView listView = (ListView) findViewById(R.id.exchange_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RefundResultActivity.startResultPage(UIExchangeListPager.this, false, orderIds.get(position));
			}
		});
		// Called only here, so the rows are not reloaded on resume, and a refund finished
		// elsewhere shows only after the page is reopened.
		loadRefunds();
	}

	private void loadRefunds() {
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("OrderKind", "0");
		ApiClient.postMap("norterix.mapi.v4.order.list.get", map, 1, 100, new ApiCallback<OrderListEntity>() {
			@Override
			public void onSuccess(OrderListEntity entity, ApiResponse.Head head) {
				// Any code other than "1" shows the server message and leaves the list and the
				// empty text untouched.
				if (!"1".equals(head.getCode())) {
					showShortText(head.getMessage());
					return;
				}
				if (entity != null && entity.getOrders() != null) {
					for (OrderListDetailEntity order : entity.getOrders()) {
						OrderListDetailEntity.RefundInfoEntity refund = order.getRefundInfo();
						if (refund != null && "1".equals(refund.getIsHasRefund())) {
							orderIds.add(order.getOrderId());
							// Refund state "2" reads as success and every other value as in
							// progress, so for example "3" shows 退款处理中.
							adapter.add("订单号：" + order.getSerialNumber() + "\n"
									+ ("2".equals(refund.getRefundState()) ? "退款成功" : "退款处理中"));
						}
					}
				}
				emptyText.setVisibility(orderIds.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onError(Exception e, int code) {
				showServerErrorText(R.string.server_error_2, ApiClient.errorOf(code));
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.exchange_list;
	}
}
