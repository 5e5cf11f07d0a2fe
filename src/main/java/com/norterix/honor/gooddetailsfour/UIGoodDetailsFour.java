/*
 * Shows one commodity's detail screen. Loading first runs the recommended-goods task, and
 * showRecommend then starts the "get" detail task, so both results come back through the task
 * callbacks onAsyncTaskStart, onAsyncTaskInBackground and onAsyncTaskEnd, keyed by task name. A
 * returned EGood is cached in Session, kept in the good field and bound to the views by
 * setupWebView and bindGoodData. Spec taps, seckill timers and delivery-area choices all re-run
 * "get" with the current commodityId, which rebinds the whole screen. Promotion and delivery
 * choices open in one shared bottomSheet, and most user actions are reported through EPlusTracker
 * using the eplusEvent created on load.
 */
package com.norterix.honor.gooddetailsfour;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.flexbox.FlexboxLayout;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.norterix.EPlus.BaseEplusUtils;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.EWidget.ECommodityDetailLayout;
import com.norterix.EWidget.EScrollView;
import com.norterix.EWidget.EWebView;
import com.norterix.bottomsheet.GuideHost;
import com.norterix.bottomsheet.GuideListener;
import com.norterix.bottomsheet.GuidePage;
import com.norterix.bottomsheet.PopupGuideBuilder;
import com.norterix.entity.Session;
import com.norterix.entity.model.BaseEplus;
import com.norterix.entity.model.CityEntity;
import com.norterix.entity.model.DeliveryAreaEntity;
import com.norterix.entity.model.DeliveryAreasEntity;
import com.norterix.entity.model.EComment;
import com.norterix.entity.model.EGood;
import com.norterix.entity.model.EHomeItem;
import com.norterix.entity.model.EPlus;
import com.norterix.entity.model.EProduct;
import com.norterix.entity.model.EShareMod;
import com.norterix.entity.model.LocationEntity;
import com.norterix.entity.model.LocationHistoryEntity;
import com.norterix.honor.R;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.base.BaseFragmentUI;
import com.norterix.honor.fragment.GoodDetailDeliveryLocationFragment;
import com.norterix.honor.fragment.GoodDetailPromotionFragment;
import com.norterix.honor.fragment.GoodDetailSelectedOtherLocationFragment2;
import com.norterix.honor.login.UILogin;
import com.norterix.honor.util.ColorUtils;
import com.norterix.huanxin.CustomService;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.net.ApiClient2;
import com.norterix.utils.BuyNowHelper;
import com.norterix.utils.CartButtonHelper;
import com.norterix.utils.CartManager;
import com.norterix.utils.DialogHelper;
import com.norterix.utils.DisplayUtils;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.Logger;
import com.norterix.utils.PriceFormatter;
import com.norterix.utils.PriceFormatter2;
import com.norterix.utils.PromotionViewBuilder;
import com.norterix.utils.PullDownEnlarger;
import com.norterix.utils.ApiResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, the GuideListener for its bottom sheets and the listener
 * for both location fragments, so all their callbacks land here and act on the shared bottomSheet,
 * good and commodityId fields.
 */
public class UIGoodDetailsFour extends BaseFragmentUI implements View.OnClickListener, GuideListener, GoodDetailDeliveryLocationFragment.DeliveryLocationListener, GoodDetailSelectedOtherLocationFragment2.OnCitySelectedListener {
	/**
	 * Set in onCreate and used by showComments to swap the comment fragment into the appraise
	 * frame.
	 */
	public FragmentManager fragmentManager;
	/**
	 * Holds the one bottom sheet currently built. The promotion sheet, the address sheet and the
	 * city sheet all replace it, and the guide callbacks and location callbacks below act on
	 * whichever sheet it holds.
	 */
	private GuideHost bottomSheet;
	private UMSocialService shareService = UMServiceFactory.getUMSocialService("myshare");//友盟一键分享
	private EScrollView detailScroll;
	private DisplayMetrics displayMetrics;
	private EShareMod shareInfo;    // 分享信息
	private View topButton, cartIcon, promotionLayout;
	private LinearLayout privateLayout;
	private TextView privateTitleText, privateHintText, privateButton;
	private TextView cartCountText;
	private TextView buyNowButton, addToCartButton;
	private EWebView webView;
	private RecyclerView allBuyRecycler;
	private ImageView backButton, moreButton;
	private TextView titleOfGoodText;
	private TextView titleText;//商品标题
	private TextView subTitleText;
	private TextView promotionTagText;//优惠信息
	private TextView priceText;//商品价格
	private TextView originalPriceText;//商品原价
	private ImageView reduceButton;//减按钮
	private ImageView addButton;//加按钮
	private EditText countEdit;//显示购买商品的件数
	private LinearLayout dateLayout;//配送
	private TextView deliveryLocationText;//产地
	private TextView deliveryTipsText;//配送提示
	private LinearLayout specLayout, appraiseLayout;//规格,点击展示评论父布局
	private FlexboxLayout specFlex;
	private TextView appraiseArrow;//指向点击的箭头
	private TextView appraiseTitle;//评论的题目
	private FrameLayout appraiseFrame;//显示评论内容
	private ECommodityDetailLayout sectionLayout;//显示和隐藏图文详情的区域
	private ConvenientBanner banner;//轮播图
	/**
	 * Built from the big-photo list on each bind and passed to the banner as its page data.
	 */
	private List<String> bannerUrls;
	private PopupWindow menuPopup;
	/**
	 * The commodity currently bound. It stays null until the first "get" result arrives, which is
	 * why the buy-now and add-to-cart clicks check it first.
	 */
	private EGood good;
	/**
	 * Read from the intent on load. A spec tap overwrites it before the next "get", and each
	 * successful "get" replaces it with the id the server returns, so showSpecs compares spec ids
	 * against the commodity actually shown.
	 */
	private String commodityId;

	private boolean specSwitched = false;    // 是否有点过规格的“切换”，为true时将不显示评论列表
	private FragmentAppraiseModule appraiseModule;
	private View mainView, cantDeliveryView, refundView, chihuoView;
	private TextView noReasonText, limitText, locationText, stockText, timeDeliveryText, chihuoTitleText, readNumText;
	private SimpleDraweeView chihuoImage;
	private RelativeLayout titleBackground;
	private View titleLine;

	/**
	 * Makes sure the description-view event is tracked only on the first open of the detail
	 * section in this activity's life.
	 */
	private boolean firstShow = true;

	private LinearLayout bottomLeftLayout;
	/**
	 * The bottom-left block's layout weight taken from the XML in initViews. The two-button state
	 * restores it after a one-button state has set the weight to 2.
	 */
	private float bottomLeftWeight;

	// 促销专区安排
	private LinearLayout promotionsContainer;
	// 抢购专区安排
	private LinearLayout saleArea, saleTimeArea;
	private TextView saleHourText, saleMinuteText, saleSecondText, saleRemarkText;

	/**
	 * Restarts a "get" request once a not-yet-started seckill reaches its start time.
	 */
	private CountDownTimer refreshTimer;
	/**
	 * Drives the hour, minute and second fields while a seckill is running, then re-runs "get"
	 * when it ends. onDestroy cancels both timers so neither one fires a request after the screen
	 * is gone.
	 */
	private CountDownTimer secKillTimer;

	private CartButtonHelper cartButtonHelper;

	/**
	 * 跳转到商品详情
	 *
	 * @param context
	 * @param commodityId
	 */
	public static void startDetails(Context context, String commodityId) {
		// Copies the tracking context that is current at the moment of navigation into the static
		// field. Because the field is static, the value is shared by every instance of this
		// screen.
		eplusBase = BaseEplusUtils.getInstance().current();
		Intent intent = new Intent(context, UIGoodDetailsFour.class);
		intent.putExtra("CommodityId", commodityId);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResId() {
		// The layout is set directly with setContentView in onCreate, so this returns 0.
		return 0;
	}

	//EPlus 统计需要，从列表页带的上一页的eplusFrom
	private static BaseEplus eplusBase;
	private EPlus eplusEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initViews, because every findViewById there depends
		// on it. setupBanner and bindListeners in turn use the views that initViews found.
		setContentView(R.layout.activity_four_good_details);
		fragmentManager = getSupportFragmentManager();
		//绑定组建
		initViews();
		//设置商品图组建
		setupBanner();
		//绑定点击事件
		bindListeners();

		loadCommodity();

	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();

	}

