package com.norterix.Ebox.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norterix.entity.model.CouponListConst;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseActivity;
import com.norterix.honor.fragment.couponlist.CouponlistAccountFragment;

/**
 * 盒子优惠券中心：the user's coupons that can be used, as the account's coupon list shows them.
 */
public class BoxCouponListActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_box_coupon_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findView(R.id.txt_titmain)).setText(R.string.ebox_coupon);
        findView(R.id.imgview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            CouponlistAccountFragment fragment = new CouponlistAccountFragment();
            // the list sizes its rows by the screen width; status 0 lists the coupons that can be used
            fragment.setScreenWidth(getResources().getDisplayMetrics().widthPixels);
            fragment.setStatus(CouponListConst.COUPON_AVAILABLE);
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().add(R.id.box_coupon_container, fragment).commit();
        }
    }
}
