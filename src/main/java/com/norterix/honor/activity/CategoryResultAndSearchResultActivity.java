/*
 * Shows a paged product list for either a keyword search or a category, fetched from the commodity
 * list API one page at a time as the user scrolls. Intent extras fill requestEntity and the
 * isSearch flag, and the three sort tabs set sortType. loadData posts the request, and its
 * callback appends the results to items, which a multi-type adapter renders as product rows, an
 * empty-state row or a guess-you-like grid. pageNo, pageCount, sortType and the LRecyclerView
 * footer state are shared by onLoadMore, onPause, the retry listener and the tab handlers;
 * onLoadMore does nothing while the footer shows Loading or NetWorkError. When the sort is
 * unspecified, the first response picks a tab, and selecting that tab starts page 1 again.
 */
package com.norterix.honor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.norterix.EPlus.BaseEplusUtils;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.EWidget.EDeleteEditText;
import com.norterix.entity.Session;
import com.norterix.entity.model.BaseEplus;
import com.norterix.entity.model.CategoryAndSearchEntity;
import com.norterix.entity.model.CategoryAndSearchItem;
import com.norterix.entity.model.CategoryAndSearchItems;
import com.norterix.entity.model.CategoryAndSearchRequestEntity;
import com.norterix.entity.model.Commodity;
import com.norterix.entity.model.EGuessYouLike;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseActivity;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.honor.util.ColorUtils;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.CartFlyAnimator;
import com.norterix.utils.CartManager;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.Logger;
import com.norterix.utils.PriceFormatter;
import com.norterix.utils.RequestParamsBuilder;

/**
 * 分类结果、搜索结果页
 *
 * 用 LRecyclerViewAdapter 来处理 上拉加载更多的 分页请求
 */

