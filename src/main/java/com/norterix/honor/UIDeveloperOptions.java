/*
 * Shows the service address, app version and device id, read from the Session singleton once at
 * creation, under a fixed title. The text is not refreshed later, and the back icon, which closes
 * the page, is the only view with a listener.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norterix.entity.Session;
import com.norterix.honor.base.BaseUI;

/**
 * 开发者选项（extra developer，服务端允许时才有入口）：服务地址、版本与设备号。
 */
public class UIDeveloperOptions extends BaseUI implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_titmain)).setText("开发者选项");
		findViewById(R.id.imgview_set).setVisibility(View.GONE);
		findViewById(R.id.imgview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.developer_options_info)).setText("服务地址：" + Session.getInstance().getServiceUrl()
				+ "\n版本：" + Session.getInstance().getAppVersion() + "\n设备号：" + Session.getInstance().getImei());
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.developer_options;
	}
}
