/*
 * Opens the address in the PayUrl extra in a web view with JavaScript enabled. Setting a plain
 * WebViewClient makes links load inside this view instead of in a browser. Any click on the back
 * image closes the screen.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norterix.honor.base.BaseUI;

/**
 * 网页支付：加载订单的支付地址 PayUrl
 */
public class UIWebPay extends BaseUI implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_titmain)).setText(R.string.web_pay_title);
		findViewById(R.id.imgview_back).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.web_pay_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("PayUrl"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.web_pay;
	}
}
