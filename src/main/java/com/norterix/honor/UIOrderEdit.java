/*
 * Loads the order and shows its current address, then loads the saved addresses and checks the one
 * whose consignee id matches. Saving sends the checked address's consignee id for this order and,
 * on success, reloads the whole chain so the shown address updates. The loading dialog opened in
 * loadOrder stays up across both requests and is closed by whichever step ends the chain.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.entity.EAddressMod;
import com.norterix.entity.model.OrderListEntity;
import com.norterix.honor.base.BaseUI;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.LoadingDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改订单：the delivery address of the unpaid order of the extra "OrderId". It shows the order's
 * address and the user's saved addresses; 保存 sends the order to the one picked. The weex module
 * also sends IS_FROM_SETTLEMENT, which changes nothing here.
 */
public class UIOrderEdit extends BaseUI implements View.OnClickListener {
	String orderId;
	/**
	 * Holds the saved addresses in the same order as the adapter rows, so a checked position
	 * indexes straight into it.
	 */
	private List<EAddressMod> addresses = new ArrayList<EAddressMod>();
	private ArrayAdapter<String> adapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("OrderId");
		((TextView) findViewById(R.id.txt_titmain)).setText("修改订单");
		findViewById(R.id.imgview_set).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtview_set)).setText("保存");
		findViewById(R.id.txtview_set).setOnClickListener(this);
		findViewById(R.id.imgview_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.order_edit_addresses);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
		listView.setAdapter(adapter);
		loadOrder();
	}

	/**
	 * The order's address, then the saved addresses with that one checked.
	 */
	private void loadOrder() {
		LoadingDialog2.show(this);
		UIOrderDetails.readOrder(orderId, new ApiCallback<OrderListEntity>() {
			@Override
			public void onSuccess(OrderListEntity entity, ApiResponse.Head head) {
				// The dialog is not closed on this path; loadAddresses closes it when the second
				// request ends.
				if ("1".equals(head.getCode()) && entity != null && entity.getOrders() != null && entity.getOrders().size() > 0) {
					EAddressMod address = entity.getOrders().get(0).getConsigneeInfo();
					((TextView) findViewById(R.id.order_edit_address)).setText(address == null ? "" : "收货地址：" + UISettlementAddress.describe(address));
					// A missing order address passes an empty id, so only a saved address with an
					// empty id could start checked.
					loadAddresses(address == null ? "" : address.getConsigneeId());
				} else {
					LoadingDialog2.dismiss();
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

	private void loadAddresses(final String consigneeId) {
		// The request body is a new ApiResponse serialized to JSON, and the reply is parsed by
		// UISettlementAddress rather than by a typed callback.
		ApiClient.postRaw("norterix.mapi.user.address.list.get", new ApiResponse().toJsonString(), new ApiCallback() {
			@Override
			public void onSuccess(Object json, ApiResponse.Head head) {
				LoadingDialog2.dismiss();
				List<EAddressMod> read = UISettlementAddress.addressesOf(UIOrderEdit.this, json);
				// A null list leaves the previous addresses and checks in place, and the dialog is
				// already closed by this point.
				if (read == null) {
					return;
				}
				addresses = read;
				adapter.clear();
				for (int i = 0; i < addresses.size(); i++) {
					adapter.add(UISettlementAddress.describe(addresses.get(i)));
					// Checks by consignee id, so after a save the reloaded list checks the newly
					// stored address.
					listView.setItemChecked(i, addresses.get(i).getConsigneeId().equals(consigneeId));
				}
			}

			@Override
			public void onError(Exception e, int code) {
				LoadingDialog2.dismiss();
				showServerErrorText(R.string.server_error_2, ApiClient.errorOf(code));
			}
		});
	}

	private void save() {
		int checked = listView.getCheckedItemPosition();
		// A position of -1 means no row is checked, for example when no saved address matched the
		// order and the user picked none.
		if (checked < 0) {
			showShortText("请选择收货地址");
			return;
		}
		LoadingDialog2.show(this);
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("OrderId", orderId);
		map.put("ConsigneeId", addresses.get(checked).getConsigneeId());
		ApiClient.postMap("norterix.mapi.v4.order.consignee.update", map, new ApiCallback() {
			@Override
			public void onSuccess(Object json, ApiResponse.Head head) {
				LoadingDialog2.dismiss();
				showShortText("1".equals(head.getCode()) ? "收货地址已修改" : head.getMessage());
				if ("1".equals(head.getCode())) {
					// Reloads both the order and the list, so the header and the check show the
					// address the server now stores.
					loadOrder();
				}
			}

			@Override
			public void onError(Exception e, int code) {
				LoadingDialog2.dismiss();
				showServerErrorText(R.string.server_error_2, ApiClient.errorOf(code));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txtview_set) {
			save();
		} else {
			finish();
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_order_edit;
	}
}
