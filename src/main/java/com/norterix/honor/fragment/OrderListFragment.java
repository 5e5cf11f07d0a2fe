/*
 * Shows the paginated order list for one order kind, with pull-to-refresh and load-more, and falls
 * back to a grid of recommended commodities when the list comes back empty. loadOrders fetches the
 * first page (or a reload) behind a loading dialog; loadMoreOrders appends later pages and reports
 * progress through the list footer. Both share pageIndex, the next page to request, and
 * totalPages, and both post to the same API code. The recommendations are cached on the host
 * OrderListActivity, so this fragment must be attached to that activity, which it casts to without
 * checking. The list, the empty layout and the lazily inflated failure layout are shown one at a
 * time.
 */
package com.norterix.honor.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.norterix.EPlus.BaseEplusUtils;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.Errors;
import com.norterix.entity.Session;
import com.norterix.entity.model.Commodity;
import com.norterix.entity.model.EGuessYouLike;
import com.norterix.entity.model.EPlus;
import com.norterix.entity.model.OrderListDetailEntity;
import com.norterix.entity.model.OrderListEntity;
import com.norterix.honor.R;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.activity.OrderListActivity;
import com.norterix.honor.adapter.OrderListAdapter;
import com.norterix.honor.util.ColorUtils;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.DisplayUtils;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.Logger;
import com.norterix.utils.PriceFormatter;
import com.norterix.utils.RequestParamsBuilder;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 我的订单
 *
 */
public class OrderListFragment extends LazyFragment implements OrderListAdapter.OrderChangeListener {

    //列表
    private LRecyclerView recyclerView;
    /**
     * Adapter over orderList; created in initViews with this fragment as its change listener, then
     * wrapped by wrapperAdapter.
     */
    private OrderListAdapter orderAdapter;

    /**
     * Order kind taken from the "INDEX" argument; it is sent as the OrderKind request field and
     * passed to the adapter.
     */
    private int orderKind = 0;
    // 当前分页的页码
    private int pageIndex = 1;
    // 总页数
    private int totalPages = 0;

    /**
     * Set by onOrderChanged; onResume reloads from page 1 when it is true and then clears it.
     */
    private boolean needsRefresh = false;
    /**
     * Passed to OrderListAdapter when the views are built; the fragment changes it only through
     * addOrders and clearOrders on the adapter.
     */
    private ArrayList<OrderListDetailEntity> orderList = new ArrayList<OrderListDetailEntity>();

    private ScrollView emptyScrollView;   //没有订单时的布局
    /**
     * Stays null until the first failure inflates the ViewStub; later failures only make it
     * visible again, which is why every other use checks it for null.
     */
    LinearLayout emptyLayout;    //加载失败的布局
    /**
     * Wraps orderAdapter so the LRecyclerView can add its refresh header and loading footer.
     */
    private LRecyclerViewAdapter wrapperAdapter = null;

    /**
     * The kind is stored under "INDEX" so onCreate can read it back after the fragment is
     * recreated.
     */
    public static OrderListFragment newInstance(int orderKind) {
        OrderListFragment f = new OrderListFragment();
        Bundle b = new Bundle();
        b.putInt("INDEX", orderKind);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, orderKind stays 0.
        if (getArguments() != null) {
            orderKind = getArguments().getInt("INDEX");
            Logger.debug("order","oncreate--run"+orderKind);

        }
    }

    @Override
    public void loadData() {
        // pageIndex is 1 on the first call, so this requests the first page.
        Logger.debug("order","fetchData--run"+orderKind);
        loadOrders();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending change reported by the adapter is applied here rather than at the moment it is
        // reported.
        if (needsRefresh) {
            Logger.debug("order","onResume--run"+orderKind);
            refreshData();
            needsRefresh = false;
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViews, because initViews and every later view
        // lookup go through it.
        rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
        Logger.debug("order","init--run"+orderKind);
        initViews();
        return rootView;
    }

    private void initViews() {
        emptyScrollView = rootView.findViewById(R.id.list_empty_layout);

        recyclerView = rootView.findViewById(R.id.recycler_list_order);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));  //设置组织方式 这里表示线性排列 其中有GirdLayoutManager()表示排列成某种网格
        orderAdapter = new OrderListAdapter(getActivity(), orderList, orderKind);
        orderAdapter.setChangeListener(this);

