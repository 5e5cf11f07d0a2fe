/*
 * Shows a fixed title and loads the page address passed in the CardDesc extra into a web view. The
 * back image is the only wired view, and its click closes the screen.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norterix.honor.base.BaseUI;

/**
 * 充值卡充值：显示充值卡说明页（extra CardDesc，页面地址）。
 */
public class UIRecharge extends BaseUI implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_titmain)).setText("充值卡充值");
		findViewById(R.id.imgview_set).setVisibility(View.GONE);
		findViewById(R.id.imgview_back).setOnClickListener(this);
		String cardDesc = getIntent().getStringExtra("CardDesc");
		// A null or empty CardDesc leaves the web view blank instead of loading it.
		if (!TextUtils.isEmpty(cardDesc)) {
			((WebView) findViewById(R.id.recharge_webview)).loadUrl(cardDesc);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.recharge;
	}
}
