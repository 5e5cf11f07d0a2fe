/*
 * Shows the paged list of commodities that a promotion or a coupon applies to, with sort tabs, a
 * right-hand category drawer, a row of selected-category chips, an empty state, a cart badge and a
 * tip banner built from the current cart. onCreate copies the launch extras into two request
 * bodies, posts the cart contents for the tip banner, binds views and adapters, and then requests
 * page 1 of the list. The fields pageNo, pageCount, sortType, selectedCategoryIds, filterChanged
 * and promotionListEntity are shared by the load, tab, drawer and click handlers. Any change to
 * sort or filter resets pageNo to 1 before reloading, and onLoadMore advances pageNo one page at a
 * time. onPause and onResume cancel the pending list request and restore pageNo so that no page is
 * skipped or left hanging.
 */
package com.norterix.honor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.norterix.EPlus.BaseEplusUtils;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.PromotionTipEntity;
import com.norterix.entity.Session;
import com.norterix.entity.model.CategoryEntity;
import com.norterix.entity.model.Commodity;
import com.norterix.entity.model.CommoditylisttipRequestBody;
import com.norterix.entity.model.CommoditysRequestEntity;
import com.norterix.entity.model.EPlus;
import com.norterix.entity.model.PromotionCommodityRequestEntity;
import com.norterix.entity.model.PromotionGroup;
import com.norterix.entity.model.PromotionGroupRequestEntity;
import com.norterix.entity.model.PromotionListEntity;
import com.norterix.entity.model.PromotionListRequestBody;
import com.norterix.entity.model.PromotionfinalRequestEntity;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseActivity;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.honor.util.ColorUtils;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.CartFlyAnimator;
import com.norterix.utils.CartManager;
import com.norterix.utils.HtmlUtils;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.Logger;
import com.norterix.utils.PriceFormatter;
import com.norterix.utils.ApiResponse;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 促销、优惠券具体的专区页面
 */
public class PromotionListActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener {
    /**
     * Tag for the debug log lines written by onLoadMore.
     */
    private String logTag = "Dev 促销活动列表 v4.2";
    private TabLayout tabLayout;
    private View filterLayout;
    private RecyclerView filterRecycler;
    private CommonAdapter<CategoryEntity> filterAdapter;
    private TextView emptyText;
    private ImageView emptyIcon;
    private TextView emptyTipText;
    private LRecyclerView recyclerView;
    private DrawerLayout drawerLayout;
    private RecyclerView rightRecyclerView;
    private CommonAdapter<CategoryEntity> categoryAdapter;
    private CommonAdapter<Commodity> commodityAdapter;
    /**
     * Category ids picked in the drawer, in the order they were tapped. bindCategoryItem caps the
     * list at five. The list goes into the request only when it is non-empty.
     */
    private ArrayList<String> selectedCategoryIds = new ArrayList<>();
    private View emptyView;
    private TextView cartNumText;
    private TabLayout.Tab priceTab;
    private TabLayout.Tab salesTab;
    private TabLayout.Tab newTab;
    /**
     * Sort code sent as searchSort. It starts from the intent (default 1), becomes 5 for sales or
     * 11 for new, and alternates between 2 and 3 on the price tab.
     */
    private int sortType = 1; //排序方式
    /**
     * 1-based page of the next or current list request. onLoadMore increments it, every sort or
     * filter change resets it to 1, and onPause steps it back when a later page was still loading.
     */
    private int pageNo = 1;//页码
    /**
     * Page total taken from the last successful response. onLoadMore stops asking for pages once
     * pageNo reaches it.
     */
    private int pageCount = 1;//总页码
    /**
     * Set true when a page-1 request starts and back to false when its callback runs, whether it
     * succeeds or fails.
     */
    private boolean firstPageLoading;//第一页请求中
    /**
     * Copied from firstPageLoading in onPause, so that onResume only reloads when a page-1 request
     * was cut off.
     */
    private boolean firstPageCancelled;//暂停时取消了第一页，恢复时重新请求
    /**
     * Last list response. For pages after the first it holds the accumulated commodities, and its
     * categories feed both the drawer grid and the chip row.
     */
    private PromotionListEntity promotionListEntity = new PromotionListEntity();//返回实体类
    private PromotionListRequestBody promotionListRequest = new PromotionListRequestBody();//请求参数
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private View topButton;
    private TextView promotionTipText;
    private LinearLayout promotionTipLayout;
    /**
     * 活动标识 //从活动来则发送PromotionId 值为：true;从优惠券来则发送CouponCode 值为：false
     */
    private boolean fromPromotion = true;
    private View refreshFailedView;
    /**
     * Tip request body. It holds the promotion or coupon id from initData plus the cart contents
     * that loadCommodityTips sets on every call.
     */
    private CommoditylisttipRequestBody commodityTipRequest = new CommoditylisttipRequestBody();//请求参数
    private CommoditysRequestEntity commoditysRequest = new CommoditysRequestEntity();
    private PromotionGroupRequestEntity promotionGroupRequest = new PromotionGroupRequestEntity();
    /**
     * Created lazily on the first tip load, then cleared and refilled from the cart's promotion
     * groups on each call.
     */
    private List<PromotionCommodityRequestEntity> promotionCommodityRequests;
    private PromotionCommodityRequestEntity promotionCommodityRequest = new PromotionCommodityRequestEntity();
    /**
     * Replaced by the session cart's groups whenever those are non-null; otherwise it keeps the
     * groups from the previous call.
     */
    private ArrayList<PromotionGroup> promotionGroups = new ArrayList<PromotionGroup>();
    private List<Commodity> commodities = new ArrayList<>();//购物车促销品


