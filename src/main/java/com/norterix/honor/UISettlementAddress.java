/*
 * Lists the user's addresses and reloads them on every onResume, so edits made in the editor show
 * when the user comes back. addresses holds the parsed entries and adapter their text from
 * describe, in the same order, so a tapped row maps to its entry. A row tap or the add button
 * opens UISettlementAddressNewEdit with IsAddressManager set.
 */
package com.norterix.honor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.entity.EAddressMod;
import com.norterix.honor.base.BaseUI;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.AddressParser;
import com.norterix.utils.ApiResponse;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址管理（extra IsAddressManager）：地址列表，点一条编辑或删除，底部新增；回到此页时重新读取。
 */
public class UISettlementAddress extends BaseUI implements View.OnClickListener {

	/**
	 * Index-aligned with the adapter's rows; loadAddresses replaces both together.
	 */
	private List<EAddressMod> addresses = new ArrayList<EAddressMod>();
	private ArrayAdapter<String> adapter;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_titmain)).setText("收货地址");
		findViewById(R.id.imgview_set).setVisibility(View.GONE);
		findViewById(R.id.imgview_back).setOnClickListener(this);
		findViewById(R.id.address_manager_add).setOnClickListener(this);
		emptyText = (TextView) findViewById(R.id.address_manager_empty);
		ListView listView = (ListView) findViewById(R.id.address_manager_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openEditor(addresses.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so this covers the first load as well and onCreate needs
		// none.
		loadAddresses();
	}

	private void loadAddresses() {
		// The body is the text of an empty ApiResponse; the callback gets the raw answer text that
		// addressesOf parses.
		ApiClient.postRaw("norterix.mapi.user.address.list.get", new ApiResponse().toJsonString(), new ApiCallback() {
			@Override
			public void onSuccess(Object json, ApiResponse.Head head) {
				List<EAddressMod> read = addressesOf(UISettlementAddress.this, json);
				// After a failed call the previous list and rows stay as they were.
				if (read == null) {
					return;
				}
				addresses = read;
				adapter.clear();
				for (EAddressMod address : addresses) {
					adapter.add(describe(address));
				}
				// The empty hint shows only when zero addresses were read.
				emptyText.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onError(Exception e, int code) {
				showServerErrorText(R.string.server_error_2, ApiClient.errorOf(code));
			}
		});
	}

	/**
	 * The addresses of the address list call's answer (postRaw's text); null, with the shop's
	 * message shown, when the call failed. UIOrderEdit reads them the same way.
	 */
	static List<EAddressMod> addressesOf(BaseUI ui, Object json) {
		// A null head shows the generic server_error_1 text; a head with a code other than "1"
		// shows its own message.
		ApiResponse response = new ApiResponse((String) json);
		if (response.getHead() == null || !"1".equals(response.getHead().getCode())) {
			ui.showShortText(response.getHead() == null ? ui.getString(R.string.server_error_1) : response.getHead().getMessage());
			return null;
		}
		try {
			return AddressParser.parseAddressList(response);
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error is logged and gives an empty list rather than null, so the caller
			// clears the rows and shows the empty hint.
			return new ArrayList<EAddressMod>();
		}
	}

	static String describe(EAddressMod address) {
		// Example: consignee A, mobile M, default, province P, city C, region R, address X gives
		// "A  M  [默认]" then a new line and "PCRX"; the parts of the second line are joined with
		// nothing between them.
		return address.getConsignee() + "  " + address.getConsigneeMobile() + (address.IsDefault() ? "  [默认]" : "")
				+ "\n" + address.getProvince() + address.getCity() + address.getRegion() + address.getConsigneeAddress();
	}

	/**
	 * A null address adds a new one; an address opens it for editing, with its delete button.
	 */
	private void openEditor(EAddressMod address) {
		Intent intent = new Intent(this, UISettlementAddressNewEdit.class);
		// Without the address extra the editor opens blank, for adding.
		if (address != null) {
			intent.putExtra("address", address);
		}
		intent.putExtra("IsAddressManager", true);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.address_manager_add) {
			openEditor(null);
		} else {
			finish();
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.address_manager;
	}
}