	@Override
	protected void onDestroy() {
		// The helper is released only if it was created, which happens only for a good with at
		// least one big photo. Cancelling the two named tasks stops their late results from
		// reaching onAsyncTaskEnd.
		super.onDestroy();
		if (cartButtonHelper != null) {
			cartButtonHelper.release();
		}
		cancelAsyncTask("get");
		cancelAsyncTask("REQUEST_GET_RECOMMEND");
		// Either timer's onFinish would otherwise still run executeAsyncTask("get") after the
		// activity is destroyed.
		if (secKillTimer != null) {
			secKillTimer.cancel();
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause(); //暂停网页中正在播放的视频
	}

	private void initViews() {
		webView = (EWebView) findViewById(R.id.activity_four_good_details_webView);
		cartCountText = (TextView) findViewById(R.id.activity_four_good_details_txt5CartNum_bottom_bar);
		cartIcon = findViewById(R.id.img5Cart_bottom_bar);
		appraiseLayout = (LinearLayout) findViewById(R.id.activity_four_good_details_appraise);
		addToCartButton = (TextView) findViewById(R.id.addToCart);
		appraiseFrame = (FrameLayout) findViewById(R.id.activity_four_good_details_appraise_frame);
		sectionLayout = (ECommodityDetailLayout) findViewById(R.id.activity_four_gooddetails_sectionlayout);
		banner = (ConvenientBanner) findViewById(R.id.convenientBanner);
		reduceButton = (ImageView) findViewById(R.id.imgReduce_cart_item);
		addButton = (ImageView) findViewById(R.id.imgAdd_cart_item);
		countEdit = (EditText) findViewById(R.id.cart_item_tv_count_status);
		privateLayout = (LinearLayout) findViewById(R.id.activity_four_good_detail_private);
		privateTitleText = (TextView) findViewById(R.id.activity_four_good_detail_private_title);
		privateHintText = (TextView) findViewById(R.id.activity_four_good_detail_private_hint);
		privateButton = (TextView) findViewById(R.id.activity_four_good_detail_private_btn);
		detailScroll = (EScrollView) findViewById(R.id.activity_four_good_details_scroll);
		titleBackground = (RelativeLayout) findViewById(R.id.title_of_good_background);
		backButton = (ImageView) findViewById(R.id.title_of_good_back);
		moreButton = (ImageView) findViewById(R.id.title_of_good_more);
		titleOfGoodText = (TextView) findViewById(R.id.title_of_good_title);
		titleLine = findViewById(R.id.title_of_good_background_line);

		mainView = findViewById(R.id.activity_four_good_details_main);
		cantDeliveryView = findViewById(R.id.activity_four_good_details_cant_delivery);
		refundView = findViewById(R.id.activity_four_good_details_7days_refund);
		noReasonText = (TextView) findViewById(R.id.activity_four_good_details_can_no_reason_tv);
		limitText = (TextView) findViewById(R.id.activity_four_good_details_limit_tv);
		locationText = (TextView) findViewById(R.id.activity_four_good_details_location_tv);
		stockText = (TextView) findViewById(R.id.activity_four_good_details_stock_tv);
		timeDeliveryText = (TextView) findViewById(R.id.activity_four_good_details_time_delivery_tv);
		buyNowButton = (TextView) findViewById(R.id.buy_at_now);
		promotionLayout = findViewById(R.id.activity_four_details_promotion_layout);
		topButton = findViewById(R.id.activity_four_good_details_top_btn);
		promotionsContainer = (LinearLayout) findViewById(R.id.activity_four_details_promotions);
		saleArea = (LinearLayout) findViewById(R.id.sale_area);
		saleTimeArea = (LinearLayout) findViewById(R.id.sale_time_area);
		saleHourText = (TextView) findViewById(R.id.sale_time_h);
		saleMinuteText = (TextView) findViewById(R.id.sale_time_m);
		saleSecondText = (TextView) findViewById(R.id.sale_time_s);
		saleRemarkText = (TextView) findViewById(R.id.sale_remark);
		bottomLeftLayout = (LinearLayout) findViewById(R.id.botton_leftlayout);
		// Reads the weight before any binding changes it, so the two-button state in bindGoodData
		// can put the original value back.
		bottomLeftWeight = ((LinearLayout.LayoutParams) bottomLeftLayout.getLayoutParams()).weight;
	}

	/**
	 * 绑定点击事件
	 */
	private void bindListeners() {
		// The detail section reports only CLOSE and OPEN here, and they are mapped to 0 and 1 for
		// updateScrollState.
		sectionLayout.setOnSlideDetailsListener(new ECommodityDetailLayout.SlideDetailsListener() {
			@Override
			public void onStatusChanged(ECommodityDetailLayout.Status status) {
				if (status == ECommodityDetailLayout.Status.CLOSE) {
					// 关闭状态
					updateScrollState(0);
				} else if (status == ECommodityDetailLayout.Status.OPEN) {
					// 打开状态
					updateScrollState(1);
				}
			}
		});
		cartIcon.setOnClickListener(this);
		addToCartButton.setOnClickListener(this);
		topButton.setOnClickListener(this);

		buyNowButton.setOnClickListener(this);
		privateButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		promotionLayout.setOnClickListener(this);
		reduceButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		detailScroll.setOnEScrollChangeListener(new EScrollView.ScrollChangeListener() {
			@Override
			public void onScrollChanged(View v, int l, int t, int oldl, int oldt) {
				// Fades the title bar in over the banner's height, which setupBanner sets to the
				// screen width. Above that height the bar stays at alpha 240 with the divider
				// shown, and at the top it is fully transparent with the title hidden.
				if (t <= 0) {
					titleBackground.setBackgroundColor(Color.argb(0, 255, 255, 255));
					titleLine.setVisibility(View.GONE);
					titleOfGoodText.setVisibility(View.INVISIBLE);
				} else if (t > 0 && t <= banner.getHeight()) {
					// The fraction scrolled through the banner is scaled to 0–240. For a 1080 px
					// banner scrolled to t = 540 this gives 540 / 1080 × 240 = 120, which is used
					// for both the background alpha and the title text alpha.
					float alpha = (float) t / banner.getHeight() * 240.0F;
					// 顶部图片头部渐变动画
					titleLine.setVisibility(View.GONE);
					titleBackground.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
					titleOfGoodText.setVisibility(View.VISIBLE);
					titleOfGoodText.setTextColor(Color.argb((int) alpha, 0x38, 0x5C, 0x9A));
				} else {
					titleLine.setVisibility(View.VISIBLE);
					titleOfGoodText.setVisibility(View.VISIBLE);
					titleOfGoodText.setTextColor(Color.argb(240, 0x38, 0x5C, 0x9A));
					titleBackground.setBackgroundColor(Color.argb(240, 255, 255, 255));
				}
			}
		});
		webView.setOnScrollChangeListener(new EWebView.WebScrollListener() {
			@Override
			public void onScrollChanged(EWebView scrollView, int x, int y, int oldx, int oldy) {
				// The back-to-top button appears once the description page has scrolled one full
				// screen height, and hides again when scrolled back above that.
				if (y >= DisplayUtils.getInstance(mActivity).getScreenHeight()) {
					topButton.setVisibility(View.VISIBLE);
				} else {
					topButton.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 加载商品信息
	 */
	private void loadCommodity() {
		// The badge is shown only when CartManager returns non-empty text. An empty badge leaves
		// the view at its layout visibility.
		if (!CartManager.getInstance().getCartBadgeText().equals("")) {
			cartCountText.setVisibility(View.VISIBLE);
			cartCountText.setText(CartManager.getInstance().getCartBadgeText());
		}
		try {
			// If the extra is absent, the trim call throws. The catch then shows a confirm dialog
			// whose button closes the screen.
			commodityId = getIntent().getStringExtra("CommodityId").trim();
			if (commodityId == null || commodityId.equals("")) {
				commodityId = getIntent().getExtras().getString("CommodityId");
			}
		} catch (Exception e) {
			LoadingDialog2.showConfirm(mActivity, getString(R.string.good_detail_error_title), getString(R.string.good_detail_error_details), getString(R.string.good_detail_error_close), null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}, null);
		}
		// The load event is built from the current tracking context. The same eplusEvent object is
		// reused by most later track calls, each setting a new action code and type on it.
		eplusEvent = EPlusTracker.createEvent(BaseEplusUtils.getInstance().current(), "ygm.commodity.detail.load").setYgm_action_type("0").setYgm_page_id(commodityId);
		EPlusTracker.track(eplusEvent);

		// 先执行Recommend，再拿success中的数据
		executeAsyncTask("REQUEST_GET_RECOMMEND");
	}

	private void setupBanner() {
		//初始化显示区域宽高
		displayMetrics = new DisplayMetrics();
		// Measures the window so that the banner can be made a square whose side is the screen
		// width.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
		layoutParams.width = displayMetrics.widthPixels;
		layoutParams.height = displayMetrics.widthPixels;
		banner.setLayoutParams(layoutParams);
		// Attaches pull-down enlarging of the banner to the scroll view. Nothing keeps a reference
		// to this object.
		new PullDownEnlarger(detailScroll, banner);
	}

	@Override
	public void onAsyncTaskStart(String taskName, Object[] params) {
		super.onAsyncTaskStart(taskName, params);
		// 首次加载商品，才出现
		if (taskName.equals("REQUEST_GET_RECOMMEND")) {
			// The loading dialog is shown for the first request of the load sequence. It is
			// dismissed later by bindGoodData, by the error branch of onAsyncTaskEnd or by the
			// binding catch.
			LoadingDialog2.show(mActivity);
		}
		// A spec tap sets this flag before starting "get", so that request also shows the dialog.
		// onAsyncTaskEnd clears the flag once an EGood arrives.
		if (reloadingFromSpec) {
			LoadingDialog2.show(mActivity);
		}
	}

	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] params) throws UnsupportedEncodingException {
		Object object = null;
		// "get" sends the current commodityId together with the goods query parameters that
		// Session holds at request time, so a newly chosen delivery city or district takes effect
		// on the next refresh.
		if (taskName.equals("get")) {
			object = ApiClient2.getGoodDetail(commodityId, Session.getInstance().getGoodsQueryParam());
		} else if ("REQUEST_GET_RECOMMEND".equals(taskName)) {
			object = ApiClient2.getRecommend(commodityId);
		} else if ("REQUEST_ADD_TO_CART".equals(taskName)) {
			// Sends a one-item list holding the current good, marked as selected first. This needs
			// good to be bound already.
			List<EProduct> form = new ArrayList<EProduct>();
			good.setSelected("1");
			form.add(good);
			object = ApiClient2.addToCart(form);
		}
		return object;
	}

	@Override
	public void onAsyncTaskEnd(String resultCode, String taskName, Object[] params, Object o) {
		// Task results are dispatched by result type first and task name second. An EGood is
		// handled only for "get". For the recommend task, any non-EGood result, including null or
		// a String, goes to showRecommend. A String from any other task is treated as an error
		// message.
		try {
			if (o != null && o instanceof EGood) {
				if (taskName.equals("get")) {
					if (reloadingFromSpec) {
						LoadingDialog2.dismiss();
						reloadingFromSpec = false;
					}
					good = (EGood) o;
					// Caches the bound good in Session. commodityId then takes the server's id, so
					// later spec comparisons and refreshes use it.
					Session.getInstance().getGoodsCache().put(good);
					commodityId = good.getCommodityId();
					// Any exception while binding, such as a non-numeric countdown, stops the
					// binding at that point, is printed and closes the loading dialog.
					try {
						mainView.setVisibility(View.VISIBLE);
						setupWebView();
						bindGoodData();
					} catch (Exception e) {
						e.printStackTrace();
						LoadingDialog2.dismiss();
					}
				}
			} else if ("REQUEST_GET_RECOMMEND".equals(taskName)) {
				// A null or non-list result still calls showRecommend(null), which hides the
				// section and goes on to the detail request, so a failed recommendation request
				// does not block the page.
				if (o != null && o instanceof ArrayList) {
					showRecommend((ArrayList<EGood>) o);
				} else {
					showRecommend(null);
				}
			} else if (o != null && o instanceof String) {
				// [响应错误]
				LoadingDialog2.dismiss();
				showShortText(o + "");
				// Shows the message, then closes the screen 1500 ms later so that the toast can be
				// read first.
				new Handler() {
				}.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1500);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_four_details_promotion_layout: {
				showPromotionDialog();
				break;
			}
			case R.id.imgReduce_cart_item: {
				// Empty text is ignored. Otherwise the count drops by one, for example "3" becomes
				// 2. The plus button is re-enabled when 2 is below the good's max count, and minus
				// is disabled once the count reaches 1 or less.
				String countText = countEdit.getText().toString();
				if (TextUtils.isEmpty(countText)) {
					break;
				}
				int count = Integer.parseInt(countText) - 1;
				countEdit.setText(count + "");
				// 视图对齐
				if (count < good.getMaxCount()) {
					addButton.setImageResource(R.mipmap.btn_plus);
					addButton.setEnabled(true);
				}
				if (count <= 1) {
					reduceButton.setImageResource(R.mipmap.btn_minus_disabled);
					reduceButton.setEnabled(false);
				}
				EPlusTracker.track(eplusEvent.setYgm_action_code("ygm.commdity.amount.click").setYgm_action_type("1").setYgm_action_tag("2"));
				break;
			}
			case R.id.imgAdd_cart_item: {
				String countText = countEdit.getText().toString();
				if (TextUtils.isEmpty(countText)) {
					break;
				}
				// Adds one, for example "1" becomes 2. With a max count of 2, plus is then
				// disabled because 2 >= 2, and minus is enabled because 2 > 1.
				int count = Integer.parseInt(countText) + 1;
				countEdit.setText(count + "");
				if (count >= good.getMaxCount()) {
					addButton.setImageResource(R.mipmap.btn_plus_disabled);
					addButton.setEnabled(false);
				}
				if (count > 1) {
					reduceButton.setImageResource(R.mipmap.btn_minus);
					reduceButton.setEnabled(true);
				}
				EPlusTracker.track(eplusEvent.setYgm_action_code("ygm.commdity.amount.click").setYgm_action_type("1").setYgm_action_tag("1"));
				break;
			}
			case R.id.activity_four_gooddetails_date: {
				showDeliveryDialog();
				break;
			}
			case R.id.activity_four_good_detail_private_btn: {
				if (v.getTag() != null) {
					openWebPage((String) v.getTag());
					EPlusTracker.track(EPlusTracker.createEvent("ygm.commdity.package.click").setYgm_action_type("1").setYgm_action_commdity_id(commodityId).setYgm_action_tag((String) v.getTag()));

				}
				break;
			}
			case R.id.activity_four_good_details_appraise: {
				// 打开评论列表
				openComments();
				break;
			}
			case R.id.activity_four_good_detail_chihuo: {
				// 打开吃货首页链接
				UIWebPage.startActivityByLoadURL(mActivity, good.getArticleInfo().getArticleHomePageUrl());
				break;
			}
			case R.id.activity_four_good_detail_chihuo_img:
			case R.id.activity_four_good_detail_chihuo_title: {
				// 打开文章链接
				UIWebPage.startActivityByLoadURL(mActivity, good.getArticleInfo().getArticleDetailUrl());
				break;
			}
			case R.id.activity_four_good_details_top_btn: {
				// 回到顶部
				webView.scrollTo(0, 0);
				sectionLayout.closeDetails(true);
				detailScroll.scrollTo(0, 0);
				break;
			}
			case R.id.img5Cart_bottom_bar: {
				// 跳转到购物车页面
				Intent intent = new Intent("change_activity");
				Bundle bundle = new Bundle();
				bundle.putInt("ActivityCode", 3);
				bundle.putBoolean("IsFromMain", false);
				intent.putExtras(bundle);
				sendBroadcast(intent);
				Redirect(MainActivity.class);
				EPlusTracker.track(EPlusTracker.createEvent(BaseEplusUtils.getInstance().current().put(0, "ygm.commodity.detail").put(4, commodityId).build(), "ygm.cart.load").setYgm_action_type("0"));
				finish();
				break;
			}
			case R.id.buy_at_now: {
				if (good != null) {
					EPlusTracker.track(eplusEvent.setYgm_action_code("ygm.commodity.detail.bottom.buynow.click").setYgm_action_type("2").setYgm_action_commdity_id(commodityId));
					// An empty count stops with a "not less than one" toast before the login check
					// runs.
					String countText = countEdit.getText().toString().trim();
					if (TextUtils.isEmpty(countText)) {
						showShortText(getString(R.string.cart_notlessthanone));
						break;
					}
					int count = Integer.parseInt(countText);
					// A login is required, both a logged-in session and a non-empty uid. Otherwise
					// the login screen opens and the good is left unchanged.
					if (Session.getInstance().isLogin() && !TextUtils.isEmpty(Session.getInstance().getUid())) {
						// A count above the max shows the limit message instead of buying. For
						// example, with max 5, a count of 6 shows the message with 5.
						if (count > good.getMaxCount()) {
							showLongText(String.format(getString(R.string.product_maxcount), good.getMaxCount() + ""));
							return;
						}
						// Writes the chosen count and the buy-now flags (action 3, selected and
						// selectable) into the shared good object before handing it to
						// BuyNowHelper.
						good.setCommodityAmount(count + "");
						good.setAction(3);
						good.setSelected("1");
						good.setCanSelect("1");
						(new BuyNowHelper(this)).buyNow(good);
					} else {
						startActivity(new Intent(mActivity, UILogin.class));
					}
				}
				break;
			}
			case R.id.addToCart: {
				if (good != null) {
					EPlusTracker.track(eplusEvent.setYgm_action_code("ygm.commodity.detail.bottom.addtocart.click").setYgm_action_type("2").setYgm_action_commdity_id(commodityId));
					String countText = countEdit.getText().toString().trim();
					// Empty text is passed as 0, so addToCart shows the minimum-quantity toast
					// instead of adding.
					addToCart(TextUtils.isEmpty(countText) ? 0 : Integer.parseInt(countText));
				}
				break;
			}
			case R.id.title_of_good_back: {
				finish();
				break;
			}
			case R.id.title_of_good_more: {
				toggleMoreMenu();
				break;
			}
		}


	}

	/**
	 * 显示促销列表弹窗
	 */
	private void showPromotionDialog() {
		EPlusTracker.track(eplusEvent.setYgm_action_code("ygm.commodity.detail.promition.more.click").setYgm_action_type("1"));
		// A new promotion sheet is built unless the current sheet is in the fragment state that
		// isFragment reports.
		if (bottomSheet == null || !bottomSheet.isFragment()) {
			// The sheet is half the screen high. The promotion page is added inside the
			// OnShowListener, so it goes onto the sheet once the dialog is showing, and it reads
			// the good's promotions at that moment.
			bottomSheet = new PopupGuideBuilder(mActivity, 0).setGuideHeight(DisplayUtils.getInstance(mActivity).getScreenHeight() / 2).addOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					bottomSheet.addPage(GoodDetailPromotionFragment.newInstance(good.getCommodityPromotions(),
							commodityId,   // 用于统计
							eplusEvent  // 用于Eplus统计的from数据
					), new GuidePage().setButtonsVisible(true, false).setText("促销"));
				}
			}).setListener(this).build();
			bottomSheet.show();
		}
	}

