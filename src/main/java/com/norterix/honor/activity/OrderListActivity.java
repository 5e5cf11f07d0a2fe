/*
 * Hosts the order list as four swipeable pages, each an OrderListFragment, under a row of four tab
 * labels and a sliding indicator. The starting page comes from the TYPE extra. Tab clicks move the
 * ViewPager, and the pager's scroll and selection callbacks move the indicator and recolour the
 * tabs, so the pager position decides which tab looks selected. A header button opens a web page
 * whose URL arrives later through showBoxEntry. A commodity list can also be stored and read back
 * through setCommodities and getCommodities.
 */
package com.norterix.honor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.norterix.Ebox.activity.ViewPageTransformer;
import com.norterix.entity.model.Commodity;
import com.norterix.entity.model.OrderListEntity;
import com.norterix.honor.R;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.adapter.OrderListViewPagerAdapter;
import com.norterix.honor.base.BaseFragmentUI;
import com.norterix.honor.fragment.OrderListFragment;
import com.norterix.utils.DisplayUtils;

import java.util.ArrayList;

public class OrderListActivity extends BaseFragmentUI implements View.OnClickListener{
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private int initialTab = 0;  //初始显示哪个Tab
	private View indicator;
	private int colorNormal, colorSelected;
	private TextView allTab, waitPaymentTab, waitReceivingTab, waitAppraisedTab;  //四个Tab
	private ArrayList<Commodity> commodities;
	private ImageView backButton;
	private TextView titleView, settingView;
	/**
	 * Target of the header button. It stays null until showBoxEntry accepts a box entry and is
	 * never replaced once set.
	 */
	private String pageUrl = null;

	public ArrayList<Commodity> getCommodities() {
		return commodities;
	}

	/**
	 * type is the index of the tab to open first, 0 to 3; updateTabColors shows what other values
	 * do.
	 */
	public static void launch(Context context, int type) {
		Intent intent = new Intent(context, OrderListActivity.class);
		intent.putExtra("TYPE", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The enter animation is set before super.onCreate; finish sets the matching exit
		// animation.
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
		super.onCreate(savedInstanceState);
		initialTab = getIntent().getIntExtra("TYPE", 0);
		initTitleBar();
		initViewPager();
	}

	private void initViewPager() {
		colorNormal = Color.parseColor("#333333");
		colorSelected = Color.parseColor("#385C9A");
		allTab = (TextView) findViewById(R.id.order_list_all);
		waitPaymentTab = (TextView) findViewById(R.id.order_list_wait_payment);
		waitReceivingTab = (TextView) findViewById(R.id.order_list_wait_receiving);
		waitAppraisedTab = (TextView) findViewById(R.id.order_list_wait_appraised);
		allTab.setOnClickListener(this);
		waitPaymentTab.setOnClickListener(this);
		waitReceivingTab.setOnClickListener(this);
		waitAppraisedTab.setOnClickListener(this);
		indicator = findViewById(R.id.list_header_indicator);

		initFragments();
		viewPager = (ViewPager) findViewById(R.id.orderlist_vp);
		viewPager.setAdapter(new OrderListViewPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setPageTransformer(true, new ViewPageTransformer(ViewPageTransformer.TransformType.DEPTH));
		viewPager.setCurrentItem(initialTab);

		// The page listener is added only after this call, so onPageSelected does not fire for the
		// starting page, and its tab must be coloured by hand.
		updateTabColors(initialTab);
		viewPager.setOffscreenPageLimit(4);  //设置ViewPager的预加载
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Moves the indicator one quarter of the screen width per page, using integer
				// division for the quarter. On a 1080 px screen, position 1 with offset 0.5 gives
				// 270 * 1.5 = 405 px.
				ViewHelper.setTranslationX(indicator, DisplayUtils.getInstance(getApplicationContext()).getScreenWidth() / 4 * (position + positionOffset));
			}

			@Override
			public void onPageSelected(int position) {
				updateTabColors(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * Gives the tab at position the selected colour and the other three the normal one. A position
	 * outside 0 to 3 leaves every colour as it was.
	 */
	private void updateTabColors(int position) {
		switch (position) {
			case 0:
				allTab.setTextColor(colorSelected);
				waitPaymentTab.setTextColor(colorNormal);
				waitReceivingTab.setTextColor(colorNormal);
				waitAppraisedTab.setTextColor(colorNormal);
				break;
			case 1:
				allTab.setTextColor(colorNormal);
				waitPaymentTab.setTextColor(colorSelected);
				waitReceivingTab.setTextColor(colorNormal);
				waitAppraisedTab.setTextColor(colorNormal);
				break;
			case 2:
				allTab.setTextColor(colorNormal);
				waitPaymentTab.setTextColor(colorNormal);
				waitReceivingTab.setTextColor(colorSelected);
				waitAppraisedTab.setTextColor(colorNormal);
				break;
			case 3:
				allTab.setTextColor(colorNormal);
				waitPaymentTab.setTextColor(colorNormal);
				waitReceivingTab.setTextColor(colorNormal);
				waitAppraisedTab.setTextColor(colorSelected);
				break;
			default:
				break;
		}
	}

	//初始化Fragment数据
	private void initFragments() {
		fragments = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			// The first page passes 0 and page i passes i + 3, so the four fragments receive 0, 4,
			// 5 and 6; page 2, for example, passes 5.
			OrderListFragment orderListFragment = OrderListFragment.newInstance((i == 0 ? 0 : i + 3));
			fragments.add(orderListFragment);
		}
	}

	private void initTitleBar() {
		titleView = (TextView) findViewById(R.id.txt_titmain);
		backButton = (ImageView) findViewById(R.id.imgview_back);
		settingView = (TextView) findViewById(R.id.txtview_set);
		titleView.setText("我的订单");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		settingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens UIWebPage with the current pageUrl, which is null if showBoxEntry has not
				// set it yet.
				Intent it = new Intent();
				it.setClass(mActivity, UIWebPage.class);
				it.putExtra("PageUrl", pageUrl);
				startActivity(it);
			}
		});
	}