public class CategoryResultAndSearchResultActivity extends BaseActivity implements View.OnClickListener,
                                                                    OnLoadMoreListener {

    /**
     * Holds the sort tabs in the order sales, new, price; onSortTabSelected and the reselect
     * handler rely on those positions being 0, 1 and 2.
     */
    private TabLayout tabLayout;
    private ImageView searchBackBtn;
    private EDeleteEditText searchEditText;

    /**
     * Cart count badge; refreshCartNum hides it when CartManager reports empty badge text.
     */
    private TextView cartNumText;

    // 商品 列表
    private LRecyclerView recyclerView;
    /**
     * Rebuilt by bindAdapter on every sort change and given the list inside items, so whenever
     * items is replaced the new list is handed over through replaceData.
     */
    private com.zhy.base.adapter.recyclerview.MultiItemCommonAdapter<CategoryAndSearchItem> commodityAdapter;
    private com.zhy.base.adapter.recyclerview.MultiItemTypeSupport<CategoryAndSearchItem> multiItemSupport;
    /**
     * Wraps commodityAdapter so the LRecyclerView can add the loading footer whose state
     * RecyclerViewStateUtils reads and sets throughout this class.
     */
    private LRecyclerViewAdapter lRecyclerAdapter;

    // 排序相关 TabLayout
    private TabLayout.Tab salesTab;
    private TabLayout.Tab newTab;
    private TabLayout.Tab priceTab;

    /**
     * Retry button of the full-page failure view, which is shown only when the first page fails
     * with error code 10001.
     */
    private View failedRefreshView;

    private String logTag = "Mirel 分类结果、搜索结果页";
    // 排序方式：1 为未指定，2/3 价格，5 销量，11 新品
    private int sortType = 1;
    // 当前页下标
    private int pageNo = 1;
    // 总页数
    private int pageCount = 1;
    // 来自哪里？分类？搜索？
    private boolean isSearch = true;
    // 暂停时取消了未列出的第一页，恢复时重新请求
    private boolean firstPageCancelled;

    /**
     * Rows currently listed. handleResult appends to its list, onSortTabSelected clears it, and
     * showEmptyState and onNewIntent swap in a new object.
     */
    private CategoryAndSearchItems items = new CategoryAndSearchItems();
    /**
     * One request object reused for every page: applyIntent fills keyword and category id, and
     * loadData writes sort and page number into it just before each post.
     */
    private CategoryAndSearchRequestEntity requestEntity = new CategoryAndSearchRequestEntity();

    /**
     * The "categoryID" extra carries the isSearch flag, true here. No sort extra is put, so
     * sortType stays 1 and the first response chooses the tab.
     */
    public static void startSearch(Context context, String search){
        Intent intent = new Intent(context, CategoryResultAndSearchResultActivity.class);
        intent.putExtra("sousuoguanjianci", search);
        intent.putExtra("categoryID",true);
        context.startActivity(intent);
    }

    /**
     * Same as startSearch but fixes the sort up front, so the first response is shown as it comes
     * instead of choosing a tab.
     */
    public static void startSearchSorted(Context context, String search, int sort){
        Intent intent = new Intent(context, CategoryResultAndSearchResultActivity.class);
        intent.putExtra("sousuoguanjianci", search);
        intent.putExtra("GoodListSort", sort);
        intent.putExtra("categoryID",true);
        context.startActivity(intent);
    }

    /**
     * Passes false as the isSearch flag; with no keyword extra, applyIntent sets the request
     * keyword to null.
     */
    public static void startCategory(Context context, String categoryId){
        Intent intent = new Intent(context, CategoryResultAndSearchResultActivity.class);
        intent.putExtra("category_result_category_id", categoryId);
        intent.putExtra("categoryID",false);
        context.startActivity(intent);
    }

    public static void startCategorySorted(Context context, String categoryId, int sort){
        Intent intent = new Intent(context, CategoryResultAndSearchResultActivity.class);
        intent.putExtra("category_result_category_id", categoryId);
        intent.putExtra("categoryID",false);
        intent.putExtra("GoodListSort",sort);
        context.startActivity(intent);
    }

    /**
     * Returns 0; onCreate sets the layout itself with setContentView before any view lookup.
     */
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_and_search_result);

        // applyIntent needs the search box from the layout. initTabs creates the list and its
        // adapter, which initListeners and loadData then use, so this order is required.
        applyIntent(getIntent());
        initSearchViews();
        initTabs();
        initListeners();
        loadData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Both keyword and category id are overwritten, and an absent extra becomes null; moving
        // from a category to a search therefore drops the old category id.
        applyIntent(intent);
        // A new intent starts over: page 1 and the intent's sort, else sort 1 (unspecified), so the
        // next first-page result takes its sort from the server again. The footer is reset and
        // no-more is cleared, so load-more can run again.
        pageNo = 1;
        sortType = intent.getIntExtra("GoodListSort", 1);
        RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Normal, null);
        recyclerView.setNoMore(false);

        // A new, empty list is handed to the adapter so rows of the previous query disappear
        // before the new first page arrives.
        items = new CategoryAndSearchItems();
        commodityAdapter.replaceData(items.getCategoryAndSearchItems());

        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops the pending list request and sets the footer to Normal.
        // Otherwise a footer left in Loading would make onLoadMore ignore every later scroll. The
        // page in flight is asked for again on the next scroll, or at resume when no first page is
        // listed yet.
        if (pageNo > 1 && RecyclerViewStateUtils.getFooterViewState(recyclerView) == LoadingFooter.State.Loading)
            pageNo--;
        // Set only when page 1 was pending with no rows listed and no failure view shown; onResume
        // then reloads it.
        firstPageCancelled = pageNo == 1 && items.getCategoryAndSearchItems().isEmpty()
                && findViewById(R.id.activity_failed).getVisibility() != View.VISIBLE;
        // Cancels by the same API name loadData posts under.
        ApiClient.cancel("norterix.mapi.v4.commodity.list.get");
        RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Normal, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only what onPause cancelled; a list that already has rows or shows the failure
        // view is left as it is.
        if (firstPageCancelled)
            loadData();
    }

    /**
     * The sort extra defaults to the current sortType here; onNewIntent then resets it to the
     * extra or to 1.
     */
    private void applyIntent(Intent intent){
        requestEntity.setCategoryId(intent.getStringExtra("category_result_category_id"));
        requestEntity.setKeyword(intent.getStringExtra("sousuoguanjianci"));
        isSearch = intent.getBooleanExtra("categoryID", true);
        sortType = intent.getIntExtra("GoodListSort", sortType);

        // The search box shows the keyword only when the intent has one, so category entries keep
        // whatever text the box holds.
        if(intent.getStringExtra("sousuoguanjianci") != null){
            EditText editText = (EditText) findView(R.id.search_edit_text);
            editText.setText(intent.getStringExtra("sousuoguanjianci"));
        }
    }

    /**
     * Taps on the search box, back button, cancel button and title bar all go to onClick; tapping
     * the box opens SearchActivity instead of editing here.
     */
    private void initSearchViews(){
        searchBackBtn = (ImageView)findView(R.id.search_back_btn);
        searchEditText = (EDeleteEditText)findView(R.id.search_edit_text);

        searchBackBtn.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        findView(R.id.search_cancel_btn).setOnClickListener(this);
        findView(R.id.activity_category_and_search_result_title_bar).setOnClickListener(this);
    }

    private void initTabs(){
        // 排序 Tabs
        tabLayout = (TabLayout)findView(R.id.activity_category_and_search_result_tabLayout);
        // The first tab added to an empty TabLayout becomes selected, but the listener is attached
        // only later in initListeners, so onTabSelected never colours it and this line does.
        View salesTabView = createTabView("销量", false);
        ((TextView)salesTabView.findViewById(R.id.item_tab_price_text)).setTextColor(ColorUtils.getColor(mActivity, R.color.CLR02));
        salesTab = tabLayout.newTab().setCustomView(salesTabView);
        newTab = tabLayout.newTab().setCustomView(createTabView("新品", false));
        // Only the price tab shows an icon, which onSortTabSelected switches between normal, up
        // and down.
        priceTab = tabLayout.newTab().setCustomView(createTabView("价格", true));

        tabLayout.addTab(salesTab);
        tabLayout.addTab(newTab);
        tabLayout.addTab(priceTab);

        // 商品列表
        recyclerView = (LRecyclerView)findView(R.id.activity_category_and_search_result_recyclerView);
        // Pull-to-refresh is turned off, so new pages come only through onLoadMore.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //禁掉下拉刷新功能
        recyclerView.setPullRefreshEnabled(false);
        // Must run after recyclerView is assigned, because bindAdapter sets the adapter on it.
        initItemTypes();

        cartNumText = (TextView)findView(R.id.activity_category_and_search_result_cart_num);
        refreshCartNum();

        // 失败刷新
        failedRefreshView = findViewById(R.id.failed_refresh);
        failedRefreshView.setOnClickListener(this);
    }

    private void initListeners() {
        findView(R.id.activity_category_and_search_result_cart_btn).setOnClickListener(this);
        findView(R.id.activity_promotion_list_top_btn).setOnClickListener(this);
        // Attached after the tabs exist, so the initial selection starts no load; the first page
        // comes from loadData in onCreate.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            ((TextView)tab.getCustomView().findViewById(R.id.item_tab_price_text))
                                    .setTextColor(ColorUtils.getColor(mActivity, R.color.CLR02));
                            onSortTabSelected(tab);
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            TextView textView = ((TextView)tab.getCustomView().findViewById(R.id.item_tab_price_text));
                            textView.setTextColor(ColorUtils.getColor(mActivity, R.color.v4_cart_gray_808080));
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                            // Only the price tab reacts to a second tap, which flips the price
                            // direction; reselecting sales or new does nothing.
                            if(tab.getPosition() == 2){
                                onSortTabSelected(tab);
                            }
                        }
                    });

        // Scrolling to the end calls onLoadMore, which decides whether another page exists.
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // The title bar and the top button both scroll the list back to the first row.
            case R.id.activity_category_and_search_result_title_bar:
            case R.id.activity_promotion_list_top_btn:
                if(recyclerView != null){
                    recyclerView.smoothScrollToPosition(0);
                }
                break;
            case R.id.search_back_btn:
                finish();
                break;
            case R.id.search_edit_text:
                startActivity(new Intent(mActivity, SearchActivity.class));
                break;
            case R.id.activity_category_and_search_result_cart_btn:

                // Before the cart opens, the page name is put under key 0 and the category id
                // under key 3 of the current BaseEplusUtils record.
                BaseEplusUtils.getInstance().current()
                        .put(0, isSearch ? "ygm.search.result" : "ygm.category.result")
                        .put(3, requestEntity.getCategoryId());

                BackCartActivity.start(mActivity);

                BaseEplus cartAction ;
                // Tracks a cart click event for the source page, then a cart load event built from
                // the current record; only the category branch puts the category id into it.
                if(isSearch) {
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.search.result.cart.click")
                            .setYgm_action_type("1"));

                    cartAction = BaseEplusUtils.getInstance().current()
                            .put(0, "ygm.search.result")
                            .build();
                }else{
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.category.result.cart.click")
                            .setYgm_action_type("1"));

                    cartAction = BaseEplusUtils.getInstance().current()
                            .put(0, "ygm.category.result")
                            .put(3, requestEntity.getCategoryId())
                            .build();
                }

                EPlusTracker.track(EPlusTracker.createEvent(cartAction, "ygm.cart.load")
                        .setYgm_action_type("0"));

                break;
            // The failure view appears only for page-1 errors, so this reloads the first page with
            // the current sort.
            case R.id.failed_refresh:
                findViewById(R.id.activity_failed).setVisibility(View.GONE);
                loadData();
                break;
        }
    }

    /**
     * Sets sortType for the chosen tab, discards the listed rows, rebinds the adapter and loads
     * page 1, then tracks the sort tap with the new sortType as its tag.
     */
    private void onSortTabSelected(TabLayout.Tab tab){
        if(items == null){
            items = new CategoryAndSearchItems();
        }

        switch(tab.getPosition()){
            case 0://销量排序
                ((ImageView) priceTab.getCustomView().findViewById(R.id.item_tab_price_icon)).setImageResource(R.mipmap.normal);

                sortType = 5;
                break;

            case 1://新品排序
                ((ImageView) priceTab.getCustomView().findViewById(R.id.item_tab_price_icon)).setImageResource(R.mipmap.normal);

                sortType = 11;
                break;

            case 2:
                // Price toggles between 2 and 3: a first tap from sales (5), new (11) or
                // unspecified (1) gives 2 with the up icon, and each further tap flips 2 to 3 and
                // back.
                if (sortType > 1)
                    sortType = (sortType == 2) ? 3 : 2;//价格排序在 2 与 3 之间切换
                else
                    sortType = 2;

                if( sortType == 2){
                    ((ImageView) priceTab.getCustomView().findViewById(R.id.item_tab_price_icon)).setImageResource(R.mipmap.up);
                }else{
                    ((ImageView) priceTab.getCustomView().findViewById(R.id.item_tab_price_icon)).setImageResource(R.mipmap.down);
                }
                break;
            default:
                break;
        }

        // The list is cleared before a new adapter is bound, so no rows of the old sort remain
        // while page 1 of the new one loads.
        items.getCategoryAndSearchItems().clear();
        pageNo = 1;
        bindAdapter();
        findViewById(R.id.activity_failed).setVisibility(View.GONE);
        loadData();

        // Tracks under the search or category event name depending on isSearch.
        if(isSearch){
            EPlusTracker.track(EPlusTracker.createEvent("ygm.search.result.sort.click")
                    .setYgm_action_type("1")
                    .setYgm_action_tag(sortType+"") );
        }else{
            EPlusTracker.track(EPlusTracker.createEvent("ygm.category.result.sort.click")
                    .setYgm_action_type("1")
                    .setYgm_action_tag(sortType+"") );
        }

    }

    /**
     * Inflates without a parent, so the TabLayout gives the custom view its layout; the icon is
     * shown only when requested.
     */
    private View createTabView(String text, boolean icon){
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_tab_price, null);
        ((TextView)view.findViewById(R.id.item_tab_price_text)).setText(text);
        view.findViewById(R.id.item_tab_price_icon).setVisibility(icon ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * An empty badge text from CartManager means an empty cart, and the count view is hidden.
     */
    private void refreshCartNum(){
        if(CartManager.getInstance().getCartBadgeText().equals("")){
            cartNumText.setVisibility(View.GONE);    //购物车为空时，隐藏购物车数量
        }else{
            cartNumText.setVisibility(View.VISIBLE);
            cartNumText.setText(CartManager.getInstance().getCartBadgeText());
        }
    }

    /**
     * Posts one page request for the current sort and pageNo; the callback either fills the list,
     * shows an error state or, on an unspecified sort, may hand over to a tab selection.
     */
    private void loadData(){
        // Page 1 clears firstPageCancelled, shows the loading dialog and puts the footer back to
        // Normal. Later pages cancel any list request still pending under the same name before
        // posting.
        if(pageNo == 1){
            firstPageCancelled = false;
            LoadingDialog2.show(mActivity);
            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Normal, null);
        }else{
            //取消上一次的列表接口请求
            ApiClient.cancel("norterix.mapi.v4.commodity.list.get");
        }

        // Sort and page are sent as strings, written into the shared request just before posting.
        requestEntity.setSort(sortType + "");
        requestEntity.setPageNo(pageNo + "");

        ApiClient.postObject("norterix.mapi.v4.commodity.list.get", requestEntity, new ApiCallback(CategoryAndSearchEntity.class){

            @Override
            public void onSuccess(Object obj, ApiResponse.Head apiResponse) {
                handleResult((CategoryAndSearchEntity) obj, apiResponse);
            }

            @Override
            public void onError(Exception e, int error_code) {
                // The dialog is dismissed on every error path.
                LoadingDialog2.dismiss();

                // Error code 10001 gets a retry option. Any other error is shown as an empty
                // result, with the footer set to Normal.
                if(error_code == 10001){
                    // pageNo was already advanced by onLoadMore, so the footer's retry requests
                    // the page that failed.
                    if(pageNo >= 2){    //加载更多失败时，在 footer 上提供重试
                        RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.NetWorkError, retryClickListener);
                    }else{
                        findViewById(R.id.activity_failed).setVisibility(View.VISIBLE);
                    }
                }else{
                    RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Normal, null);
                    showEmptyState();
                }
            }

            // Dismisses the dialog, settles an unspecified sort from the response, then appends
            // the page's commodities or shows the empty state.
            public void handleResult(CategoryAndSearchEntity categoryAndSearchEntity, ApiResponse.Head apiResponse){
                LoadingDialog2.dismiss();

                // Only the first response after an unspecified sort gets here; its sort field
                // decides which tab is selected.
                if(sortType == 1) {//未指定排序方式
                    //使用服务端返回的排序方式
                    try {
                        // A null or non-numeric sort field throws NumberFormatException and falls
                        // to sort 5.
                        sortType = Integer.parseInt(categoryAndSearchEntity.getSort());//5：销量，11：新品
                        switch (sortType){
                            case 2:
                            case 3:
                                // The price tab flips the sort it finds, so it is given the other
                                // direction and lands on the server's.
                                sortType = (sortType == 2) ? 3 : 2;
                                priceTab.select();
                                break;
                            case 5:
                                // A tab not yet selected reloads page 1 itself, so this result is dropped.
                                if (!salesTab.isSelected()) {
                                    salesTab.select();
                                    return;
                                }
                                break;
                            case 11:
                                // Selecting the new tab runs onSortTabSelected, which sets 11 and
                                // reloads page 1.
                                newTab.select();
                                break;
                            default:
                                break;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // An unreadable sort is treated as sales, so this response is shown.
                        sortType = 5;
                    }

                    // By now a tab selection has started its own page-1 load, so a non-empty
                    // result here is dropped. An empty one shows the empty state at once.
                    if(sortType != 5){    // 非销量排序时不展示此次结果
                        if (categoryAndSearchEntity.getCommoditys() != null &&
                                categoryAndSearchEntity.getCommoditys().size() > 0){
                            return;
                        }
                        showEmptyState();
                        return;
                    }

                }

                // Only response code "1" counts as a valid list; any other code replaces the rows
                // with the empty state, even while paging.
                if(TextUtils.equals(apiResponse.getCode(), "1")){//返回结构正确
                    if(categoryAndSearchEntity.getCommoditys() != null && categoryAndSearchEntity.getCommoditys().size() > 0){
                        try {
                            // An unreadable page count becomes 1, so the next onLoadMore ends at
                            // TheEnd.
                            pageCount = Integer.parseInt(categoryAndSearchEntity.getPageCount());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            pageCount = 1;
                        }

                        // Each commodity is wrapped as a product row (type 777701) and appended
                        // after the rows of earlier pages.
                        for (final Commodity item : categoryAndSearchEntity.getCommoditys()) {
                            CategoryAndSearchItem obj = new CategoryAndSearchItem(777701);
                            obj.setCommodity(item);
                            items.getCategoryAndSearchItems().add(obj);
                        }

                        // Page 1 scrolls to the top and clears any no-more mark. Later pages set
                        // the footer back to Normal, so the next scroll can load again.
                        if(pageNo == 1){//第一页，定位到顶部
                            if(recyclerView != null){
                                recyclerView.smoothScrollToPosition(0);
                            }
                            recyclerView.setNoMore(false);
                        }else{  //加载更多时
                            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Normal, null);
                        }
                        // The whole accumulated list is handed to the adapter each time.
                        commodityAdapter.replaceData(items.getCategoryAndSearchItems());

                    }else{//返回结构正确，但是data为空或者length为0
                        // An empty later page leaves the listed rows as they are.
                        if(pageNo == 1){//第一页提示暂无商品
                            showEmptyState();
                        }

                    }

                }else{
                    //返回结构异常或者结构不正确
                    showEmptyState();
                }
            }


        });

    }

    /**
     * Dispatches on the row type set when the row was created; any other type binds nothing.
     */
    private void bindItem(com.zhy.base.adapter.ViewHolder holder, CategoryAndSearchItem obj){
        switch(obj.getType()){
            case 777701: // 商品
                bindCommodityItem(holder, obj.getCommodity());
                break;
            case 777702: // 空
                bindEmptyItem(holder);
                break;

            case 777703:// 猜你喜欢
                bindGuessYouLikeItem(holder, obj.geteGuessYouLike());
                break;
        }
    }

    /**
     * 商品列表空态
     */
    private void bindEmptyItem(com.zhy.base.adapter.ViewHolder holder){
        if(isSearch){
            // Search results quote the keyword in the message; categories use a fixed string
            // resource.
            holder.setText(R.id.item_commodity_and_category_search_tv, "没有搜索到“" + requestEntity.getKeyword() + "”相关商品，换个商品试试吧");
        }else{
            holder.setText(R.id.item_commodity_and_category_search_tv, getResources().getString(R.string.cant_find_commodity));
        }
    }

    private void bindCommodityItem(final com.zhy.base.adapter.ViewHolder holder, Commodity commodity){
        // The commodity is stored as a view tag, and the click listeners below read it from the
        // tapped view.
        holder.setTag(R.id.item_category_and_search_result, commodity);
        holder.setTag(R.id.item_category_and_search_result_add_cart_btn, commodity);

        //商品name
        holder.setText(R.id.item_category_and_search_result_name, commodity.getCommodityName());
        //副标题
        if(!TextUtils.isEmpty(commodity.getSubTitle())){
            holder.setText(R.id.item_category_and_search_result_name2, commodity.getSubTitle());
            holder.setVisible(R.id.item_category_and_search_result_name2, true);
        }else{
            holder.setVisible(R.id.item_category_and_search_result_name2, false);
        }
        //商品是否有促销标签
        if(!TextUtils.isEmpty(commodity.getPromotionTag())){
            holder.setText(R.id.item_category_and_search_result_label, commodity.getPromotionTag());
            holder.setVisible(R.id.item_category_and_search_result_label, true);
        }else{
            holder.setVisible(R.id.item_category_and_search_result_label, false);
        }
        //规格
        if(!TextUtils.isEmpty(commodity.getSpec())){
            holder.setVisible(R.id.item_category_and_search_result_price_2, true);
            holder.setText(R.id.item_category_and_search_result_price_2, commodity.getSpec());
        }else{
            holder.setVisible(R.id.item_category_and_search_result_price_2, false);
        }
        //价格
        TextView priceView = (TextView) holder.getView(R.id.item_category_and_search_result_price);
        // The yuan sign and the last three characters get the small style, and the part between
        // them the large one. For a text such as ¥12.50: ¥ at 0–1, 12 at 1–3, .50 at 3–6. At least
        // four characters are needed for the middle span.
        String priceText = "¥" + PriceFormatter.formatPrice(commodity.getCommodityPrice());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(priceText);
        builder.setSpan(new TextAppearanceSpan(mActivity, R.style.CartRMBTextStyle), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(mActivity, R.style.Commodity_list_PriceTextStyle), 1, priceText.length()-3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(mActivity, R.style.CartRMBTextStyle), priceText.length()-3, priceText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        priceView.setText(builder);

        //图标
        SimpleDraweeView pic = (SimpleDraweeView) holder.getView(R.id.item_category_and_search_result_icon);
        pic.setImageURI(commodity.getSmallPic());
        //商品state "1" 为可售
        if(TextUtils.equals("1", commodity.getState())){
            holder.setVisible(R.id.item_category_and_search_result_state, false);
            //加购按钮
            holder.setImageResource(R.id.item_category_and_search_result_add_cart_btn, R.mipmap.btn_add);
            holder.setOnClickListener(R.id.item_category_and_search_result_add_cart_btn, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if(isSearch){
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.search.result.addtocart.click")
                                .setYgm_action_type("1"));
                    }else{
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.category.result.addtocart.click")
                                .setYgm_action_type("1"));
                    }

                    // A price that is not a number throws NumberFormatException, and nothing is
                    // added or animated.
                    try {
                        String result = CartManager.getInstance().addCommodity(((Commodity)v.getTag()).getCommodityId(),
                                                1,
                                                Float.parseFloat(((Commodity) v.getTag()).getCommodityPrice()),
                                                ((Commodity) v.getTag()).getCommodityCode(),
                                                ((Commodity) v.getTag()).getCategoryName());
                        // An empty result from CartManager means the item was added. The image
                        // flies to the cart button and the badge updates when the animation ends;
                        // otherwise the returned text is shown.
                        if(TextUtils.isEmpty(result)){
                            new CartFlyAnimator().start(mActivity,
                                    ((Commodity) v.getTag()).getSmallPic(),
                                    holder.getView(R.id.item_category_and_search_result_icon),
                                    findView(R.id.activity_category_and_search_result_cart_btn))
                                                .setOnAnimationEndListener(new CartFlyAnimator.AnimationEndListener() {
                                                    @Override
                                                    public void onAnimationEnd() {
                                                        refreshCartNum();
                                                    }
                                                });
                        }else{
                            showShortText(result);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            });
        }else{
            holder.setVisible(R.id.item_category_and_search_result_state, true);
            holder.setImageResource(R.id.item_category_and_search_result_add_cart_btn, R.mipmap.btn_add_none);
            // An empty listener replaces one left on a reused holder that last showed a sellable
            // item.
            holder.setOnClickListener(R.id.item_category_and_search_result_add_cart_btn, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }

            });
        }

        // Opening the detail page comes first, so the source context is recorded before the click
        // is tracked.
        holder.setOnClickListener(R.id.item_category_and_search_result, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGoodsDetail(((Commodity) v.getTag()).getCommodityId());
                if(isSearch){
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.search.result.commodity.click")
                            .setYgm_action_type("1")
                            .setYgm_action_tag(((Commodity) v.getTag()).getCommodityId())
                            .setYgm_action_commdity_id(((Commodity) v.getTag()).getCommodityId()));
                }else{
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.category.result.commodity.click")
                            .setYgm_action_type("1")
                            .setYgm_action_tag(((Commodity) v.getTag()).getCommodityId())
                            .setYgm_action_commdity_id(((Commodity) v.getTag()).getCommodityId()));
                }
            }
        });

    }

    /**
     * 猜你喜欢商品条目
     */
    private void bindGuessYouLikeItem(com.zhy.base.adapter.ViewHolder holder, EGuessYouLike guesslist){
        // A row without guess data is left unbound.
        if(null != guesslist){
            // The empty-cart button broadcasts "change_activity" with ActivityCode 0 and
            // IsFromMain false, then redirects to MainActivity.
            holder.setOnClickListener(R.id.btnEmpty_cart, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //切换到首页
                    Intent intent = new Intent("change_activity");
                    Bundle bundle = new Bundle();
                    bundle.putInt("ActivityCode", 0);
                    bundle.putBoolean("IsFromMain", false);
                    intent.putExtras(bundle);
                    mActivity.sendBroadcast(intent);

                    Redirect(MainActivity.class);
                }
            });

            // A two-column grid with a new adapter is built on each bind, from the commodities of
            // this guess result.
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.item_cart_guess_gv);
            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
            recyclerView.setAdapter(new com.zhy.base.adapter.recyclerview.CommonAdapter<Commodity>(mActivity,
                    R.layout.item_cart_guess_commodity, guesslist.getCommoditys()) {
                @Override
                public void convert(final com.zhy.base.adapter.ViewHolder holder, final Commodity commodity) {

                    // Only the commodity id is tagged here, and the detail page is opened with it.
                    holder.setTag(R.id.cart_swap_item, commodity.getCommodityId());
                    holder.setOnClickListener(R.id.cart_swap_item, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGoodsDetail((String)v.getTag());
                        }
                    });
                    SimpleDraweeView view1 = (SimpleDraweeView) holder.getView(R.id.item_cart_guess_pic);
                    view1.setImageURI(commodity.getSmallPic());
                    holder.setText(R.id.item_cart_guess_gooods_name, commodity.getCommodityName());

                    // Same price styling as the main list, with a larger cart price style for the
                    // middle part.
                    String priceText = "¥"+ PriceFormatter.formatPrice( commodity.getCommodityPrice());
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(priceText);
                    builder.setSpan(new TextAppearanceSpan(mActivity, R.style.CartRMBTextStyle), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(new TextAppearanceSpan(mActivity, R.style.CartPriceTextStyle), 1, priceText.length()-3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    builder.setSpan(new TextAppearanceSpan(mActivity, R.style.CartRMBTextStyle), priceText.length()-3, priceText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    TextView textView = (TextView) holder.getView(R.id.item_cart_guess_now_price);
                    textView.setText(builder);

                    // 猜你喜欢加购功能
                    holder.setTag(R.id.item_cart_guess_goods_cartbtn,commodity);
                    holder.setOnClickListener(R.id.item_cart_guess_goods_cartbtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.debug("Mirel GuessYouLikeAdapter ：", "猜你喜欢加入购物车动作！");
                            // As in the list above, a price that isn't a number adds nothing.
                            try {
                                // Unlike the main list, this add also passes the commodity's
                                // maximum limit count to CartManager.
                                String result = CartManager.getInstance().addCommodityToCart(((Commodity)v.getTag()).getCommodityId(),
                                                                                            1,
                                                                                            Float.parseFloat(((Commodity) v.getTag()).getCommodityPrice()),
                                                                                            ((Commodity) v.getTag()).getMaxLimitCount(),
                                                                                            ((Commodity) v.getTag()).getCommodityCode(),
                                                                                            ((Commodity) v.getTag()).getCategoryName());
                                if(TextUtils.isEmpty(result)){
                                    new CartFlyAnimator().start(mActivity,
                                            ((Commodity) v.getTag()).getSmallPic(),
                                            holder.getView(R.id.item_cart_guess_pic),
                                            findView(R.id.activity_category_and_search_result_cart_btn))
                                                    .setOnAnimationEndListener(new CartFlyAnimator.AnimationEndListener() {
                                                        @Override
                                                        public void onAnimationEnd() {
                                                            refreshCartNum();
                                                        }
                                                    });
                                }else{
                                    showShortText(result);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // The original price is always set and struck through; showOriginalPrice "1"
                    // picks the visible colour, and any other value the invisible one.
                    holder.setText(R.id.item_cart_marketprice_text,"¥"+commodity.getOriginalPrice());
                    //中划线
                    TextView textMarketPrice = (TextView) holder.getView(R.id.item_cart_marketprice_text);
                    if(null != textMarketPrice.getPaint()){
                        textMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    if(TextUtils.equals(commodity.getShowOriginalPrice(),"1")){
                        holder.setTextColor(R.id.item_cart_marketprice_text,ColorUtils.getColor(mActivity,R.color.ebox_commodity_marketprice_color));
                    }else{
                        holder.setTextColor(R.id.item_cart_marketprice_text,ColorUtils.getColor(mActivity,R.color.ebox_commodity_marketprice_color_invisible));
                    }
                }
            });

            // Hides relayEmpty_cart once the grid is bound.
            holder.setVisible(R.id.relayEmpty_cart, false);
        }
    }

    /**
     * Puts the source page under key 0 and, for categories only, the category id under key 3
     * before starting the detail screen; searches put an empty string there.
     */
    private void openGoodsDetail(String goodId){

        BaseEplusUtils.getInstance().current()
                .put(0, isSearch ? "ygm.search.result" : "ygm.category.result")
                .put(3, isSearch ? "" : requestEntity.getCategoryId());

        UIGoodDetailsFour.startDetails(mActivity, goodId);
    }

    /**
     * Replaces the rows with a single empty-state row, then asks for guess-you-like items, which
     * only searches request.
     */
    private void showEmptyState(){
        items = null;
        items = new CategoryAndSearchItems();
        CategoryAndSearchItem obj = new CategoryAndSearchItem(777702);
        items.getCategoryAndSearchItems().add(obj);
        commodityAdapter.replaceData(items.getCategoryAndSearchItems());
        //猜你喜欢
        loadGuessYouLike();
    }

    /**
     * 猜你喜欢
     */
    private void loadGuessYouLike() {
        //在搜索结果中调用该接口
        if (isSearch) {
            // The request head carries the session token, user id and city id, and the body is
            // built with the session's district id.
            RequestParamsBuilder builder = new RequestParamsBuilder();
            builder.getHead().setApiCode("norterix.mapi.v3.commodity.guessyoulike.get");
            builder.getHead().setToken(Session.getInstance().getToken());
            builder.getHead().setUserId(Session.getInstance().getUid());
            builder.getHead().setCityId(Session.getInstance().getCityId());

            ApiClient.postBody("norterix.mapi.v3.commodity.guessyoulike.get", builder.build(Session.getInstance().getDistrictId()),
                    new ApiCallback(EGuessYouLike.class){

                        @Override
                        public void onSuccess(Object result, ApiResponse.Head apiResponse) {
                            handleResult((EGuessYouLike) result, apiResponse);
                        }

                        @Override
                        public void onError(Exception e, int error_code) {
                        }

                        public void handleResult(EGuessYouLike resultEntity, ApiResponse.Head apiResponse) {
                            Logger.debug("Mirel requestGuessYouLike", "猜你喜欢数据请求完成！");
                            // Only a non-empty result adds a grid; it lands on whatever list items
                            // holds when the response arrives.
                            if(resultEntity != null && resultEntity.getCommoditys() != null && resultEntity.getCommoditys().size() > 0){
                                if(items == null) return;

                                CategoryAndSearchItem obj = new CategoryAndSearchItem(777703);
                                obj.seteGuessYouLike(resultEntity);
                                // At most one grid row is kept in the list, even when more than
                                // one response lands on the same list.
                                if(!hasGuessYouLikeItem()){
                                    items.getCategoryAndSearchItems().add(obj);
                                }
                                commodityAdapter.replaceData(items.getCategoryAndSearchItems());
                            }
                        }
                    });
        }
    }

    /**
     * Scans every row and returns true if any has type 777703; a null or empty list gives false.
     */
    private boolean hasGuessYouLikeItem() {
        boolean isShow = false;
        if(items != null){
            if(items.getCategoryAndSearchItems() != null){
                if(items.getCategoryAndSearchItems().size() > 0){
                    for (CategoryAndSearchItem obj2 : items.getCategoryAndSearchItems()) {
                        isShow =(777703 == obj2.getType()) ? true : isShow;
                    }
                }
            }
        }
        return isShow;
    }

    /**
     * 初始化 item 类型
     */
    private void initItemTypes(){

        // Maps each row type to its layout, and any unknown type to the empty-state layout; the
        // view type is the row's own type.
        multiItemSupport = new com.zhy.base.adapter.recyclerview.MultiItemTypeSupport<CategoryAndSearchItem>(){

            @Override
            public int getLayoutId(int type) {
                switch(type){
                    case 777701:
                        return R.layout.item_commodity_and_category_search_list;
                    // 猜你喜欢
                    case 777703:
                        return R.layout.item_cart_guessyoulike;
                    case 777702:
                    default:
                        return R.layout.item_commodity_and_category_search_list_empty;
                }
            }

            @Override
            public int getItemViewType(int postion, CategoryAndSearchItem item) {
                return item.getType();
            }
        };

        // Binds only the first time; onSortTabSelected calls bindAdapter directly to replace the
        // adapter.
        if(commodityAdapter == null){
            bindAdapter();
        }
    }

    /**
     * 绑定商品 adapter
     */
    private void bindAdapter(){
        // The adapter is built on the list object inside items, and each row is bound through
        // bindItem.
        commodityAdapter = new com.zhy.base.adapter.recyclerview.MultiItemCommonAdapter<CategoryAndSearchItem>(mActivity, items.getCategoryAndSearchItems(), multiItemSupport) {
            @Override
            public void convert(com.zhy.base.adapter.ViewHolder holder, CategoryAndSearchItem entity) {
                bindItem(holder, entity);
            }
        };
        // The wrapper is what the LRecyclerView holds, and the footer helpers act on it.
        lRecyclerAdapter = new LRecyclerViewAdapter(commodityAdapter);
        recyclerView.setAdapter(lRecyclerAdapter);
        lRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * 重试的监听事件
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sets the footer to Loading, which also blocks onLoadMore, and loads the same pageNo
            // that failed.
            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Loading, null);
            loadData();
        }
    };

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // While a page loads, or a failed page waits for its retry tap, further scrolls are
        // ignored.
        LoadingFooter.State state = com.github.jdsjlzx.util.RecyclerViewStateUtils.getFooterViewState(recyclerView);
        if(state == LoadingFooter.State.Loading || state == LoadingFooter.State.NetWorkError) {
            Logger.debug(logTag, "正在加载更多，waitting");
            return;
        }

        // For example, with pageCount 3, pageNo 2 advances to 3 and loads; at pageNo 3 the footer
        // shows TheEnd and nothing is requested.
        if(pageNo < pageCount){
            Logger.debug(logTag, "onLoadMore--run");
            // 设置Footer状态为loading
            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Loading, null);

            pageNo++;
            loadData();
        } else {
            //设置Footer状态为End
            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.TheEnd, null);
        }
    }
}
