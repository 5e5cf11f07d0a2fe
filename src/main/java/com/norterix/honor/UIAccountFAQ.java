/*
 * Shows the static FAQ layout under a fixed title and hides the settings icon. Any click closes
 * the page, since the back icon is the only view given this listener.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norterix.honor.base.BaseUI;

/**
 * 常见问题：购物、配送、支付与售后的问答。
 */
public class UIAccountFAQ extends BaseUI implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_titmain)).setText("常见问题");
		findViewById(R.id.imgview_set).setVisibility(View.GONE);
		findViewById(R.id.imgview_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.account_faq;
	}
}
