/*
 * Asks the server whether the order in the OrderId extra can get a card. On code "1" with a body,
 * it parses that body as a JSON string and shows the image at its CardImgUrl; other codes show the
 * server message.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.honor.base.BaseUI;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单贺卡：显示订单 OrderId 可领取的贺卡
 */
public class UIGreetingCard extends BaseUI implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_titmain)).setText(R.string.greeting_card_title);
		findViewById(R.id.imgview_back).setOnClickListener(this);
		ArrayMap<String, String> params = new ArrayMap<>();
		params.put("OrderId", getIntent().getStringExtra("OrderId"));
		// This is a raw ApiCallback, so the body arrives as Object, and the cast to String below
		// relies on the client passing the JSON text.
		ApiClient.postMap("norterix.mapi.v4.order.checkordercangetcard", params, new ApiCallback() {
			@Override
			public void onError(Exception e, int code) {
				showShortText(getString(R.string.server_error_2));
			}

			@Override
			public void onSuccess(Object object, ApiResponse.Head head) {
				if ("1".equals(head.getCode()) && object != null) {
					try {
						((SimpleDraweeView) findViewById(R.id.greeting_card_img))
								.setImageURI(new JSONObject((String) object).optString("CardImgUrl"));
					} catch (JSONException e) {
						// A body that is not valid JSON leaves the image empty, with no message to
						// the user.
						e.printStackTrace();
					}
				} else {
					showShortText(head.getMessage());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.greeting_card;
	}
}
