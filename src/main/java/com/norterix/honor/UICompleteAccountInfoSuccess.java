/*
 * Confirmation screen shown once account info is complete. The back arrow just closes it. The view
 * button opens CouponList4AllActivity with 0 and closes this screen, so back does not return here.
 * As on the other screens, getLayoutResId sets the layout itself and returns 0.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.honor.activity.CouponList4AllActivity;
import com.norterix.honor.base.BaseUI;

/**
 * 完善账户信息
 * 
 */
public class UICompleteAccountInfoSuccess extends BaseUI implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		findViewById(R.id.btn_complete_account_info_view).setOnClickListener(this);
	}

	private void initTitle() {
		TextView txttitmain = (TextView) findViewById(R.id.txt_titmain);
		ImageView backView = (ImageView) findViewById(R.id.imgview_back);
		ImageView settingView = (ImageView) findViewById(R.id.imgview_set);
		txttitmain.setText("完善账号信息");
		// INVISIBLE rather than GONE keeps the icon's space in the title bar.
		settingView.setVisibility(View.INVISIBLE);
		backView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgview_back:
				finish();
				break;
			case R.id.btn_complete_account_info_view:
				CouponList4AllActivity.start(this,0);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected int getLayoutResId() {
		// Sets the content view itself and returns 0 instead of a layout id.
		setContentView(R.layout.complete_account_info_success);
		return 0;
	}
}