	//设置盒子订单入口
	public void showBoxEntry(OrderListEntity.BoxInfoEntity boxInfoEntity) {
		// The entry appears at most once. pageUrl must still be empty, the show flag must be "1",
		// and both URL and tag must be non-empty. Later calls change nothing, and the entry is
		// never hidden again.
		if (TextUtils.isEmpty(pageUrl) && TextUtils.equals(boxInfoEntity.getIsShowBoxUrl(), "1") && !TextUtils.isEmpty(boxInfoEntity.getBoxUrl()) && !TextUtils.isEmpty(boxInfoEntity.getBoxTag())) {
			settingView.setVisibility(View.VISIBLE);
			settingView.setText("乐享盒子订单");
			pageUrl = boxInfoEntity.getBoxUrl();
		}
	}

	@Override
	protected int getLayoutResId() {
		setContentView(R.layout.activity_order_list);
		return 0;
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation is applied after super.finish.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	@Override
	public void onClick(View view) {
		// Each tab scrolls the pager smoothly to its page; the tab colours then follow from
		// onPageSelected.
		switch (view.getId()) {
			case R.id.order_list_all:
				viewPager.setCurrentItem(0, true);
				break;
			case R.id.order_list_wait_payment:
				viewPager.setCurrentItem(1, true);
				break;
			case R.id.order_list_wait_receiving:
				viewPager.setCurrentItem(2, true);
				break;
			case R.id.order_list_wait_appraised:
				viewPager.setCurrentItem(3, true);
				break;
			default:
				break;
		}
	}

	/**
	 * Stores the list that getCommodities returns; this activity never reads it itself.
	 */
	public void setCommodities(ArrayList<Commodity> commodities) {
		this.commodities = commodities;
	}
	
}