	/**
	 * 显示配送时间地址弹窗
	 */
	private void showDeliveryDialog() {
		// Uses the same guard as the promotion sheet. The loading dialog covers the area request,
		// and both callbacks dismiss it before a sheet opens.
		if (bottomSheet == null || !bottomSheet.isFragment()) {
			LoadingDialog2.show(mActivity);
			// Saved delivery areas decide which sheet opens. A failed request falls back to the
			// city picker.
			ApiClient.post("norterix.mapi.user.deliveryArea.list.get", new ApiCallback(DeliveryAreasEntity.class) {
				@Override
				public void onSuccess(Object o, ApiResponse.Head response) {
					DeliveryAreasEntity deliveryAreasEntity = (DeliveryAreasEntity) o;
					handleAreas(deliveryAreasEntity, response);
				}

				@Override
				public void onError(Exception e, int stateCode) {
					LoadingDialog2.dismiss();
					showOtherLocationDialog();
				}

				// The address list is shown only when the response code is "1" and the area list
				// is non-null and non-empty. Any other response opens the city picker instead.
				private void handleAreas(DeliveryAreasEntity deliveryAreasEntity, ApiResponse.Head response) {
					LoadingDialog2.dismiss();
					// 只要有地址，就显示地址选择；没有配送地址显示城市列表
					if (TextUtils.equals("1", response.getCode())
							&& deliveryAreasEntity.getDeliveryAreas() != null
							&& deliveryAreasEntity.getDeliveryAreas().size() > 0) {
						showDeliveryLocationDialog();
					} else {
						showOtherLocationDialog();
					}
				}
			});
			// Tracked as soon as the request is sent, before the area list returns.
			EPlusTracker.track(eplusEvent.setYgm_action_code("ygm.commodity.detail.distribution.right.click").setYgm_action_type("1"));
		}
	}

