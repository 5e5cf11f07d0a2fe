/*
 * Builds the coupon tabs from the mode extra: one cart fragment, two settlement fragments, or
 * three account fragments with statuses 0 to 2. page prepares each fragment with the screen width,
 * its status and this activity as listener, and the tab titles are added in the same order as the
 * fragments. In mode 2 the coupon in Session's order info is remembered at start and compared by
 * reference in finish; a different one brings SettlementActivity back to the top.
 */
package com.norterix.honor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norterix.entity.Session;
import com.norterix.entity.model.CouponListConst;
import com.norterix.entity.model.ECoupon;
import com.norterix.honor.R;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.adapter.CouponListAdapter;
import com.norterix.honor.base.BaseFragmentActivity;
import com.norterix.honor.fragment.couponlist.CouponBaseFragment;
import com.norterix.honor.fragment.couponlist.CouponlistAccountFragment;
import com.norterix.honor.fragment.couponlist.CouponlistCartFragment;
import com.norterix.honor.fragment.couponlist.CouponlistSettlementFragment;

import java.util.ArrayList;

/**
 * 优惠券列表. Mode 0 shows my coupons (usable, used, expired), mode 1 the coupons to choose for the
 * cart, mode 2 those to choose for settlement (available, unavailable; jumpType "1" opens on the
 * unavailable ones). Each fragment gets the screen width, which its adapter sizes the rows by, and
 * its list status.
 */
public class CouponList4AllActivity extends BaseFragmentActivity implements CouponBaseFragment.DescribeUrlListener {

    /**
     * Passes no jumpType, so a settlement list opens on its first tab.
     */
    public static void start(Context context, int mode) {
        start(context, mode, null);
    }

    public static void start(Context context, int mode, String jumpType) {
        Intent intent = new Intent(context, CouponList4AllActivity.class);
        // Any mode other than 1 or 2, including the default 0, shows my coupons.
        intent.putExtra("mode", mode);
        intent.putExtra("jumpType", jumpType);
        context.startActivity(intent);
    }

    private TextView describeButton;
    private int mode;
    /**
     * The settlement's coupon when the list opened; choosing one replaces it.
     */
    private ECoupon settlementCoupon;

    @Override
    protected int getLayoutResId() {
        // The layout is set here, and 0 is returned instead of a layout id.
        setContentView(R.layout.activity_coupon_list_4_all);
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra("mode", 0);
        findViewById(R.id.imgview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.txt_titmain)).setText(mode == 0 ? R.string.coupon_title_mine : R.string.coupon_title_choose);
        describeButton = (TextView) findViewById(R.id.txtview_set);

        ArrayList<CouponBaseFragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        if (mode == 1) {
            fragments.add(page(new CouponlistCartFragment(), CouponListConst.COUPON_SELECTING));
            titles.add(getString(R.string.coupon_title_choose));
        } else if (mode == 2) {
            fragments.add(page(new CouponlistSettlementFragment(), CouponListConst.COUPON_ENABLED));
            fragments.add(page(new CouponlistSettlementFragment(), CouponListConst.COUPON_DISABLED));
            titles.add(getString(R.string.coupon_tab_available));
            titles.add(getString(R.string.coupon_tab_unavailable));
        } else {
            // Statuses 0, 1 and 2 line up with the usable, used and expired titles added below, in
            // that order.
            for (int status = 0; status < 3; status++) {
                fragments.add(page(new CouponlistAccountFragment(), status));
            }
            titles.add(getString(R.string.coupon_tab_usable));
            titles.add(getString(R.string.coupon_tab_used));
            titles.add(getString(R.string.coupon_tab_expired));
        }
        ViewPager pager = (ViewPager) findViewById(R.id.coupon_list_pager);
        pager.setAdapter(new CouponListAdapter(fragments, getSupportFragmentManager()));
        // A limit equal to the page count keeps every page's fragment alive while swiping, so
        // switching tabs does not recreate them.
        pager.setOffscreenPageLimit(fragments.size());
        TabLayout tabs = (TabLayout) findViewById(R.id.coupon_list_tabs);
        tabs.setupWithViewPager(pager);
        // setupWithViewPager makes one tab per page, and each branch adds as many titles as
        // fragments, so each getTabAt index exists.
        for (int i = 0; i < titles.size(); i++) {
            tabs.getTabAt(i).setText(titles.get(i));
        }
        // With a single page, which is mode 1, the tab strip is hidden.
        if (fragments.size() == 1) {
            tabs.setVisibility(View.GONE);
        }
        if (mode == 2) {
            // Read before any choice is made on this screen; finish compares against this
            // reference.
            settlementCoupon = Session.getInstance().getOrderInfo().getCoupon();
            if (TextUtils.equals("1", getIntent().getStringExtra("jumpType"))) {
                // Page 1 is the unavailable tab.
                pager.setCurrentItem(1);
            }
        }
    }

    /**
     * After a coupon is chosen for settlement, SettlementActivity is brought back, which loads the
     * order again with it.
     */
    @Override
    public void finish() {
        super.finish();
        // Example: settlement opened with coupon A, and B is chosen; the reference in Session now
        // differs, so SettlementActivity is brought back. != compares references, so a new object
        // with the same content also counts as a change.
        if (mode == 2 && Session.getInstance().getOrderInfo().getCoupon() != settlementCoupon) {
            // With CLEAR_TOP and SINGLE_TOP, screens above an existing SettlementActivity are
            // closed and that instance receives the intent in onNewIntent rather than being
            // created again.
            startActivity(new Intent(this, SettlementActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    private CouponBaseFragment page(CouponBaseFragment fragment, int status) {
        // The width is in pixels, from the current display metrics.
        fragment.setScreenWidth(getResources().getDisplayMetrics().widthPixels);
        fragment.setStatus(status);
        fragment.setListener(this);
        return fragment;
    }

    /**
     * My coupons send the address of their rules; the title bar then offers them.
     */
    @Override
    public void onDescribeUrl(String content, final Object url) {
        // Each call replaces the button's text and listener, so the last url sent is the one
        // opened; content is not used.
        describeButton.setText(R.string.coupon_describe);
        describeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIWebPage.startActivityByLoadURL(CouponList4AllActivity.this, (String) url);
            }
        });
    }
}
