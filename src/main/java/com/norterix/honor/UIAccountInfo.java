/*
 * Shows the user's photo, nickname, sex and birthday from a serialized user object passed in the
 * intent. The back icon, the only view with this listener, closes the page.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.entity.model.EUserBaseInfo;
import com.norterix.honor.base.BaseUI;

/**
 * 个人信息：头像、昵称、性别、生日（extra baseuserinfo，由个人中心带来）。
 */
public class UIAccountInfo extends BaseUI implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_titmain)).setText("个人信息");
		findViewById(R.id.imgview_set).setVisibility(View.GONE);
		findViewById(R.id.imgview_back).setOnClickListener(this);
		// The cast holds only if the caller put an EUserBaseInfo under this key; any other
		// Serializable would throw ClassCastException.
		EUserBaseInfo userInfo = (EUserBaseInfo) getIntent().getSerializableExtra("baseuserinfo");
		// Without the extra, the fields keep their layout defaults instead of failing.
		if (userInfo != null) {
			((SimpleDraweeView) findViewById(R.id.account_info_photo)).setImageURI(userInfo.getPicture());
			((TextView) findViewById(R.id.account_info_nickname)).setText(userInfo.getNickName());
			((TextView) findViewById(R.id.account_info_sex)).setText(userInfo.getSex());
			((TextView) findViewById(R.id.account_info_birthday)).setText(userInfo.getBirthday());
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.account_info;
	}
}