	/**
	 * 配送地址选择
	 */
	private void showDeliveryLocationDialog() {
		// Replaces bottomSheet with a new sheet. Its page passes this activity as the listener, so
		// choosing an area calls onDeliveryAreaChosen, and asking for another area calls
		// showOtherLocationPicker, which stacks a page on this same sheet.
		bottomSheet = new PopupGuideBuilder(mActivity, 0).setGuideHeight(DisplayUtils.getInstance(mActivity).getScreenHeight() / 2).addOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				bottomSheet.addPage(GoodDetailDeliveryLocationFragment.newInstance(UIGoodDetailsFour.this), new GuidePage().setButtonsVisible(true, false).setRichText(GuidePage.buildStyledText("选择配送区域", "配送地址可能会影响库存，请正确选择", "#000000", "#808080", 46, 34)));
			}
		}).setListener(this).build();
		bottomSheet.show();
	}

	/**
	 * 选择其他配送地址
	 */
	private void showOtherLocationDialog() {
		// The city picker page passes this activity as its OnCitySelectedListener, so a city
		// choice closes the sheet and refreshes the good through onCitySelected.
		bottomSheet = new PopupGuideBuilder(mActivity, 0).setGuideHeight(DisplayUtils.getInstance(mActivity).getScreenHeight() / 2).addOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				bottomSheet.addPage(GoodDetailSelectedOtherLocationFragment2.newInstance(UIGoodDetailsFour.this), new GuidePage().setButtonsVisible(true, false).setRichText(GuidePage.buildStyledText("选择配送区域", "配送地址可能会影响库存，请正确选择", "#000000", "#808080", 46, 34)).setDividerColor(R.color.White));
			}
		}).setListener(this).build();
		bottomSheet.show();
	}

	/**
	 * 用内置浏览器打开URL
	 *
	 * @param url
	 */
	private void openWebPage(String url) {
		// Opens the in-app web page with the URL under the "PageUrl" key.
		Bundle bundle = new Bundle();
		bundle.putString("PageUrl", url);
		Redirect(UIWebPage.class, bundle);
	}

	/**
	 * True from a spec tap until that spec's "get" returns an EGood. While it is set,
	 * onAsyncTaskStart shows the loading dialog for any task.
	 */
	private boolean reloadingFromSpec = false;

	/**
	 * 更新滚动状态
	 *
	 * @param status
	 */
	private void updateScrollState(int status) {
		// The back-to-top button is hidden on every open or close. Scrolling the web view shows it
		// again once it has gone past one screen height.
		topButton.setVisibility(View.GONE);
		if (status == 0) {
			// Injects the same 70px top padding into the description page in both states, so the
			// title bar does not cover the page's top.
			webView.loadUrl("javascript:document.body.style.paddingTop=\"70px\"; void 0");
			backButton.setImageResource(R.mipmap.detail_btn_back);
			moreButton.setImageResource(R.mipmap.detail_btn_more);
		} else if (1 == status) {
			webView.loadUrl("javascript:document.body.style.paddingTop=\"70px\"; void 0");
			titleOfGoodText.setVisibility(View.VISIBLE);
			titleLine.setVisibility(View.VISIBLE);
			// Only the first open records the description-view event, because firstShow is cleared
			// here.
			if (firstShow) {
				firstShow = false;
				EPlusTracker.track(EPlusTracker.createEvent("ygm.commdity.description.view").setYgm_action_tag(commodityId).setYgm_action_commdity_id(commodityId).setYgm_action_type("0"));
			}
		}
	}

	private void setupWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		// Loads the good's description field as the URL for the web view. The settings are applied
		// again on every "get", before each load.
		webView.loadUrl(good.getDescription());
	}

	/**
	 * 绑定商品信息
	 */
	private void bindGoodData() {
		// Views are looked up again on each bind, so a spec switch or refresh rebinds the same
		// views from the new good.
		titleText = (TextView) findViewById(R.id.activity_four_gooddetails_title);
		subTitleText = (TextView) findViewById(R.id.activity_four_gooddetails_sub_title);
		priceText = (TextView) findViewById(R.id.activity_four_gooddetails_price);
		originalPriceText = (TextView) findViewById(R.id.activity_four_gooddetails_original_price);
		reduceButton = (ImageView) findViewById(R.id.imgReduce_cart_item);
		addButton = (ImageView) findViewById(R.id.imgAdd_cart_item);
		countEdit = (EditText) findViewById(R.id.cart_item_tv_count_status);
		dateLayout = (LinearLayout) findViewById(R.id.activity_four_gooddetails_date);
		dateLayout.setOnClickListener(UIGoodDetailsFour.this);
		deliveryLocationText = (TextView) findViewById(R.id.activity_four_gooddetails_location_tv);
		deliveryTipsText = (TextView) findViewById(R.id.activity_four_gooddetails_date_tv);
		specLayout = (LinearLayout) findViewById(R.id.activity_four_good_details_line);
		specFlex = (FlexboxLayout) findViewById(R.id.activity_four_good_details_flex);
		appraiseArrow = (TextView) findViewById(R.id.activity_four_good_details_appraise_arrow);
		appraiseTitle = (TextView) findViewById(R.id.activity_four_good_details_appraise_title);
		promotionTagText = (TextView) findViewById(R.id.activity_four_good_details_sub_text);

		chihuoView = findViewById(R.id.activity_four_good_detail_chihuo);
		chihuoImage = (SimpleDraweeView) findViewById(R.id.activity_four_good_detail_chihuo_img);
		readNumText = (TextView) findViewById(R.id.activity_four_good_detail_chihuo_read_num);
		chihuoTitleText = (TextView) findViewById(R.id.activity_four_good_detail_chihuo_title);
		// Commodity type "1" shows the seckill area. Seckill state "1" runs the visible countdown;
		// state "0" hides the time fields and arms a silent timer that refreshes at the start
		// time. State "3" dims the remark to half alpha, and any other state keeps it at full
		// alpha.
		if (good.getCommodityType().equals("1")) {
			saleArea.setVisibility(View.VISIBLE);
			if (good.getSecKillInfo() != null) {
				saleRemarkText.setText(good.getSecKillInfo().getSecKillRemark());
				// 是否正在抢购
				if (good.getSecKillInfo().getSecKillState().equals("1")) {
					saleTimeArea.setVisibility(View.VISIBLE);
					saleRemarkText.setTextColor(ColorUtils.getColor(mActivity, R.color.White));
					startSecKillCountdown(good.getSecKillInfo().getSurplusTime());
				} else {
					// 开始抢购倒计时
					if (good.getSecKillInfo().getSecKillState().equals("0")) {
						// The surplus time is parsed as a number of seconds. A non-numeric value
						// throws here, which the inner catch in onAsyncTaskEnd handles by ending
						// the bind early.
						startRefreshCountdown(good.getSecKillInfo().getSurplusTime());
					}
					saleTimeArea.setVisibility(View.GONE);
					saleRemarkText.setAlpha(1.0f);
					saleRemarkText.setTextSize(13.5f);
				}
				// 是否已经结束抢购状态
				if (good.getSecKillInfo().getSecKillState().equals("3")) {
					saleRemarkText.setAlpha(0.5f);
				} else {
					saleRemarkText.setAlpha(1f);
				}
			}
		} else {
			saleArea.setVisibility(View.GONE);
		}

		shareInfo = good.getShareMod();    // 获取分享信息
		// 图片轮播
		ArrayList<EHomeItem> bigPhotoList = good.getBigPhotoList();
		// 有数据时设置轮播图
		if (bigPhotoList != null && bigPhotoList.size() > 0) {
			// A new URL list is built on each bind, so the banner pages always come from the good
			// that was just loaded. An empty or missing photo list leaves the banner as it was.
			bannerUrls = new ArrayList<>();
			for (EHomeItem item : bigPhotoList) {
				bannerUrls.add(item.getPictureUrl());
			}
			banner
					.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
						public Object createHolder() {
							return new BannerImageHolder();
						}
					}, bannerUrls)
					.setPageIndicator(new int[]{R.mipmap.detail_rotation_dot_default, R.mipmap.detail_rotation_dot_selected});
		}
		//全局设置下立即购买加入购物车的点击事件
		if (cartButtonHelper == null && good.getBigPhotoList() != null && good.getBigPhotoList().size() > 0) {
			// The helper is created once per activity, and only for a good with at least one big
			// photo, using the first photo's URL. Later spec switches keep this helper, but its
			// listener reads the good field at click time, so it adds the commodity currently
			// shown.
			cartButtonHelper = new CartButtonHelper(mActivity, addToCartButton, cartIcon, good.getBigPhotoList().get(0).getPictureUrl());
			cartButtonHelper.setListener(new CartButtonHelper.CartButtonListener() {
				@Override
				public void onAddToCart() {
					// Adds the typed count with the current good's price, max count, code and
					// category. An empty result string means success, and the badge is then
					// refreshed or hidden; any other string is shown as an error.
					String errorInfo = CartManager.getInstance().addCommodityToCart(good.getCommodityId(), Integer.parseInt(countEdit.getText().toString().trim()), good.getPrice().floatValue(), good.getMaxCount(), good.getCommodityCode(), good.getCategoryName());
					if (errorInfo.equals("")) {
						if (!CartManager.getInstance().getCartBadgeText().equals("")) {
							cartCountText.setVisibility(View.VISIBLE);
							cartCountText.setText(CartManager.getInstance().getCartBadgeText());
						} else {
							cartCountText.setVisibility(View.INVISIBLE);
						}
					} else {
						showShortText(errorInfo);
					}
				}
			});
		}
		//填数据
		titleText.setText(good.getCommodityName());

		//设置商品的价格
		try {
			// The last three characters of the formatted price get the smaller style and the rest
			// get the main price style. For example "12.50" is split into "12" and ".50".
			SpannableStringBuilder builder = new SpannableStringBuilder();
			String priceString = PriceFormatter.formatPrice(good.getPrice());
			builder.append(priceString);

			// A formatted price shorter than three characters gives a negative span index and
			// throws. The catch then shows the plain formatted price without styling.
			builder.setSpan(new TextAppearanceSpan(mActivity, R.style.GoodPriceTextStyle), 0, (priceString.length() - 3), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			builder.setSpan(new TextAppearanceSpan(mActivity, R.style.GoodRMBTextStyle), (priceString.length() - 3), priceString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			priceText.setText(builder);

		} catch (Exception e) {
			e.printStackTrace();
			priceText.setText(PriceFormatter.formatPrice(good.getPrice()));
		}

		// The struck-through original price appears only when the good's show-original-price flag
		// is "1".
		if ("1".equals(good.getShowOriginalPrice())) {
			originalPriceText.setVisibility(View.VISIBLE);
			PriceFormatter2.getInstance().setStrikePriceText(originalPriceText, "", "¥ " + PriceFormatter.formatPrice(good.getOriginalPrice()), getResources().getColor(R.color.gray_btn));
		} else {
			originalPriceText.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(good.getSubTitle())) {
			subTitleText.setVisibility(View.VISIBLE);
			subTitleText.setText(good.getSubTitle());
		} else {
			subTitleText.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(good.getPromotionTag())) {
			promotionTagText.setText(good.getPromotionTag());
			promotionTagText.setVisibility(View.VISIBLE);
		} else {
			promotionTagText.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(good.getCanNoReasonToReturnText())) {
			refundView.setVisibility(View.GONE);
		} else {
			refundView.setVisibility(View.VISIBLE);
			noReasonText.setText(good.getCanNoReasonToReturnText());
		}
		// Shows "未知" when the producing area is null, empty or only whitespace.
		deliveryLocationText.setText(TextUtils.isEmpty(good.getProducingArea()) || TextUtils.isEmpty(good.getProducingArea().trim()) ? "未知" : good.getProducingArea());
		//设置商品促销信息
		if (good.getCommoditySimplePromotions() != null && good.getCommoditySimplePromotions().size() > 0) {
			promotionLayout.setVisibility(View.VISIBLE);
			// The container is emptied before the new promotion rows are added, so rebinding after
			// a refresh does not stack old rows.
			promotionsContainer.removeAllViews();    // 移除原有促销活动
			PromotionViewBuilder.addPromotionViews(good.getCommoditySimplePromotions(), mActivity, promotionsContainer, commodityId, eplusEvent);    // 添加新增的促销活动
		} else {
			promotionLayout.setVisibility(View.GONE);
		}
		//规格
		if (good.getSepcList() != null && good.getSepcList().size() > 0) {
			specLayout.setVisibility(View.VISIBLE);
			// The spec chips are cleared before each rebuild, for the same reason as the promotion
			// rows.
			specFlex.removeAllViews();
			showSpecs(R.layout.item_spec);
		} else {
			specLayout.setVisibility(View.GONE);
		}
		//选择商品件数
		countEdit.setText("1");
		reduceButton.setEnabled(false);

		addButton.setEnabled(true);
		addButton.setImageResource(R.mipmap.btn_plus);
		reduceButton.setImageResource(R.mipmap.btn_minus_disabled);
		if (good.getMaxCount() == 1) {
			addButton.setEnabled(false);
			addButton.setImageResource(R.mipmap.btn_plus_disabled);
		}
		// 设置限购信息，有限购显示on，返回null或空显示off
		if (TextUtils.isEmpty(good.getPromotionLimitText())) {
			limitText.setVisibility(View.GONE);
		} else {
			limitText.setVisibility(View.VISIBLE);
			limitText.setText(good.getPromotionLimitText());
		}
		// 设置默认配送地址
		locationText.setText(good.getShippingAddress());
		// 设置库存信息
		if (TextUtils.isEmpty(good.getStockText())) {
			stockText.setVisibility(View.GONE);
		} else {
			stockText.setVisibility(View.VISIBLE);
			stockText.setText(good.getStockText());
		}
		// 是否可配送当天达
		if (TextUtils.isEmpty(good.getIsTimeDeliveryText())) {
			timeDeliveryText.setVisibility(View.GONE);
		} else {
			timeDeliveryText.setVisibility(View.VISIBLE);
			timeDeliveryText.setText(good.getIsTimeDeliveryText());
		}
		if (!TextUtils.isEmpty(good.getDeliveryTips())) {
			deliveryTipsText.setText(good.getDeliveryTips());
		} else {
			deliveryTipsText.setText("");
		}
		// 不在配送范围内
		if (TextUtils.equals("260", good.getState())) {
			cantDeliveryView.setVisibility(View.VISIBLE);
		} else {
			cantDeliveryView.setVisibility(View.GONE);
		}
		// 吃货
		if (good.getArticleInfo() != null) {
			chihuoView.setVisibility(View.VISIBLE);
			chihuoImage.setImageURI(good.getArticleInfo().getPictureUrl());
			chihuoTitleText.setText(good.getArticleInfo().getArticleTitle());
			readNumText.setText(good.getArticleInfo().getReadNum());
			chihuoView.setOnClickListener(this);
			chihuoImage.setOnClickListener(this);
			chihuoTitleText.setOnClickListener(this);
		} else {
			chihuoView.setVisibility(View.GONE);
		}

		//底部立即购买的显示或隐藏
		if (TextUtils.equals(good.getCanAddToCart(), "0")) {
			// Buy-now visibility is first set from the can-add-to-cart flag. For state "1", the
			// button-state block below sets it again, so the flag decides only for the other
			// states.
			buyNowButton.setVisibility(View.VISIBLE);
		} else {
			buyNowButton.setVisibility(View.INVISIBLE);
		}

		// 状态1:正常,260:不在配送范围内
		// buttonState 2:两个按钮都显示, 0:只显示立即购买, 其他:只显示加入购物车
		if ("1".equals(good.getState())) {
			// Only state "1" enables add-to-cart and picks the bottom buttons by button state: "2"
			// shows both buttons at the original weight, "0" shows only buy-now, and anything else
			// shows only add-to-cart. State "260" and every other state disable add-to-cart and
			// differ only in its label.
			if (TextUtils.equals(good.getButtonState(), "2")) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLeftLayout.getLayoutParams();
				params.weight = bottomLeftWeight;
				bottomLeftLayout.setLayoutParams(params);
				buyNowButton.setVisibility(View.VISIBLE);
				addToCartButton.setVisibility(View.VISIBLE);
			} else if (TextUtils.equals(good.getButtonState(), "0")) {
				addToCartButton.setVisibility(View.GONE);
				// When only one bottom button remains, the left block is given weight 2. The
				// two-button state restores the weight read in initViews.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLeftLayout.getLayoutParams();
				params.weight = 2;
				bottomLeftLayout.setLayoutParams(params);
				buyNowButton.setVisibility(View.VISIBLE);
			} else {
				buyNowButton.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLeftLayout.getLayoutParams();
				params.weight = 2;
				bottomLeftLayout.setLayoutParams(params);
				addToCartButton.setVisibility(View.VISIBLE);
			}
			addToCartButton.setText(getString(R.string.good_detail_good_add_cart));
			addToCartButton.setEnabled(true);
			addToCartButton.setTextColor(ColorUtils.getColor(mActivity, R.color.addtocart_tc_1_0_0));
			addToCartButton.setBackgroundColor(ColorUtils.getColor(mActivity, R.color.addtocart_1_0_0));
		} else if ("260".equals(good.getState())) {
			// 超出配送范围，加入不能点击...
			addToCartButton.setText(getString(R.string.good_detail_good_add_cart));
			addToCartButton.setTextColor(ColorUtils.getColor(mActivity, R.color.White));
			addToCartButton.setBackgroundColor(ColorUtils.getColor(mActivity, R.color.v4_cart_gray_cccccc));
			addToCartButton.setEnabled(false);
		} else {
			// 商品无货..
			addToCartButton.setText(getString(R.string.good_detail_good_wuhuo));
			addToCartButton.setTextColor(ColorUtils.getColor(mActivity, R.color.White));
			addToCartButton.setBackgroundColor(ColorUtils.getColor(mActivity, R.color.v4_cart_gray_cccccc));
			addToCartButton.setEnabled(false);
		}
		//是否有同商品打包购买信息
		if (good.getPackageInfo() != null) {
			privateLayout.setVisibility(View.VISIBLE);
			privateTitleText.setText(good.getPackageInfo().getTagDesc());
			privateHintText.setText(good.getPackageInfo().getTitle());
			privateButton.setText(good.getPackageInfo().getLinkText());
			// The link URL is stored as the button's tag. onClick opens it only when the tag is
			// non-null.
			privateButton.setTag(good.getPackageInfo().getLinkUrl());
		} else {
			privateLayout.setVisibility(View.GONE);
		}
		//是否有用户评论信息
		if (good.getVoteCount() == null || good.getVoteCount().equals("0") || good.getVoteCount().equals("")) {
			// A vote count that is null, "0" or empty shows the no-comment title with (0), makes
			// the row unclickable and hides the preview frame. Any other count makes the row open
			// the full comment list.
			appraiseArrow.setVisibility(View.INVISIBLE);
			appraiseTitle.setText(getString(R.string.good_detail_vote_none) + "(0)");
			appraiseLayout.setClickable(false);
			appraiseFrame.setVisibility(View.GONE);
		} else {
			appraiseLayout.setOnClickListener(this);
			appraiseTitle.setText(getString(R.string.good_detail_comment) + "(" + good.getVoteCount() + ")");
			appraiseFrame.setVisibility(View.VISIBLE);
			// The preview fragment is placed only when there are comments to show. showComments
			// may still skip it after a spec switch.
			if (good.getVotes() != null && good.getVotes().getComments().size() > 0) {
				showComments(good.getVotes().getComments());
			}
		}
		// 结束加载空白页
		LoadingDialog2.dismissDelayed(800);
	}

	/**
	 * 倒计时结束后自动刷新状态
	 *
	 * @param timeInSec 剩余的秒数
	 */
	private void startRefreshCountdown(String timeInSec) {
		// Cancelling the previous timer keeps one pending refresh per bind, so rebinding does not
		// stack several "get" requests.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		// Ticks are ignored. Only the end matters: for "90", the timer runs for 90 000 ms and then
		// runs "get" once.
		refreshTimer = new CountDownTimer(Long.parseLong(timeInSec) * 1000, 1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				// 刷新状态
				executeAsyncTask("get");
			}
		};
		refreshTimer.start();
	}

	private void startSecKillCountdown(String timeInSec) {
		// The time fields are filled at once, so they do not sit empty until the first tick a
		// second later.
		updateCountdownText(Long.parseLong(timeInSec));
		if (secKillTimer != null) {
			secKillTimer.cancel();
		}
		secKillTimer = new CountDownTimer(Long.parseLong(timeInSec) * 1000, 1000) {
			@Override
			public void onTick(long l) {
				// The remaining milliseconds are cut to whole seconds, for example 5999 ms shows
				// as 5.
				updateCountdownText(l / 1000);
			}

			@Override
			public void onFinish() {
				updateCountdownText(0);
				// 刷新状态
				executeAsyncTask("get");
			}
		};
		secKillTimer.start();
	}

	private void updateCountdownText(long seconds) {
		// Splits the seconds into zero-padded fields. For 3725 s: 3725 / 3600 = 1 gives "01", 3725
		// % 3600 = 125 and 125 / 60 = 2 gives "02", and 125 % 60 = 5 gives "05". Hours are not
		// capped, so 100 hours shows "100".
		saleHourText.setText(seconds / 3600 < 10 ? "0" + String.valueOf(seconds / 3600) : String.valueOf(seconds / 3600));
		saleMinuteText.setText(String.valueOf(seconds % 3600 / 60 < 10 ? "0" + (seconds % 3600) / 60 : (seconds % 3600) / 60));
		saleSecondText.setText(String.valueOf(seconds % 3600 % 60 < 10 ? "0" + (seconds % 3600) % 60 : (seconds % 3600) % 60));
	}

	/**
	 * 动态显示规格列表，排除自身
	 *
	 * @param layout
	 */
	private void showSpecs(int layout) {
		// Each spec entry is a map read by its "CommodityId" and "Spec" keys. One chip is inflated
		// for each entry.
		for (int i = 0; i < good.getSepcList().size(); i++) {
			View specView = LayoutInflater.from(mActivity).inflate(layout, null);
			// The chip's tag carries its commodity id, which the click handler reads to choose
			// what to load.
			specView.setTag(good.getSepcList().get(i).get("CommodityId"));
			TextView spec = (TextView) specView.findViewById(R.id.item_spec_tv);
			// The chip whose id matches the current commodity, after trimming and ignoring case,
			// is drawn as selected and gets no click handler, so tapping it does not reload.
			if (good.getSepcList().get(i).get("CommodityId").trim().equalsIgnoreCase(commodityId)) {// 如果是当前商品，显示选中样式
				spec.setTextColor(getResources().getColor(R.color.CLR02));
				spec.setBackgroundResource(R.drawable.shape_detail_spec_item_selected_v4);
			} else {
				spec.setTextColor(getResources().getColor(R.color.CLR08));
				spec.setBackgroundResource(R.drawable.shape_detail_spec_item_unselected);
				specView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sets the flags before switching the id: reloadingFromSpec makes the
						// loading dialog show, and specSwitched stops comment previews for the
						// rest of this activity's life. The "get" request then loads the tapped
						// spec.
						reloadingFromSpec = true;
						specSwitched = true;
						commodityId = v.getTag() + "";
						executeAsyncTask("get");
					}
				});
			}
			spec.setSelected(true);
			spec.requestFocus();
			// Pads the spec text with one space on each side.
			spec.setText(" " + good.getSepcList().get(i).get("Spec") + " ");
			specFlex.addView(specView);
		}
	}

	/**
	 * 加入购物车
	 *
	 * @param quantity
	 */
	private void addToCart(int quantity) {
		// Only counts from 1 to 20 run the helper's add action, and only if the helper exists. A
		// count above 20 shows the limit alert with the good's own max count, and a count below 1
		// shows the minimum toast.
		if (quantity > 0 && quantity < 21) {
			// 使用辅助类点击购物车的动画
			if (cartButtonHelper != null) {
				cartButtonHelper.performAdd();
			}
		} else {
			if (quantity > 20) {
				DialogHelper.getInstance().showAlert(mActivity, getString(R.string.dialog_tips), String.format(getString(R.string.product_maxcount), good.getMaxCount() + ""), null);
			}
			if (quantity < 1) {
				showShortText(getString(R.string.cart_notlessthanone));
			}
		}
	}

	/**
	 * 推荐商品列表
	 *
	 * @param list
	 */
	private void showRecommend(ArrayList<EGood> list) {
		// The recommend list is shown only when it is non-null and non-empty, otherwise the
		// section is hidden. In both cases this method ends by starting the "get" detail request,
		// which is the second step of the load sequence.
		if (list != null && list.size() > 0) {
			findViewById(R.id.activity_four_good_details_all_buy).setVisibility(View.VISIBLE);
			allBuyRecycler = (RecyclerView) findViewById(R.id.activity_four_good_details_all_buy_recycler);
			allBuyRecycler.setHasFixedSize(true);
			LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			allBuyRecycler.setLayoutManager(layoutManager);
			// The horizontal list adapter binds each recommended good to a card with name, price,
			// original price, image, an add-to-cart button and a click that opens that good's
			// detail screen.
			allBuyRecycler.setAdapter(new com.zhy.base.adapter.recyclerview.CommonAdapter<EGood>(mActivity, R.layout.item_recommend_good, list) {

				@Override
				public com.zhy.base.adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
					Logger.debug("Blin UIGoodDetailsFour", "onCreateViewHolder");
					return super.onCreateViewHolder(parent, viewType);
				}

				@Override
				public void convert(com.zhy.base.adapter.ViewHolder holder, EGood good) {
					holder.setText(R.id.item_recommend_good_name, good.getCommodityName());
					TextView priceText = (TextView) holder.getView(R.id.item_recommend_good_price);

					// 人民币符号字体小
					String priceString = "¥" + PriceFormatter.formatPrice(good.getPrice());
					// The currency sign, the main digits and the last three characters each get
					// their own span. For "¥12.50" the spans are 0–1 for "¥", 1–3 for "12" and 3–6
					// for ".50".
					SpannableStringBuilder builder = new SpannableStringBuilder();
					builder.append(priceString);
					builder.setSpan(new TextAppearanceSpan(mActivity, R.style.CartRMBTextStyle), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					builder.setSpan(new TextAppearanceSpan(mActivity, R.style.CartPriceTextStyle), 1, (priceString.length() - 3), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					builder.setSpan(new TextAppearanceSpan(mActivity, R.style.CartRMBTextStyle), (priceString.length() - 3), priceString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					priceText.setText(builder);

					// when original price is null or equals to price, it should be empty
					holder.setText(R.id.item_recommend_good_original_price, good.getOriginalPrice() != null && !String.valueOf(good.getOriginalPrice()).equals(String.valueOf(good.getPrice())) ? "" + good.getOriginalPrice() : "");
					// The original price is filled only when it is non-null and its text differs
					// from the price text. Otherwise the field is set to empty.
					SimpleDraweeView image = (SimpleDraweeView) holder.getView(R.id.item_recommend_good_img);
					image.setImageURI(Uri.parse(good.getSmallPic()));
					// Each button's tag holds its own EGood, and the click handler reads it back
					// from the view instead of from the adapter's parameter.
					holder.setTag(R.id.item_recommend_good_add_to_cart, good);
					holder.setOnClickListener(R.id.item_recommend_good_add_to_cart, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EGood good = (EGood) v.getTag();
							// A recommended good is always added with quantity 1, then the badge
							// text is refreshed. An empty result string means success.
							String errorInfo = CartManager.getInstance().addCommodityToCart(good.getCommodityId(), 1, good.getPrice().floatValue(), good.getMaxCount(), good.getCommodityCode(), good.getCategoryName());
							if (errorInfo.equals("")) {
								showShortText("添加商品成功！");
								cartCountText.setText(CartManager.getInstance().getCartBadgeText());
							} else {
								showShortText(errorInfo);
							}
							EPlusTracker.track(eplusEvent.setYgm_action_code("ygm.commodity.detail.recommendcommoditys.item.addtocart").setYgm_action_commdity_id(good.getCommodityId()).setYgm_action_type("2"));
						}
					});
					//若原价不等于现价，则设置原价带斜线
					if (good.getOriginalPrice() != null && !String.valueOf(good.getOriginalPrice()).equals(String.valueOf(good.getPrice()))) {
						// The strike-through style is applied under the same condition used to
						// fill the original price text above.
						TextView originalPriceText = (TextView) holder.getView(R.id.item_recommend_good_original_price);
						PriceFormatter2.getInstance().setStrikePriceText(originalPriceText, "", "¥ " + good.getOriginalPrice(), getResources().getColor(R.color.gray_btn));
					}

					holder.setTag(R.id.item_recommend_good_item, good);
					holder.setOnClickListener(R.id.item_recommend_good_item, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EGood good = (EGood) v.getTag();
							EPlusTracker.track(EPlusTracker.createEvent("ygm.commdity.recommendlist.item.click").setYgm_action_commdity_id(good.getCommodityId()).setYgm_action_tag(good.getCommodityId()).setYgm_action_type("1"));
							// 设置from到Base里
							BaseEplusUtils.getInstance().current().put(0, "ygm.commodity.detail").put(4, commodityId);
							// The tracking context is updated with this page and this commodity
							// first, so startDetails copies that context into the static field for
							// the next detail screen.
							startDetails(mActivity, good.getCommodityId());
							EPlusTracker.track(eplusEvent.setYgm_action_code("ygm.commodity.detail.recommendcommoditys.item.click").setYgm_action_commdity_id(good.getCommodityId()).setYgm_action_type("1"));
						}
					});
				}
			});
		} else {
			findViewById(R.id.activity_four_good_details_all_buy).setVisibility(View.GONE);
		}
		// 执行商品信息请求
		executeAsyncTask("get");
	}

	/**
	 * 显示内容评论
	 */
	private void showComments(ArrayList<EComment> comments) {
		// Nothing is shown for a null or empty list.
		if (comments == null || comments.size() == 0) {
			return;
		}
		// After any spec switch, comment previews stay off until the activity is recreated,
		// because specSwitched is never reset.
		if (specSwitched)    // 在选过别的规格后，不显示评论
		{
			return;
		}
		// Each call replaces the fragment in the appraise frame.
		fragmentManager.beginTransaction().replace(R.id.activity_four_good_details_appraise_frame, appraiseModule = new FragmentAppraiseModule(null, comments)).commit();
		appraiseModule.setListener(new FragmentAppraiseModule.CommentListener() {
		});
	}

	/**
	 * 打开appraise列表
	 */
	private void openComments() {
		// Opens the full comment list for the commodity currently shown.
		UserCommentActivity.start(mActivity, commodityId);
	}

	@Override
	public void onCurrentView(View view) {

	}

	@Override
	public void onFragmentShown(Fragment fragment) {

	}

	@Override
	public void onLeftButtonClick(GuideHost guide, int currentPage) {
		// The left guide button goes back one page on the shared sheet. On the address sheet, this
		// returns from the stacked city page to the address list.
		bottomSheet.goBack();
	}

	@Override
	public void onRightButtonClick(GuideHost guide, int currentPage) {
		// The right guide button and a cancel both close the shared sheet with its animation.
		bottomSheet.hideWithAnimation();
	}

	@Override
	public void onFragmentHidden(Fragment fragment) {

	}

	@Override
	public void onCancel(GuideHost guide, int currentPage) {
		bottomSheet.hideWithAnimation();
	}

	/**
	 * 显示或关闭菜单
	 */
	private void toggleMoreMenu() {
		// A second tap closes the open menu and drops the reference, so the next tap builds a new
		// popup.
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
			menuPopup = null;

		} else {
			// The popup is focusable, and its three items share menuClickListener.
			View view = View.inflate(mActivity, R.layout.popup_window_good_detail, null);
			menuPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			menuPopup.setBackgroundDrawable(new BitmapDrawable());
			menuPopup.setOutsideTouchable(true);
			menuPopup.showAsDropDown(moreButton);
			menuPopup.showAtLocation((View) findViewById(R.id.title_of_good_more), Gravity.CENTER, 0, 0);
			menuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			view.findViewById(R.id.item_home).setOnClickListener(menuClickListener);
			view.findViewById(R.id.item_category).setOnClickListener(menuClickListener);
			view.findViewById(R.id.item_service).setOnClickListener(menuClickListener);
		}
	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes the menu before acting, so it is not left open over the next screen.
			if (menuPopup != null && menuPopup.isShowing()) {
				menuPopup.dismiss();
				menuPopup = null;
			}
			// The home and category items each broadcast "change_activity" with a different
			// ActivityCode (0 or 1) and then redirect to MainActivity. The service item opens the
			// custom service screen.
			switch (v.getId()) {
				case R.id.item_home: {
					Intent intent = new Intent("change_activity");
					Bundle bundle = new Bundle();
					bundle.putInt("ActivityCode", 0);
					bundle.putBoolean("IsFromMain", false);
					intent.putExtras(bundle);
					sendBroadcast(intent);
					Redirect(MainActivity.class);
					EPlusTracker.track(eplusEvent.setYgm_action_code("ygm.commodity.detail.more.home.click").setYgm_action_type("1"));
					break;
				}
				case R.id.item_category: {
					Intent intent = new Intent("change_activity");
					Bundle bundle = new Bundle();
					bundle.putInt("ActivityCode", 1);
					bundle.putBoolean("IsFromMain", false);
					intent.putExtras(bundle);
					sendBroadcast(intent);
					Redirect(MainActivity.class);
					EPlusTracker.track(eplusEvent.setYgm_action_code("ygm.commodity.detail.more.category.click").setYgm_action_type("1"));
					break;
				}
				case R.id.item_service: {
					Intent io = new Intent(mActivity, CustomService.class);
					startActivity(io);
					EPlusTracker.track(eplusEvent.setYgm_action_code("ygm.commodity.detail.more.customer.click").setYgm_action_type("1"));
					break;
				}
			}
		}
	};

	// 配送地址选择
	@Override
	public void onDeliveryAreaChosen(DeliveryAreaEntity areaEntity) {
		// Saves the chosen area in three places: the "Setting" preferences, the Session fields
		// read by later requests, and the location history. Then the good is reloaded for the new
		// area.
		Session.getInstance().setSiteChanged(true);
		Session.getInstance().setSiteChanged(true);
		// commit writes the preferences synchronously before the Session fields are updated.
		SharedPreferences.Editor edit = mActivity.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
		edit.putString("city", areaEntity.getCityName());
		edit.putString("cityCode", areaEntity.getCityCode());
		edit.putString("Cguid", areaEntity.getCityId());
		edit.putString("distristId", areaEntity.getDistrictId());
		edit.commit();
		// 配送城市切换
		Session.getInstance().setCityCode(areaEntity.getCityCode());
		Session.getInstance().setCityName(areaEntity.getCityName());
		Session.getInstance().setCityId(areaEntity.getCityId());
		Session.getInstance().setDistrictId(areaEntity.getDistrictId());

		// 关闭弹窗，刷新数据
		bottomSheet.hideWithAnimation();
		// 缓存位置记录
		LocationEntity locationEntity = new LocationEntity();
		// The history entry's name joins the city and district names with a space. Its province id
		// field is filled with the city code.
		locationEntity.setCityId(areaEntity.getCityId());
		locationEntity.setDistrictId(areaEntity.getDistrictId());
		locationEntity.setProvinceId(areaEntity.getCityCode());
		locationEntity.setName(areaEntity.getCityName() + " " + areaEntity.getDistrictName());
		// The new entry is stored together with the history read just before it.
		LocationHistoryEntity.storeHistory(mActivity, locationEntity, LocationHistoryEntity.readHistory(mActivity));
		// 选择完地址后刷新商品详情
		executeAsyncTask("get");
		// The refresh runs after Session is updated, so "get" reads the new area through the goods
		// query parameters. This is also how onCitySelected works: it closes the sheet and runs
		// "get" again without changing Session itself.
		EPlusTracker.track(eplusEvent.setYgm_action_code("ygm.commodity.detail.distribution.address.click").setYgm_action_type("1"));
	}

	// 其他配送地区（包含城市和区域）
	@Override
	public void showOtherLocationPicker() {
		// Stacks the city picker as a second page on the sheet that is already open, with both
		// guide buttons visible, so the left button can go back to the address list.
		bottomSheet.addPage(GoodDetailSelectedOtherLocationFragment2.newInstance(UIGoodDetailsFour.this), new GuidePage().setButtonsVisible(true, true).setRichText(GuidePage.buildStyledText("选择配送区域", "配送地址可能会影响库存，请正确选择", "#000000", "#808080", 46, 34)).setDividerColor(R.color.White));
		EPlusTracker.track(eplusEvent.setYgm_action_code("ygm.commodity.detail.distribution.area.click").setYgm_action_type("1"));
	}

	// 其他配送地区（包含城市和区域）
	@Override
	public void onCitySelected(CityEntity city) {
		// 关闭弹窗，刷新数据
		bottomSheet.hideWithAnimation();
		// 选择完地址后刷新商品详情
		executeAsyncTask("get");
	}

}
