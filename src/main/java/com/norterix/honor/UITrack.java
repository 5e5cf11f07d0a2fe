/*
 * Requests the tracking steps of one order in onCreate and appends each step to a plain text list
 * as its time followed by its text. The raw answer is read as a JSON object whose Tracks array
 * gives the rows, in the order they are received. A failed call or a code other than "1" shows a
 * message and leaves the list empty.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.honor.base.BaseUI;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.LoadingDialog2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 订单跟踪：the steps of the order of the extra "OrderId", newest first, each with its time.
 */
public class UITrack extends BaseUI implements View.OnClickListener {
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_titmain)).setText("订单跟踪");
		findViewById(R.id.imgview_set).setVisibility(View.INVISIBLE);
		findViewById(R.id.imgview_back).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		((ListView) findViewById(R.id.track_steps)).setAdapter(adapter);
		LoadingDialog2.show(this);
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("OrderId", getIntent().getStringExtra("OrderId"));
		ApiClient.postMap("norterix.mapi.v4.order.track.get", map, new ApiCallback() {
			@Override
			public void onSuccess(Object json, ApiResponse.Head head) {
				LoadingDialog2.dismiss();
				// On a code other than "1" the message is shown and no rows are added.
				if (!"1".equals(head.getCode())) {
					showShortText(head.getMessage());
					return;
				}
				try {
					// No sorting happens here; rows appear in the order of the Tracks array.
					JSONArray steps = new JSONObject((String) json).getJSONArray("Tracks");
					for (int i = 0; i < steps.length(); i++) {
						// Example: a step with Time t and Text x becomes "t  x". A missing Time or
						// Text key throws JSONException, which ends the loop and keeps only the
						// rows added before it.
						adapter.add(steps.getJSONObject(i).getString("Time") + "  " + steps.getJSONObject(i).getString("Text"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
		finish();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_track;
	}
}
