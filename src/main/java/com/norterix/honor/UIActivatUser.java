/*
 * Shows a user activation page by loading the URL from the ActivateUrl extra into a WebView with
 * JavaScript and cookies enabled. The WebViewClient keeps every followed link inside the view and
 * ties a loading dialog to the start and finish of each page. Both the back key and the title
 * bar's back arrow close the screen.
 */
package com.norterix.honor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.honor.base.BaseUI;

/**
 * 功能：用户激活
 */
public class UIActivatUser extends BaseUI implements View.OnClickListener {
	private TextView titleText;
	private ImageView ivBack;
	private ImageView ivSet;
	// 加载页面
	private WebView webView;
	// 加载中对话框
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * 功能：初始化控件
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.txt_titmain);
		ivBack = (ImageView) findViewById(R.id.imgview_back);
		ivSet = (ImageView) findViewById(R.id.imgview_set);
		webView = (WebView) findViewById(R.id.activtuser_webview);
		titleText.setText(R.string.login_activt);
		ivSet.setVisibility(View.GONE);
		ivBack.setOnClickListener(this);

		String activateUrl = getIntent().getStringExtra("ActivateUrl");
		webView.getSettings().setJavaScriptEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.dialog_loading));
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back dismisses only the dialog and leaves the page loading; the search key is
				// consumed so it does nothing while the dialog is up.
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					dialog.dismiss();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this view and returning true keeps navigation inside the
				// activity instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书错误时取消加载
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shown on every page start, including redirects, and dismissed in onPageFinished.
				loadingDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

		});
		webView.setWebChromeClient(new MyWebClient(this));
		webView.loadUrl(activateUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen instead of stepping back through the WebView history, and false
		// is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgview_back:
			this.finish();
			break;
		}
	}

	@Override
	protected int getLayoutResId() {
		// Sets the layout directly; the returned 0 is not a layout id.
		setContentView(R.layout.activtuser);
		return 0;
	}
}
