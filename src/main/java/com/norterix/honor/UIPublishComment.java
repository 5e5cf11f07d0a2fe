package com.norterix.honor;

import android.os.Bundle;

/**
 * 发表评价：the order of the extra "OrderId" under the title of the extra "PageTitle" (the order's
 * vote state text), shown as in UIOrderDetails.
 */
public class UIPublishComment extends UIOrderDetails {
	{
		refundEntry = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = getIntent().getStringExtra("PageTitle");
		super.onCreate(savedInstanceState);
	}
}
