/*
 * Shows the return and exchange terms. Agreeing stores the acceptance in user prefs and opens the
 * exchange list, and any click, agree or back, then closes this page.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norterix.honor.base.BaseUI;
import com.norterix.utils.UserPrefs;

/**
 * 退换货须知：同意后记下，以后直接进入退换货列表。
 */
public class UIExchangeClause extends BaseUI implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_titmain)).setText("退换货须知");
		findViewById(R.id.imgview_set).setVisibility(View.GONE);
		findViewById(R.id.imgview_back).setOnClickListener(this);
		findViewById(R.id.exchange_clause_agree).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.exchange_clause_agree) {
			UserPrefs.setExchangeClauseAccepted(getApplicationContext(), true);
			Redirect(UIExchangeListPager.class);
		}
		// Runs for both buttons, so after agreeing this page is finished and going back from the
		// list does not return to it.
		finish();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.exchange_clause;
	}
}