    /**
     * 以从活动的方式，启动当前activity
     * @param mActivity
     * @param promotionId
     */
    public static void startWithPromotionId(Context mActivity, String promotionId){
        // Only the promotion id is put, so the couponId extra is absent and initData stores a null
        // coupon code.
        Intent intent = new Intent(mActivity, PromotionListActivity.class);
        intent.putExtra("promotionId", promotionId);
        intent.putExtra("fromPromotion", true);
        mActivity.startActivity(intent);
    }

    /**
     * 以从优惠券的方式，启动当前activity
     * @param mActivity
     * @param couponId
     */
    public static void startWithCouponCode(Context mActivity, String couponId){
        // Only the coupon id is put, so initData stores a null promotion id and the click handlers
        // take their coupon branches.
        Intent intent = new Intent(mActivity, PromotionListActivity.class);
        intent.putExtra("couponId", couponId);
        intent.putExtra("fromPromotion", false);
        mActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        // Returns 0 because onCreate sets the layout itself with setContentView.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_list);
        // The order matters: the ids must be in the request bodies before loadCommodityTips posts,
        // the views must be found before the adapters use them, and the first list load comes last
        // because its callbacks touch the adapters and the RecyclerView.
        initData();
        loadCommodityTips();//加载促销提示
        bindHeaderViews();
        findViews();
        initRecyclerViews();
        loadCommodities();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the list request and forcing the footer back to Normal keeps onLoadMore from
        // treating a leftover Loading state as a request still in flight. A first page cancelled
        // here is asked for again at resume.
        if (pageNo > 1 && RecyclerViewStateUtils.getFooterViewState(recyclerView) == LoadingFooter.State.Loading)
            pageNo--;
        // When page 3 was loading, pageNo drops back to 2, so the next scroll to the end
        // increments it to 3 and asks for that same page again.
        firstPageCancelled = firstPageLoading;
        // Only list requests are cancelled here. A tip request already in flight is left to
        // finish.
        ApiClient.cancel("norterix.mapi.v4.promotion.commoditylist.get");
        RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Normal, null);

    }

    @Override
    public void onResume() {
        super.onResume();
        // pageNo is still 1 here because a page-1 request was the one cancelled, so this repeats
        // the same first-page query.
        if (firstPageCancelled)
            loadCommodities();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Neither start helper puts GoodListSort, so on those paths sortType starts at 1 and no
        // tab-derived code is used until a tab is tapped.
        sortType = getIntent().getIntExtra("GoodListSort", 1);
        fromPromotion = getIntent().getBooleanExtra("fromPromotion", true);
        // Both ids are copied into both request bodies. Depending on the entry path, one of the
        // two is null.
        promotionListRequest.setPromotionId(getIntent().getStringExtra("promotionId"));
        promotionListRequest.setCouponCode(getIntent().getStringExtra("couponId"));
        commodityTipRequest.setPromotionId(getIntent().getStringExtra("promotionId"));
        commodityTipRequest.setCouponCode(getIntent().getStringExtra("couponId"));
    }

    /**
     * 绑定头部view
     */
    private void bindHeaderViews() {
        findView(R.id.imgview_back).setOnClickListener(this);
        // The title is also clickable; onClick handles it like the top button and scrolls the list
        // back to the start.
        findView(R.id.txt_titmain).setOnClickListener(this);
        ((TextView)findView(R.id.txt_titmain)).setText("适用商品");
    }

    /**
     * 查找views
     */
    private void findViews() {
        tabLayout = (TabLayout) findView(R.id.activity_promotion_list_tabLayout);
        filterLayout = findView(R.id.activity_promotion_list_filter_layout);
        filterRecycler = (RecyclerView) findView(R.id.activity_promotion_list_filter_recycler);
        recyclerView = (LRecyclerView) findView(R.id.activity_promotion_list_recyclerView);
        emptyView = findView(R.id.activity_promotion_list_empty_view);
        emptyText = (TextView) findView(R.id.activity_promotion_list_empty_tv);
        emptyIcon = (ImageView) findView(R.id.activity_promotion_list_empty_view_icon);
        emptyTipText = (TextView) findView(R.id.activity_promotion_list_empty_view_tv);
        topButton = findView(R.id.activity_promotion_list_top_btn);
        cartNumText = (TextView) findView(R.id.activity_promotion_list_cart_num);
        drawerLayout = (DrawerLayout) findView(R.id.activity_promotion_list_drawer_layout);
        rightRecyclerView = (RecyclerView) findView(R.id.activity_promotion_list_right_recycler_view);
        promotionTipText = (TextView) findView(R.id.activity_promotion_promotion_liner_tv);
        promotionTipLayout = (LinearLayout) findView(R.id.activity_promotion_promotion_liner);
        // Retry button on the full-screen failure view that onError shows for a page-1 network
        // error.
        refreshFailedView = findViewById(R.id.failed_refresh);
        refreshFailedView.setOnClickListener(this);
    }

    /**
     * 初始化Recyclerview
     */
    private void initRecyclerViews() {
        // The commodity list scrolls vertically, while the chip row below uses its own horizontal
        // manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecycler.setLayoutManager(mLayoutManager);
        // The chip adapter starts on the empty entity's categories. refreshSelectedCategories
        // later swaps its data for only the selected categories.
        filterRecycler.setAdapter(filterAdapter = new CommonAdapter<CategoryEntity>(mActivity, R.layout.item_promotion_filer, promotionListEntity.getCategories()) {
            @Override
            public void convert(ViewHolder holder, CategoryEntity item) {
                bindFilterItem(holder, item);
            }
        });
        // Three-column grid of every category in the drawer. Its data is replaced after each list
        // response.
        rightRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        initCommodityAdapter();
        rightRecyclerView.setAdapter(categoryAdapter = new CommonAdapter<CategoryEntity>(mActivity, R.layout.item_promotion_category, promotionListEntity.getCategories()) {
            @Override
            public void convert(ViewHolder holder, CategoryEntity item) {
                bindCategoryItem(holder, item);
            }
        });

        // TabLayout selects the first tab added. Because the listener is only registered further
        // down, that initial selection never reaches onTabSelected, so the sales label is coloured
        // by hand here and sortType keeps its intent value.
        View view = createPriceTabView("销量", false);
        TextView textView = (TextView) view.findViewById(R.id.item_tab_price_text);
        textView.setTextColor(ColorUtils.getColor(mActivity, R.color.CLR02));
        salesTab = tabLayout.newTab().setCustomView(view);
        newTab = tabLayout.newTab().setCustomView(createPriceTabView("新品", false));
        // Only the price tab is created with its arrow icon visible.
        priceTab = tabLayout.newTab().setCustomView(createPriceTabView("价格", true));
        tabLayout.addTab(salesTab);
        tabLayout.addTab( newTab);
        tabLayout.addTab(priceTab);
        topButton.setOnClickListener(this);
        findView(R.id.activity_promotion_list_cart_btn).setOnClickListener(this);
        findView(R.id.activity_promotion_list_category_btn).setOnClickListener(this);
        findView(R.id.activity_promotion_list_right_submit).setOnClickListener(this);
        findView(R.id.activity_promotion_list_right_reset).setOnClickListener(this);
        findView(R.id.activity_promotion_list_empty_tv).setOnClickListener(this);
        findView(R.id.activity_promotion_list_filter_clear_btn).setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Colours the label of the newly selected tab, then maps the tab to a sort code
                // and reloads.
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.item_tab_price_text);
                textView.setTextColor(ColorUtils.getColor(mActivity, R.color.CLR02));
                onSortTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.item_tab_price_text);
                textView.setTextColor(ColorUtils.getColor(mActivity, R.color.v4_cart_gray_808080));

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the price tab (position 2) flips the price direction. Reselecting
                // sales or new does nothing.
                if (tab.getPosition() == 2)
                    onSortTabSelected(tab);
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Category taps inside the drawer only change the selection and set filterChanged.
                // The query waits until the drawer closes, and then it runs once from page 1.
                if (filterChanged) {
                    filterChanged = false;
                    pageNo = 1;
                    loadCommodities();
                }

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        //设置下拉刷新是否可用
        recyclerView.setPullRefreshEnabled(false);
        //事件监听
        recyclerView.setLoadMoreEnabled(true);
        // Reaching the end of the list calls onLoadMore on this activity.
        recyclerView.setOnLoadMoreListener(this);

        // Shows the cart badge as soon as the views are ready.
        refreshCartNum();
    }

    /**
     * 初始化localRecyclerview
     */
    private void initCommodityAdapter() {
        // Binds to the current entity's commodity list. This runs again on every sort change, so a
        // fresh adapter pair is set before page 1 of the new order loads.
        commodityAdapter = new CommonAdapter<Commodity>(mActivity, R.layout.item_commodity_and_category_search_list, promotionListEntity.getCommodities()) {
            @Override
            public void convert(ViewHolder holder, Commodity item) {
                bindCommodityItem(holder, item);
            }
        };

        // The wrapper is what lets the RecyclerView carry the load-more footer whose state
        // RecyclerViewStateUtils reads and sets.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(commodityAdapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);

    }

    /**
     * 加载商品列表
     */
    private void loadCommodities() {
        // For page 1, the loading dialog is shown and the footer is reset. Only the cancel call
        // belongs to the else, so for later pages any pending list request is dropped before the
        // new one is sent; the request setup below runs for every page.
        if (pageNo == 1)

        {
            firstPageLoading = true;
            LoadingDialog2.show(mActivity);
            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Normal, null);
        } else

            ApiClient.cancel("norterix.mapi.v4.promotion.commoditylist.get");
        //设置排序规则
        if (selectedCategoryIds != null && selectedCategoryIds.size() > 0)
            promotionListRequest.setCategories(selectedCategoryIds);
        // Sort code and page number go to the server as strings, for example sortType 11 becomes
        // "11".
        promotionListRequest.setSearchSort(sortType + "");
        promotionListRequest.setPageNo(pageNo + "");
        // The response body is parsed into a PromotionListEntity before onSuccess runs.
        ApiClient.postObject("norterix.mapi.v4.promotion.commoditylist.get", promotionListRequest, new ApiCallback(PromotionListEntity.class) {
            @Override
            public void onSuccess(Object returnData, ApiResponse.Head response) {
                handleResponse((PromotionListEntity) returnData, response);
            }

            @Override
            public void onError(Exception e, int errorCode) {
                // Every error clears the page-1 flag, closes the dialog and shows the exception
                // message.
                firstPageLoading = false;
                LoadingDialog2.dismiss();
                showShortText(e.getMessage());
                // Error code 10001 is treated as a network failure. On page 2 or later the footer
                // offers a retry that reloads the same pageNo. On page 1 the full-screen failure
                // view is shown, and its refresh button calls loadCommodities again.
                if (errorCode == 10001) {//网络有问题
                    if (pageNo >= 2)
                        RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.NetWorkError, footerRetryListener);
                    else
                        findViewById(R.id.activity_failed).setVisibility(View.VISIBLE);
                } else {

                    // Any other error resets the footer and clears the list. With a null argument,
                    // showEmptyState leaves the tip texts and icon unchanged.
                    RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Normal, null);
                    showEmptyState(null);
                }
            }

            public void handleResponse(PromotionListEntity returnData, ApiResponse.Head response) {
                firstPageLoading = false;
                LoadingDialog2.dismiss();
                // Response code "1" means success. Any other code is handled in the else branch
                // below.
                if (TextUtils.equals(response.getCode(), "1")) {
                    // getPageCount must be a decimal integer string, because Integer.parseInt
                    // throws NumberFormatException on anything else, null included.
                    pageCount = Integer.parseInt(returnData.getPageCount());

                    // Page 1 replaces the whole entity, categories included, and scrolls back to
                    // the top. An empty or missing commodity list switches to the empty state.
                    if (pageNo == 1) {
                        recyclerView.smoothScrollToPosition(0);
                        promotionListEntity = returnData;
                        if (promotionListEntity.getCommodities() != null && promotionListEntity.getCommodities().size() > 0) {
                            commodityAdapter.replaceData(promotionListEntity.getCommodities());
                        } else showEmptyState(returnData);
                        recyclerView.refreshComplete();
                    } else {
                        RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Normal, null);
                        // Later pages append to the held list. For example, with 2 items held and
                        // 3 returned, the list of 5 is put into returnData, which then becomes the
                        // entity, so the categories come from the latest page.
                        ArrayList<Commodity> temp = promotionListEntity.getCommodities();
                        temp.addAll(returnData.getCommodities());
                        returnData.setCommodities(temp);
                        promotionListEntity = returnData;
                        commodityAdapter.replaceData(temp);
                        recyclerView.refreshComplete();
                    }

                } else {

                    // A non-success code shows the server message and passes the body to
                    // showEmptyState, which reads the promotion status tips from it.
                    RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Normal, null);
                    showShortText(response.getMessage());
                    showEmptyState(returnData);

                }
                // After every response that reaches this handler, the chip row and the drawer grid
                // are rebuilt against the entity's categories. The error path above skips this
                // step.
                refreshSelectedCategories(promotionListEntity.getCategories());//刷新及过滤
                categoryAdapter.replaceData(promotionListEntity.getCategories());//分类列表

            }
        });

    }

    /**
     * Clears the list and sets emptyView as the list's empty view. With a body, promotionStatus
     * "1" shows the no-commodity tip and the nothing icon and hides the browse link. Any other
     * status shows the status tip, the ended icon and the browse link, and hides the tip banner.
     * An empty tip string leaves the previous tip text in place.
     */
    private void showEmptyState(PromotionListEntity returnData) {
        commodityAdapter.clearData();

        recyclerView.setEmptyView(emptyView);
        if (returnData != null) {
            if (TextUtils.equals("1", returnData.getPromotionStatus()))
            {
                if (!TextUtils.isEmpty(returnData.getNoCommodityTips()))//商品提示不为空
                    emptyTipText.setText(returnData.getNoCommodityTips());
                emptyText.setVisibility(View.GONE);
                emptyIcon.setImageResource(R.mipmap.noting);//活动无商品
            } else {
                if (!TextUtils.isEmpty(returnData.getPromotionStatusTips()))//活动状态提示不为空
                    emptyTipText.setText(returnData.getPromotionStatusTips());
                emptyText.setVisibility(View.VISIBLE);
                emptyIcon.setImageResource(R.mipmap.activity_ends);//活动已经结束
                findViewById(R.id.activity_promotion_promotion_liner).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the chip list in the order of selectedCategoryIds, taking the first category whose id
     * matches each one. For example, selected [A, C] against categories [A, B] yields chips [A]
     * and shows the row. Ids with no match stay selected but get no chip.
     */
    private void refreshSelectedCategories(ArrayList<CategoryEntity> categories) {
        if (selectedCategoryIds != null && selectedCategoryIds.size() > 0) {
            ArrayList<CategoryEntity> selected = new ArrayList<>();
            for (int i = 0; i < selectedCategoryIds.size(); i++) {
                for (CategoryEntity entity : categories) {
                    if (TextUtils.equals(entity.getCategoryId(), selectedCategoryIds.get(i))) {
                        selected.add(entity);
                        break;
                    }
                }
            }
            // The row is shown only when at least one chip matched; otherwise it is hidden.
            filterAdapter.replaceData(selected);
            if (selected.size() > 0)
                filterLayout.setVisibility(View.VISIBLE);
            else filterLayout.setVisibility(View.GONE);
        } else filterLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgview_back:
                finish();
                break;
            case R.id.txt_titmain:
            case R.id.activity_promotion_list_top_btn:
                if (recyclerView != null)
                    recyclerView.smoothScrollToPosition(0);
                break;
            case R.id.activity_promotion_list_right_submit:
                // Closing the drawer is all that submit does. The reload, if any, happens in
                // onDrawerClosed.
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.activity_promotion_list_right_reset:
                // Reset clears the selection but defers the reload to the drawer closing.
                filterChanged = true;
                clearFilters();
                break;
            case R.id.activity_promotion_list_category_btn:
                drawerLayout.openDrawer(Gravity.RIGHT);
                // Tracking event for opening the filter drawer. Its referrer is the promotion id
                // with tag "1", or the coupon code with tag "0", depending on how the screen was
                // opened.
                EPlus ePlus = EPlusTracker.createEvent("ygm.promotion.commodity.tab.screen.click").
                        setYgm_action_referrer(fromPromotion ? promotionListRequest.getPromotionId() : promotionListRequest.getCouponCode()).
                        setYgm_action_referrer_tag(fromPromotion ? "1" : "0");
                if (fromPromotion) {
                    ePlus.setYgm_action_promotioninfo_id(promotionListRequest.getPromotionId());
                } else {
                    ePlus.setYgm_action_coupon_code(promotionListRequest.getCouponCode());
                }
                EPlusTracker.track(ePlus);
                break;
            case R.id.activity_promotion_list_cart_btn:
                //购物车
                BaseEplusUtils.getInstance().current().put(0, "ygm.promotion.commoditylist").put(2, promotionListRequest.getPromotionId()).put(7, promotionListRequest.getCouponCode());
                BackCartActivity.start(mActivity);
                // The same context is built again to log the cart-load event, with action type
                // "0".
                EPlusTracker.track(EPlusTracker.createEvent(BaseEplusUtils.getInstance().current().put(0, "ygm.promotion.commoditylist").put(2, promotionListRequest.getPromotionId()).put(7, promotionListRequest.getCouponCode()).build(), "ygm.cart.load").setYgm_action_type("0"));

                break;
            case R.id.activity_promotion_list_filter_clear_btn:
                // The clear button in the chip row reloads at once from page 1 instead of waiting
                // for the drawer.
                filterChanged = true;
                clearFilters();
                pageNo = 1;
                loadCommodities();
                break;
            case R.id.activity_promotion_list_empty_tv://去逛逛
                // Broadcasts "change_activity" with ActivityCode 0 and IsFromMain false, then
                // redirects to MainActivity.
                Intent mIntent = new Intent("change_activity");
                Bundle mBundle = new Bundle();
                mBundle.putInt("ActivityCode", 0);
                mBundle.putBoolean("IsFromMain", false);
                mIntent.putExtras(mBundle);
                sendBroadcast(mIntent);
                Redirect(MainActivity.class);
                break;
            case R.id.failed_refresh:
                // Hides the failure view and retries with the current pageNo. That is 1 here,
                // because the view is only shown for page-1 network errors.
                findViewById(R.id.activity_failed).setVisibility(View.GONE);
                loadCommodities();
                break;

        }

    }

    /**
     * 清除选中分类
     */
    private void clearFilters() {
        // The selection is cleared only when the last response listed any categories. The chip row
        // is hidden and both adapters are redrawn in every case.
        if (promotionListEntity.getCategories() != null && promotionListEntity.getCategories().size() > 0) {
            selectedCategoryIds.clear();

        }
        filterLayout.setVisibility(View.GONE);
        categoryAdapter.notifyDataSetChanged();
        // The chip adapter keeps its data, but bindFilterItem hides every chip whose id is no
        // longer selected.
        filterAdapter.notifyDataSetChanged();
    }

    private View createPriceTabView(String text, boolean first) {
        // Inflated with no parent because TabLayout hosts it as a tab's custom view.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_tab_price, null);
        TextView textView = (TextView) view.findViewById(R.id.item_tab_price_text);
        textView.setText(text);
        // Only the price tab shows the arrow icon that onSortTabSelected switches between normal,
        // up and down.
        view.findViewById(R.id.item_tab_price_icon).setVisibility(first ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * 更新购物车数量
     */
    private void refreshCartNum() {
        // An empty badge text from CartManager hides the badge; any other text is shown as the
        // count.
        if (CartManager.getInstance().getCartBadgeText().equals("")) {
            cartNumText.setVisibility(View.GONE);
        } else {
            cartNumText.setVisibility(View.VISIBLE);
            cartNumText.setText(CartManager.getInstance().getCartBadgeText());
        }
    }

    /**
     * 绑定过滤item
     *
     * @param holder
     */
    private void bindFilterItem(ViewHolder holder, CategoryEntity item) {
        // A chip is visible only while its category id is still selected. Tapping it removes that
        // id, rebuilds the row, redraws the grid and reloads from page 1 right away. The entity is
        // read back from the view tag, so the click always acts on the item bound last.
        if (selectedCategoryIds.contains(item.getCategoryId())) {
            holder.setTag(R.id.item_promotion_filer, item);
            holder.setVisible(R.id.item_promotion_filer, true);
            holder.setText(R.id.item_promotion_filer, item.getCategoryName());
            holder.setOnClickListener(R.id.item_promotion_filer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedCategoryIds.remove(((CategoryEntity) v.getTag()).getCategoryId());
                    refreshSelectedCategories(promotionListEntity.getCategories());
                    categoryAdapter.notifyDataSetChanged();
                    filterChanged = true;
                    pageNo = 1;
                    loadCommodities();
                }
            });
        } else
            holder.setVisible(R.id.item_promotion_filer, false);
    }

    /**
     * 绑定分类选项
     *
     * @param holder
     */
    private void bindCategoryItem(ViewHolder holder, CategoryEntity item) {
        // Selected categories get the highlight colour and the selected background, and the rest
        // are drawn grey, so the grid must be redrawn whenever selectedCategoryIds changes.
        holder.setText(R.id.item_promotion_category_tv, item.getCategoryName());
        if (selectedCategoryIds.contains(item.getCategoryId())) {
            holder.setTextColor(R.id.item_promotion_category_tv, getResources().getColor(R.color.CLR02));
            holder.setBackgroundRes(R.id.item_promotion_category_tv, R.drawable.shape_detail_spec_item_selected_v4);
        } else {
            holder.setTextColor(R.id.item_promotion_category_tv, getResources().getColor(R.color.v4_cart_gray_808080));
            holder.setBackgroundRes(R.id.item_promotion_category_tv, R.drawable.shape_detail_spec_item_unselected);
        }
        holder.setTag(R.id.item_promotion_category_tv, item);
        holder.setOnClickListener(R.id.item_promotion_category_tv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryEntity entity = (CategoryEntity) v.getTag();
                if (selectedCategoryIds.contains(entity.getCategoryId())) {
                    selectedCategoryIds.remove(entity.getCategoryId());
                    filterChanged = true;
                } else {
                    // With five ids selected, tapping a sixth unselected category only shows the
                    // toast and returns, leaving the selection and filterChanged untouched.
                    // Tapping one of the five still removes it.
                    if (selectedCategoryIds.size() >= 5) {
                        showShortText("最多选5个哦");
                        return;
                    }
                    selectedCategoryIds.add(entity.getCategoryId());
                    filterChanged = true;
                }
                categoryAdapter.notifyDataSetChanged();
                refreshSelectedCategories(promotionListEntity.getCategories());
                // No request is made here. The new selection is loaded from page 1 when the drawer
                // closes with filterChanged set.
                pageNo = 1;

            }
        });

    }

    /**
     * 单个商品item填充
     *
     * @param holder
     * @param item
     */
    private void bindCommodityItem(final ViewHolder holder, final Commodity item) {
        // The item is stored as a tag on both the row and the add button, and their click handlers
        // read it back from there.
        holder.setTag(R.id.item_category_and_search_result, item);
        holder.setTag(R.id.item_category_and_search_result_add_cart_btn, item);
        holder.setText(R.id.item_category_and_search_result_name, item.getCommodityName());
        if (!TextUtils.isEmpty(item.getSubTitle())) {
            holder.setText(R.id.item_category_and_search_result_name2, item.getSubTitle());
            holder.setVisible(R.id.item_category_and_search_result_name2, true);
        } else
            holder.setVisible(R.id.item_category_and_search_result_name2, false);
        if (!TextUtils.isEmpty(item.getPromotionTag())) {
            holder.setText(R.id.item_category_and_search_result_label, item.getPromotionTag());
            holder.setVisible(R.id.item_category_and_search_result_label, true);
        } else
            holder.setVisible(R.id.item_category_and_search_result_label, false);
        if (!TextUtils.isEmpty(item.getSpec())) {
            holder.setVisible(R.id.item_category_and_search_result_price_2, true);
            holder.setText(R.id.item_category_and_search_result_price_2, item.getSpec());
        } else holder.setVisible(R.id.item_category_and_search_result_price_2, false);
        TextView priceText = (TextView) holder.getView(R.id.item_category_and_search_result_price);
        // Price text is the currency sign plus the formatted price. For "¥12.50" (length 6), span
        // [0,1) styles "¥", [1,3) styles "12" and [3,6) styles ".50". The split relies on the
        // formatted price ending in a point and two decimals.
        String text = "¥" + PriceFormatter.formatPrice(item.getCommodityPrice());
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text);
        ssb.setSpan(new TextAppearanceSpan(mActivity, R.style.CartRMBTextStyle), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new TextAppearanceSpan(mActivity, R.style.Commodity_list_PriceTextStyle), 1, text.length() - 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new TextAppearanceSpan(mActivity, R.style.CartRMBTextStyle), text.length() - 3, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        priceText.setText(ssb);
        SimpleDraweeView iconSdv = (SimpleDraweeView) holder.getView(R.id.item_category_and_search_result_icon);
        iconSdv.setImageURI(item.getSmallPic());
        //state 0,1 1:可逛			0：不可逛
        if (TextUtils.equals("1", item.getState())) {
            holder.setVisible(R.id.item_category_and_search_result_state, false);
            holder.setImageResource(R.id.item_category_and_search_result_add_cart_btn, R.mipmap.btn_add);
            holder.setOnClickListener(R.id.item_category_and_search_result_add_cart_btn, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The price string is parsed to a float. If parsing fails, the catch below
                    // only prints the stack trace and nothing is added.
                    float price = 0;
                    try {
                        price = Float.parseFloat(((Commodity) v.getTag()).getCommodityPrice());
                        // Adds one unit. CartManager returns an empty or null string on success,
                        // or otherwise a message that is shown as a toast.
                        String result = CartManager.getInstance().addCommodity(((Commodity) v.getTag()).getCommodityId(), 1, price, ((Commodity) v.getTag()).getCommodityCode(), ((Commodity) v.getTag()).getCategoryName());
                        if (TextUtils.isEmpty(result)) {
                            CartFlyAnimator cartFlyAnimator = new CartFlyAnimator();
                            // The item's picture flies from the row icon to the cart button. The
                            // badge and the tip banner refresh only once the animation ends, so
                            // they reflect the new cart.
                            cartFlyAnimator.start(mActivity, ((Commodity) v.getTag()).getSmallPic(), holder.getView(R.id.item_category_and_search_result_icon), findView(R.id.activity_promotion_list_cart_btn)).setOnAnimationEndListener(new CartFlyAnimator.AnimationEndListener() {
                                @Override
                                public void onAnimationEnd() {
                                    refreshCartNum();
                                    loadCommodityTips();//加载促销提示
                                }
                            });
                        } else {
                            showShortText(result);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            holder.setVisible(R.id.item_category_and_search_result_state, true);
            holder.setImageResource(R.id.item_category_and_search_result_add_cart_btn, R.mipmap.btn_add_none);
            // Installs a no-op listener so that a recycled row which was browsable before cannot
            // add this item to the cart.
            holder.setOnClickListener(R.id.item_category_and_search_result_add_cart_btn, new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                }
            });
        }
        holder.setOnClickListener(R.id.item_category_and_search_result, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //详情
                BaseEplusUtils.getInstance().current().put(0, "ygm.promotion.commoditylist").put(2, promotionListRequest.getPromotionId()).put(7, promotionListRequest.getCouponCode());
                // The tracking context is filled first, then the detail screen opens with the
                // commodity id from the row tag.
                UIGoodDetailsFour.startDetails(mActivity, ((Commodity) v.getTag()).getCommodityId());
            }
        });
    }

    /**
     * 加载cell时 重试回调
     */
    private View.OnClickListener footerRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Puts the footer back to Loading and repeats the failed request. pageNo was not
            // rolled back on error, so the same page is asked for.
            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Loading, null);
            loadCommodities();
        }
    };

    /**
     * 点击排序元素 触发搜索盒加载数据
     *
     * @param tab
     */
    private void onSortTabSelected(TabLayout.Tab tab) {
        // Sales sets 5 and new sets 11, and both reset the price arrow. The price tab sets 2 (up)
        // from 1, 5 or 11, then alternates 2 to 3 (down) to 2 on repeated taps.
        switch (tab.getPosition()) {
            case 0://销量
                ImageView imageViewS = (ImageView) priceTab.getCustomView().findViewById(R.id.item_tab_price_icon);
                imageViewS.setImageResource(R.mipmap.normal);
                sortType = 5;
                break;
            case 1://新品
                ImageView imageView = (ImageView) priceTab.getCustomView().findViewById(R.id.item_tab_price_icon);
                imageView.setImageResource(R.mipmap.normal);
                sortType = 11;
                break;
            case 2://默认或2/3
                if (sortType > 1)
                    sortType = sortType == 2 ? 3 : 2;
                else sortType = 2;
                if (sortType == 2) {
                    ImageView imageView2 = (ImageView) priceTab.getCustomView().findViewById(R.id.item_tab_price_icon);
                    imageView2.setImageResource(R.mipmap.up);
                } else {
                    ImageView imageView3 = (ImageView) priceTab.getCustomView().findViewById(R.id.item_tab_price_icon);
                    imageView3.setImageResource(R.mipmap.down);
                }
                break;
            default:
                break;
        }
        // A new sort always starts over: page 1, a fresh adapter pair, then the load.
        pageNo = 1;
        initCommodityAdapter();
        loadCommodities();
        // Tab-click tracking event. It carries the new sortType as its tag plus the same promotion
        // or coupon referrer used for the drawer event.
        EPlus ePlus = EPlusTracker.createEvent("ygm.promotion.commodity.tab.click").setYgm_action_tag(sortType + "").
                setYgm_action_referrer(fromPromotion ? promotionListRequest.getPromotionId() : promotionListRequest.getCouponCode()).
                setYgm_action_referrer_tag(fromPromotion ? "1" : "0");
        if (fromPromotion) {
            ePlus.setYgm_action_promotioninfo_id(promotionListRequest.getPromotionId());
        } else {
            ePlus.setYgm_action_coupon_code(promotionListRequest.getCouponCode());
        }
        EPlusTracker.track(ePlus);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);

        // Nothing happens while a page is loading or the footer shows a network error. In the
        // error case the user retries by tapping the footer.
        if (state == LoadingFooter.State.Loading || state == LoadingFooter.State.NetWorkError) {
            Logger.debug(logTag, "正在加载更多，waitting");
            return;
        }

        // For example, with pageCount 3: pageNo 2 advances to 3 and loads it, and a later call at
        // pageNo 3 shows the end footer.
        if (pageNo < pageCount) {
            Logger.debug(logTag, "onLoadMore--run");
            // loading more
            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Loading, null);
            pageNo++;
            loadCommodities();
        } else {
            //the end
            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.TheEnd, null);
        }
    }

    /**
     * Set by category taps, reset and chip removal. It is consumed and cleared only in
     * onDrawerClosed, which then reloads from page 1.
     */
    private boolean filterChanged = false;

    /**
     * 加载促销提示
     */
    public void loadCommodityTips() {

        // Runs only when the session has a cart. It sends the cart's commodities plus one entry
        // for each promotion group, wrapping that group's commodities.
        if (Session.getInstance().getCart() != null) {


            if (promotionCommodityRequests == null)
                promotionCommodityRequests = new ArrayList<>();

            // When the cart's commodity list is null, the request keeps the list set by the
            // previous call.
            if (Session.getInstance().getCart().getCommoditys() != null)
                commoditysRequest.setCommodity(Session.getInstance().getCart().getCommoditys());

            if (Session.getInstance().getCart().getPromotionGroups() != null)
                promotionGroups = Session.getInstance().getCart().getPromotionGroups();

            // The group entries are rebuilt from scratch on each call (it also runs after each add
            // to cart), so groups never pile up across calls.
            promotionCommodityRequests.clear();
            if (promotionGroups != null) {
                for (int i = 0; i < promotionGroups.size(); i++) {
                    PromotionfinalRequestEntity promotionfinalRequestEntity = new PromotionfinalRequestEntity();
                    promotionfinalRequestEntity.setCommodity(promotionGroups.get(i).getCommoditys());
                    PromotionCommodityRequestEntity commodityRequestEntity = new PromotionCommodityRequestEntity();
                    commodityRequestEntity.setCommoditys(promotionfinalRequestEntity);
                    promotionCommodityRequests.add(commodityRequestEntity);
                }
            }

            promotionGroupRequest.setPromotionGroup(promotionCommodityRequests);
            commodityTipRequest.setCommoditys(commoditysRequest);
            commodityTipRequest.setPromotionGroups(promotionGroupRequest);
            ApiClient.postObject("norterix.mapi.v4.promotion.commoditylisttip.get", commodityTipRequest, new ApiCallback(PromotionTipEntity.class) {
                @Override
                public void onSuccess(Object returnData, ApiResponse.Head response) {
                    handleTip((PromotionTipEntity) returnData, response);
                }

                @Override
                public void onError(Exception e, int errorCode) {
                    if (promotionTipLayout != null)
                        promotionTipLayout.setVisibility(View.GONE);
                }

                public void handleTip(PromotionTipEntity returnData, ApiResponse.Head response) {

                    // This request is first posted from onCreate before findViews binds the banner
                    // views, hence the null checks in both callbacks.
                    if (promotionTipText != null) {
                        if (TextUtils.equals(response.getCode(), "1")) {

                            // A null or empty tip, a non-"1" code or an error all hide the banner.
                            if (returnData.getPromotionTip() != null && !returnData.getPromotionTip().equals("")) {
                                promotionTipLayout.setVisibility(View.VISIBLE);
                                if (returnData.getPromotionTip().contains("@")) {
                                    // A tip containing "@" is split at "|", and its first two
                                    // parts go to HtmlUtils.highlight with the colour #FB3D3D.
                                    // Such a tip needs at least one "|", otherwise index 1 is out
                                    // of bounds.
                                    promotionTipText.setText(HtmlUtils.highlight(returnData.getPromotionTip().split("\\|")[0], returnData.getPromotionTip().split("\\|")[1], "#FB3D3D"));
                                } else
                                    promotionTipText.setText(returnData.getPromotionTip());
                            } else promotionTipLayout.setVisibility(View.GONE);

                        } else {
                            promotionTipLayout.setVisibility(View.GONE);
                        }
                    }

                }
            });
        }
    }
}
