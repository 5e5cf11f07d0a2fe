/*
 * Posts a star rating and a text for one order to the order comment call, with a loading dialog
 * shown while the call runs. The order id is read once in onCreate and kept in orderId. onClick
 * builds the request from the rating bar and text field as they stand at the moment of submitting.
 * The callback closes the screen only when the head code is "1".
 */
package com.norterix.honor;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norterix.honor.base.BaseUI;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.LoadingDialog2;

/**
 * 评价晒单：rates the delivered order of the extra "OrderId" with one to five stars and a text, under
 * the title of the extra "PageTitle". The shop puts the comment on each goods of the order.
 */
public class UIPublishComment extends BaseUI implements View.OnClickListener {
	String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("OrderId");
		((TextView) findViewById(R.id.txt_titmain)).setText(getIntent().getStringExtra("PageTitle"));
		findViewById(R.id.imgview_set).setVisibility(View.INVISIBLE);
		findViewById(R.id.imgview_back).setOnClickListener(this);
		findViewById(R.id.comment_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than submit closes the screen; the back image is the only other wired
		// view.
		if (v.getId() != R.id.comment_submit) {
			finish();
			return;
		}
		LoadingDialog2.show(this);
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		map.put("OrderId", orderId);
		// The cast to int drops any fraction, so a bar showing 3.5 stars sends "3".
		map.put("CommentRate", String.valueOf((int) ((RatingBar) findViewById(R.id.comment_rating)).getRating()));
		map.put("CommentContent", ((EditText) findViewById(R.id.comment_text)).getText().toString());
		ApiClient.postMap("norterix.mapi.v4.order.comment.add", map, new ApiCallback() {
			@Override
			public void onSuccess(Object json, ApiResponse.Head head) {
				// Both callbacks dismiss the dialog before anything else, on success and on
				// failure alike.
				LoadingDialog2.dismiss();
				if ("1".equals(head.getCode())) {
					showShortText("评价成功");
					finish();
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

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_publish_comment;
	}
}