        wrapperAdapter = new LRecyclerViewAdapter(orderAdapter);  //将刷新适配器和原本适配器包装起来
        recyclerView.setAdapter(wrapperAdapter);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {  //下拉刷新 列表
            @Override
            public void onRefresh() {
                Logger.debug("order","onRefresh--run");
                refreshData();   //获取数据
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {   //加载更多（上拉加载） 也是列表
            @Override
            public void onLoadMore() {
                // Skips the request while a page is already loading, or while the error footer is
                // waiting for its retry tap, so overlapping requests are not sent.
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);  //判断是否正在加载数据
                if (state == LoadingFooter.State.Loading || state == LoadingFooter.State.NetWorkError) {
                    Logger.debug("order","正在加载更多，waitting");
                    return;
                }
                // After a first page with totalPages = 3, pageIndex is 2, so pages 2 and 3 load
                // and pageIndex 4 shows TheEnd. If the first load was empty, totalPages is 0 and
                // pageIndex 1 goes straight to TheEnd.
                if (pageIndex <= totalPages) {
                    Logger.debug("order","onLoadMore--run");
                    // loading more  底部
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, 10, LoadingFooter.State.Loading, null);
                    loadMoreOrders();
                } else {
                    //the end  底部
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, 10, LoadingFooter.State.TheEnd, null);
                }
            }
        });
    }

    /**
     * Ends the pull-to-refresh animation; loadOrders and loadGuessYouLike call it on each path
     * that finishes a request.
     */
    private void completeRefresh() {  //完成刷新
        recyclerView.refreshComplete();
    }


    /**
     * Replaces the list with the empty-order layout, holding a home button and a two-column grid
     * of the commodities cached on OrderListActivity.
     */
    private void showGuessYouLike() {   //没有订单时显示推荐商品

        RecyclerView guessYouLikeView = rootView.findViewById(R.id.item_cart_guess_gv);   //这里是推荐列表

        TextView alltoBuyTitle = rootView.findViewById(R.id.alltobuy_title);   //推荐标题
        View alltoBuyline = rootView.findViewById(R.id.alltobuy_line);    //分隔线

        if (((OrderListActivity) getActivity()).getCommodities() != null && ((OrderListActivity) getActivity()).getCommodities().size() > 0) {
            alltoBuyTitle.setVisibility(View.VISIBLE);
            alltoBuyline.setVisibility(View.VISIBLE);
            // The row count is the item count divided by 2, rounded up: 5 items give 2 + 1 = 3
            // rows, so the grid height is set to 3 × 225 dp.
            int rows = ((OrderListActivity) getActivity()).getCommodities().size() / 2;
            int left = ((OrderListActivity) getActivity()).getCommodities().size() % 2;
            rows = rows + left;
            guessYouLikeView.getLayoutParams().height = rows * DisplayUtils.getInstance(context).dp2px(225.0F);
        } else {
            alltoBuyTitle.setVisibility(View.GONE);
            alltoBuyline.setVisibility(View.GONE);
            // With nothing to recommend, a height of 0 removes the grid's space along with the
            // hidden title and divider.
            guessYouLikeView.getLayoutParams().height = 0;
        }

        emptyScrollView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (emptyLayout != null) emptyLayout.setVisibility(View.GONE);

        // Broadcasts "change_activity" with ActivityCode 0 and IsFromMain false, opens
        // MainActivity, then finishes the current activity.
        rootView.findViewById(R.id.btnEmpty_order_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {  //跳转主页
                Intent changeactivityIntent = new Intent("change_activity");
                Bundle bundle = new Bundle();
                bundle.putInt("ActivityCode", 0);
                bundle.putBoolean("IsFromMain", false);
                changeactivityIntent.putExtras(bundle);
                context.sendBroadcast(changeactivityIntent);
                openActivity(MainActivity.class);
                getActivity().finish();
            }
        });

        // Two columns, matching the row count of n / 2 rounded up used for the height above.
        guessYouLikeView.setLayoutManager(new GridLayoutManager(context, 2));
        // The two branches bind items the same way; the else branch gives the adapter an empty
        // list, so the grid shows no items.
        if (((OrderListActivity) getActivity()).getCommodities() != null && ((OrderListActivity) getActivity()).getCommodities().size() > 0) {
            com.zhy.base.adapter.recyclerview.CommonAdapter<Commodity> smRvAdapter = new com.zhy.base.adapter.recyclerview.CommonAdapter<Commodity>(context, R.layout.item_cart_guess_commodity, ((OrderListActivity) getActivity()).getCommodities()) {
                @Override
                public void convert(com.zhy.base.adapter.ViewHolder viewHolder, final Commodity commodity) {
                    // The commodity id is kept on the item view so the click handler can read it
                    // back from the clicked view.
                    viewHolder.setTag(R.id.cart_swap_item, commodity.getCommodityId());
                    viewHolder.setOnClickListener(R.id.cart_swap_item, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGoodsDetail((String) v.getTag());
                            trackAllBuyClick((String) v.getTag());
                        }
                    });
                    ((SimpleDraweeView) viewHolder.getView(R.id.item_cart_guess_pic)).setImageURI(commodity.getSmallPic());
                    viewHolder.setText(R.id.item_cart_guess_gooods_name, commodity.getCommodityName());
                    String price = "\u00A5" + PriceFormatter.formatPrice(commodity.getCommodityPrice());
                    SpannableStringBuilder spannableString1;
                    spannableString1 = new SpannableStringBuilder();
                    spannableString1.append(price);
                    // The sign and the last three characters get the RMB style, and the rest gets
                    // the price style: if formatPrice returned "12.50", price is "¥12.50" (length
                    // 6) and the spans cover 0–1, 1–3 and 3–6.
                    spannableString1.setSpan(new TextAppearanceSpan(OrderListFragment.this.context, R.style.CartRMBTextStyle), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString1.setSpan(new TextAppearanceSpan(OrderListFragment.this.context, R.style.CartPriceTextStyle), 1, price.length() - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString1.setSpan(new TextAppearanceSpan(OrderListFragment.this.context, R.style.CartRMBTextStyle), price.length() - 3, price.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ((TextView) viewHolder.getView(R.id.item_cart_guess_now_price)).setText(spannableString1);
                    // Recommendation cells here never show the add-to-cart button.
                    viewHolder.setVisible(R.id.item_cart_guess_goods_cartbtn, false);
                    viewHolder.setText(R.id.item_cart_marketprice_text, "\u00A5" + commodity.getOriginalPrice());
                    // The original price is drawn struck through.
                    if (((TextView) viewHolder.getView(R.id.item_cart_marketprice_text)).getPaint() != null) {
                        ((TextView) viewHolder.getView(R.id.item_cart_marketprice_text)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // Only a ShowOriginalPrice of "1" uses the visible color; any other value uses
                    // the resource named ..._invisible, which keeps the view in the layout.
                    if (TextUtils.equals(commodity.getShowOriginalPrice(), "1")) {
                        viewHolder.setTextColor(R.id.item_cart_marketprice_text, ColorUtils.getColor(OrderListFragment.this.context, R.color.ebox_commodity_marketprice_color));
                    } else {
                        viewHolder.setTextColor(R.id.item_cart_marketprice_text, ColorUtils.getColor(OrderListFragment.this.context, R.color.ebox_commodity_marketprice_color_invisible));
                    }
                }
            };
            guessYouLikeView.setAdapter(smRvAdapter);
        } else {
            // The empty-list branch still sets an adapter, so the grid has one even when there is
            // nothing to show.
            com.zhy.base.adapter.recyclerview.CommonAdapter<Commodity> smRvAdapter = new com.zhy.base.adapter.recyclerview.CommonAdapter<Commodity>(context, R.layout.item_cart_guess_commodity, new ArrayList<Commodity>()) {
                @Override
                public void convert(com.zhy.base.adapter.ViewHolder viewHolder, final Commodity commodity) {
                    viewHolder.setTag(R.id.cart_swap_item, commodity.getCommodityId());
                    viewHolder.setOnClickListener(R.id.cart_swap_item, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGoodsDetail((String) v.getTag());
                            trackAllBuyClick((String) v.getTag());
                        }
                    });
                    ((SimpleDraweeView) viewHolder.getView(R.id.item_cart_guess_pic)).setImageURI(commodity.getSmallPic());
                    viewHolder.setText(R.id.item_cart_guess_gooods_name, commodity.getCommodityName());
                    String price = "\u00A5" + PriceFormatter.formatPrice(commodity.getCommodityPrice());
                    SpannableStringBuilder spannableString1;
                    spannableString1 = new SpannableStringBuilder();
                    spannableString1.append(price);
                    spannableString1.setSpan(new TextAppearanceSpan(OrderListFragment.this.context, R.style.CartRMBTextStyle), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString1.setSpan(new TextAppearanceSpan(OrderListFragment.this.context, R.style.CartPriceTextStyle), 1, price.length() - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString1.setSpan(new TextAppearanceSpan(OrderListFragment.this.context, R.style.CartRMBTextStyle), price.length() - 3, price.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ((TextView) viewHolder.getView(R.id.item_cart_guess_now_price)).setText(spannableString1);
                    viewHolder.setVisible(R.id.item_cart_guess_goods_cartbtn, false);
                    viewHolder.setText(R.id.item_cart_marketprice_text, "\u00A5" + commodity.getOriginalPrice());
                    if (((TextView) viewHolder.getView(R.id.item_cart_marketprice_text)).getPaint() != null) {
                        ((TextView) viewHolder.getView(R.id.item_cart_marketprice_text)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    if (TextUtils.equals(commodity.getShowOriginalPrice(), "1")) {
                        viewHolder.setTextColor(R.id.item_cart_marketprice_text, ColorUtils.getColor(OrderListFragment.this.context, R.color.ebox_commodity_marketprice_color));
                    } else {
                        viewHolder.setTextColor(R.id.item_cart_marketprice_text, ColorUtils.getColor(OrderListFragment.this.context, R.color.ebox_commodity_marketprice_color_invisible));
                    }
                }
            };
            guessYouLikeView.setAdapter(smRvAdapter);
        }
    }

    /**
     * Sends an "ygm.usercenter.order.allbuy" event with action type "1" and the clicked commodity
     * id.
     */
    private void trackAllBuyClick(String commodityId) {  //统计推荐商品点击
        EPlus plus = EPlusTracker.createEvent("ygm.usercenter.order.allbuy");
        plus.setYgm_action_type("1").setYgm_action_commdity_id(commodityId);
        EPlusTracker.track(plus);
    }


    /*重新获取数据*/
    private void refreshData() {
        // Resetting the footer to Normal lets onLoadMore accept requests again after TheEnd or
        // NetWorkError.
        RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
        pageIndex = 1;    //从第一页开始
        totalPages = 0;
        // The old rows are cleared before the request is sent, so the list stays empty until the
        // first page arrives.
        orderAdapter.clearOrders();

        loadOrders();
    }


    /*当点击推荐时*/
    private void openGoodsDetail(String commodityId) {

        // Puts "page.userorder" at key 0 of BaseEplusUtils' current map, then opens the detail
        // screen; both recommendation click handlers call this.
        BaseEplusUtils.getInstance().current().put(0, "page.userorder");
        UIGoodDetailsFour.startDetails(context, commodityId);
    }



    /*加载订单数据*/
    private void loadOrders() {

        // The dialog is dismissed on each way out: a non-empty page, an error, a failure code, or
        // inside loadGuessYouLike when the page is empty.
        LoadingDialog2.show(getActivity());

        ApiResponse ar = null;
        try {

            ar = new ApiResponse();
            ar.getHead().setApiCode("norterix.mapi.v4.order.list.get");
            ar.getHead().setPageIndex(pageIndex);    //页码
            // The page size is fixed at 10, the same in loadMoreOrders.
            ar.getHead().setPageSize(10);    //每页固定10条数据
            ar.getBody().put("OrderKind", orderKind + "");  //订单类型

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is posted under its API code, which is also the key that onDestroyView
        // cancels by.
        ApiClient.postBody("norterix.mapi.v4.order.list.get", ar.toJsonString(), new ApiCallback(OrderListEntity.class) {
            @Override
            public void onSuccess(Object obj, ApiResponse.Head resp) {
                handleOrders((OrderListEntity) obj, resp);
            }

            @Override
            public void onError(Exception ex, int code) {
                showError(R.string.server_error_2, Errors.E_2);
                LoadingDialog2.dismiss();
                completeRefresh();
                showFailedView();
            }

            public void handleOrders(final OrderListEntity entity, ApiResponse.Head resp2) {  //获取订单的数据
                // Only a head code of "1" counts as success; any other code shows the failure
                // layout.
                if ("1".equals(resp2.getCode())) {  //如果返回状态为1 成功否则失败
                    ((OrderListActivity) getActivity()).showBoxEntry(entity.getBoxInfo());
                    if (entity.getOrders() != null && entity.getOrders().size() > 0) {
                        totalPages = resp2.getTotalPages();
                        // Moving to the next page here is what lets onLoadMore request page 2
                        // next.
                        pageIndex++;
                        showListView();
                        orderAdapter.addOrders(entity.getOrders());
                        LoadingDialog2.dismiss();
                        completeRefresh();
                    } else {  //没有订单时加载推荐
                        // An empty order list is not shown as a list; the recommendation screen
                        // takes its place, and the dialog and refresh state are settled there.
                        loadGuessYouLike();
                    }

                } else {
                    LoadingDialog2.dismiss();
                    completeRefresh();
                    showError(R.string.server_error_3, Errors.E_1);
                    showFailedView();
                }
            }
        });
    }

    /**
     * 加载下一页
     */
    private void loadMoreOrders() {

        // Builds the same request as loadOrders for the current pageIndex, but reports through the
        // footer instead of the dialog or the pull-to-refresh state.
        ApiResponse ar = null;
        try {
            ar = new ApiResponse();
            ar.getHead().setApiCode("norterix.mapi.v4.order.list.get");
            ar.getHead().setPageIndex(pageIndex);    //页码
            ar.getHead().setPageSize(10);
            ar.getBody().put("OrderKind", orderKind + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.postBody("norterix.mapi.v4.order.list.get", ar.toJsonString(), new ApiCallback(OrderListEntity.class) {
            @Override
            public void onSuccess(Object obj, ApiResponse.Head resp) {
                handleMoreOrders((OrderListEntity) obj, resp);
            }

            @Override
            public void onError(Exception ex, int code) {
                showError(R.string.server_error_2, Errors.E_2);
                // The error footer carries retryListener, which asks for the same pageIndex again.
                RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, 10, LoadingFooter.State.NetWorkError, retryListener);
            }

            public void handleMoreOrders(final OrderListEntity entity, ApiResponse.Head resp2) {
                if ("1".equals(resp2.getCode())) {   //获取到数据
                    if (entity.getOrders() != null && entity.getOrders().size() > 0) {  //有数据
                        RecyclerViewStateUtils.setFooterViewState(recyclerView, LoadingFooter.State.Normal);
                        // pageIndex advances only after a non-empty page; an empty page or a
                        // failure leaves it as it was, so a retry asks for the same page.
                        pageIndex++;  //页数加一
                        orderAdapter.addOrders(entity.getOrders());  //再次添加数据！没有清除数据就是向后面加入数据
                        LoadingDialog2.dismiss();
                    } else {
                        // An empty page ends paging even if pageIndex has not passed totalPages.
                        RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, 10, LoadingFooter.State.TheEnd, null);
                    }
                } else {   //请求失败
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, 10, LoadingFooter.State.NetWorkError, retryListener);
                    showError(R.string.server_error_3, Errors.E_1);
                }
            }

        });
    }

    /**
     * 错误重新加载监听器
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Puts the footer back into Loading before retrying, so the onLoadMore guard blocks a
            // second request meanwhile.
            RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, 10, LoadingFooter.State.Loading, null);
            loadMoreOrders();
        }
    };


    /**
     * Uses the commodities cached on OrderListActivity when present; otherwise it fetches them,
     * and it stores them only when the result is non-empty.
     */
    private void loadGuessYouLike() {  //加载推荐商品

        // A non-null cache is shown without a request, even if it holds no items.
        if (((OrderListActivity) getActivity()).getCommodities() != null) {  //已有推荐数据时直接显示
            LoadingDialog2.dismiss();
            completeRefresh();
            showGuessYouLike();
        } else {
            Logger.debug("order","请求了大家都在数据");
            RequestParamsBuilder builder = new RequestParamsBuilder();
            builder.getHead().setApiCode("norterix.mapi.v4.commodity.alltobuy.get");
            // The user, city and district come from the session, and the session token is passed
            // to build().
            builder.getHead().setUserId(Session.getInstance().getUid());
            builder.getHead().setCityId(Session.getInstance().getCityId());
            builder.getHead().setDistrictId(Session.getInstance().getDistrictId());
            ApiClient.postBody("norterix.mapi.v4.commodity.alltobuy.get", builder.build(Session.getInstance().getToken()), new ApiCallback(EGuessYouLike.class) {
                @Override
                public void onSuccess(Object obj, ApiResponse.Head resp) {
                    handleGuessYouLike((EGuessYouLike) obj, resp);
                }

                @Override
                public void onError(Exception ex, int code) {
                    LoadingDialog2.dismiss();
                    showError(R.string.server_error_2, Errors.E_2);
                    completeRefresh();
                    showFailedView();
                }

                public void handleGuessYouLike(EGuessYouLike entity, ApiResponse.Head resp2) {
                    LoadingDialog2.dismiss();
                    completeRefresh();
                    if ("1".equals(resp2.getCode())) {
                        // An empty or missing result leaves the activity's cache as it was, so
                        // showGuessYouLike hides the title, divider and grid.
                        if (entity.getCommoditys() != null && entity.getCommoditys().size() > 0) {
                            ((OrderListActivity) getActivity()).setCommodities(entity.getCommoditys());
                        }
                        showGuessYouLike();
                    } else {
                        showFailedView();
                        // On a failure code the server's message is shown as a toast on top of the
                        // failure layout.
                        showToast(resp2.getMessage());
                    }
                }
            });
        }
    }



    /*取消接口请求*/
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests are cancelled by method name once the views are destroyed. The callbacks touch
        // recyclerView and rootView.
        ApiClient.cancel("norterix.mapi.v4.order.list.get");
        // Both API codes used by this fragment are cancelled.
        ApiClient.cancel("norterix.mapi.v4.commodity.alltobuy.get");
    }


    @Override
    public void initListeners() {
    }

    @Override
    public void onFragmentHidden() {
    }



    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * A changed order only sets needsRefresh; the reload waits for the next onResume.
     */
    @Override
    public void onOrderChanged(boolean changed) {
        needsRefresh = changed;
    }

    /**
     * Hides the list and the empty layout and shows the failure layout with a retry button.
     */
    private void showFailedView() {  //当网络加载失败时调用


        recyclerView.setVisibility(View.GONE);
        emptyScrollView.setVisibility(View.GONE);
        if (emptyLayout == null) {
            // A ViewStub can be inflated only once, so later failures reuse emptyLayout instead.
            ViewStub viewStub = rootView.findViewById(R.id.empty_viewstub);
            emptyLayout = (LinearLayout) viewStub.inflate();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // The listener is set again on each failure, replacing the previous one on the same
        // button.
        emptyLayout.findViewById(R.id.failed_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current page event, then reloads from page 1.
                EPlusTracker.track(EPlusTracker.currentPageEvent());    //点击刷新
                refreshData();
            }
        });
    }

    /**
     * Shows the order list and hides the empty layout, plus the failure layout if it was ever
     * inflated.
     */
    private void showListView() {  //正常显示

        recyclerView.setVisibility(View.VISIBLE);
        emptyScrollView.setVisibility(View.GONE);
        if (emptyLayout != null) emptyLayout.setVisibility(View.GONE);
    }

}
