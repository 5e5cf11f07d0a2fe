/*
 * Shows a paged list of commodities that the user can add to the cart to reach an amount still
 * needed. That amount arrives through start() and is shown as a banner above the list. loadData
 * requests one page using the shared pageNo and sortType. Its callback hands the result to
 * showData, which builds a fresh adapter on page 1 and appends rows on later pages. onLoadMore
 * advances pageNo, and a sort-tab change cancels the pending request and restarts at page 1.
 * Adding a row to the cart through CartManager plays a fly animation, lowers remainingMoney and
 * refreshes the cart badge.
 */
package com.norterix.honor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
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
import com.norterix.entity.model.AddOnItemsBean;
import com.norterix.entity.model.BaseResponseBean;
import com.norterix.entity.model.CommodityBean;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseActivity;
import com.norterix.honor.util.ColorUtils;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.net.ehttp.EHttpRequestBuilder;
import com.norterix.net.ehttp.ResponseCallback;
import com.norterix.utils.CartFlyAnimator;
import com.norterix.utils.CartManager;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.Logger;
import com.norterix.utils.PriceFormatter;
import com.norterix.utils.PriceFormatter2;

import java.util.ArrayList;

/**
 * Serves as the click listener for the title, scroll-to-top and cart buttons, and as the load-more
 * listener that the list calls when scrolled to its end.
 */
public class AddOnItemsActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener {

    /**
     * Amount still shown as missing in the banner. It starts equal to money, showRemainingAmount
     * overwrites it, and each successful add lowers it until it reaches 0.
     */
    private float remainingMoney;
    /**
     * Amount passed to start(). It is sent as the Money parameter with every page request and is
     * not changed after onCreate, so adds made here do not alter which list the server returns.
     */
    private float money;

    /**
     * Stores the amount under "Params_money", the key onCreate reads into both money and
     * remainingMoney.
     */
    public static void start(Context context, float money) {
        Intent intent = new Intent(context, AddOnItemsActivity.class);
        intent.putExtra("Params_money", money);
        context.startActivity(intent);
    }

    private TabLayout tabLayout;
    /**
     * Sent as the Sort parameter. onSortTabSelected switches between 2 and 3 each time the price
     * tab is selected.
     */
    private int sortType = 1;//排序方法  1默认规则(销量)  2、3按价格排序
    /**
     * 1-based page to request. Both loadData and showData test pageNo == 1 to choose first-page
     * handling: a dialog, replacing the list and the full-screen failure view. Other pages get
     * append and footer handling.
     */
    private int pageNo = 1;
    /**
     * Total pages, read only from a first page that has commodities. While it is 0, onLoadMore
     * goes straight to the end state.
     */
    private int pageCount;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place, so the adapter
     * keeps seeing the same list.
     */
    private ArrayList<CommodityBean> commodities = new ArrayList<>();
    private TextView cartTipText;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;
    private TabLayout.Tab priceTab;
    private TabLayout.Tab salesTab;
    private TextView cartCountText;
    /**
     * Tag of the latest request. onSortTabSelected cancels it before loading the list in the new
     * order.
     */
    private String requestTag;
    private static final String TAG = "AddOnItemsActivity";

    /**
     * Sets activity_add_on_items as the content view directly and returns 0 instead of a layout
     * id.
     */
    @Override
    protected int getLayoutResId() {
        setContentView(R.layout.activity_add_on_items);
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields read the same extra and default to 0 when it is absent. money stays fixed
        // for requests, while remainingMoney is decremented locally.
        money = getIntent().getFloatExtra("Params_money", 0f);
        remainingMoney = getIntent().getFloatExtra("Params_money", 0f);
        // Views and tabs must exist before loadData, because its callbacks touch recyclerView and
        // the failure view.
        initViews();
        initListeners();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the badge in step with the cart after returning from another screen, such as the
        // detail page opened from a row.
        refreshCartCount();
    }

    private ImageView cartButton;

    private void initViews() {
        tabLayout = findView(R.id.addonitem_tab);
        cartButton = findView(R.id.activity_addonitem_list_cart_btn);
        cartButton.setOnClickListener(this);
        cartTipText = findView(R.id.fragment_cart_coudan);
        // Also stores money into remainingMoney.
        showRemainingAmount(money, cartTipText);
        // The tab listener is added only after both tabs, so the automatic selection of the first
        // tab never reaches it. The sales label is therefore colored as selected by hand here.
        View tabView = createTabView("销量", false);
        ((TextView) tabView.findViewById(R.id.item_tab_price_text)).setTextColor(ColorUtils.getColor(mActivity, R.color.CLR02));
        salesTab = tabLayout.newTab().setCustomView(tabView);
        // Only the price tab shows the arrow icon; onSortTabSelected picks its image.
        priceTab = tabLayout.newTab().setCustomView(createTabView("价格", true));
        tabLayout.addTab(salesTab);
        tabLayout.addTab(priceTab);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((TextView) tab.getCustomView().findViewById(R.id.item_tab_price_text)).setTextColor(ColorUtils.getColor(mActivity, R.color.CLR02));
                onSortTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView) tab.getCustomView().findViewById(R.id.item_tab_price_text)).setTextColor(ColorUtils.getColor(mActivity, R.color.v4_cart_gray_808080));
            }

            // Reselecting the price tab reverses the price order. Reselecting the sales tab does
            // nothing, because sortType is already 1.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 1:
                        onSortTabSelected(tab);
                        break;
                }
            }
        });
        recyclerView = findView(R.id.addonitem_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setPullRefreshEnabled(false);
        // Badge view and target of the cart fly animation.
        cartCountText = findView(R.id.activity_addonitem_list_cart_btn_num);
        findView(R.id.activity_addonitem_list_cart_btn_num).setOnClickListener(this);
        findView(R.id.activity_addonitem_list_top_btn).setOnClickListener(this);
    }

    private void initListeners() {
        ((TextView) findView(R.id.txt_titmain)).setText("凑单列表");
        findView(R.id.imgview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Retry on the full-screen failure view reloads the current pageNo.
        findView(R.id.failed_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //埋点
                EPlusTracker.track(EPlusTracker.currentPageEvent());
                loadData();
            }
        });
        // Tapping the title scrolls the list to the top, the same as the top button.
        findView(R.id.txt_titmain).setOnClickListener(this);
    }

    /**
     * On page 1 it replaces the rows and builds a new adapter, so a sort change starts from a
     * clean list. On later pages it appends to the existing adapter.
     */
    private void showData(AddOnItemsBean response) {
        if (pageNo == 1) {
            // The placeholder appears when the first page leaves the list empty.
            recyclerView.setEmptyView(findView(R.id.activity_addonitem_recycler_empty));
            commodities.clear();
            // With no commodities on page 1, stale rows are cleared from any existing adapter. The
            // early return leaves pageCount, the failure view and the footer unchanged.
            if (response.getCommoditys() == null) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            commodities.addAll(response.getCommoditys());
            pageCount = response.getPageCount();

            // Hides a failure view left by an earlier failed first load.
            findView(R.id.activity_addonitem_failed).setVisibility(View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.mActivity, LinearLayoutManager.VERTICAL, false));
            // Each row uses item_commodity_and_category_search_list and is filled by bindItem.
            adapter = new LRecyclerViewAdapter(new com.zhy.base.adapter.recyclerview.CommonAdapter<CommodityBean>(mActivity, R.layout.item_commodity_and_category_search_list, commodities) {
                @Override
                public void convert(com.zhy.base.adapter.ViewHolder holder, CommodityBean commodity) {
                    bindItem(holder, commodity);
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.setLoadMoreEnabled(true);//加载更多可用
            recyclerView.setPullRefreshEnabled(false);//下拉刷新不可用
            recyclerView.setOnLoadMoreListener(this);//设置加载监听
        } else {
            // A later page with a null list appends nothing, but the footer is still reset below.
            if (response.getCommoditys() != null) {
                commodities.addAll(response.getCommoditys());
                adapter.notifyDataSetChanged();
            }
        }
        // Returning the footer to Normal lets onLoadMore run again, since it ignores calls while
        // the footer is Loading or NetWorkError.
        RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Normal, null);
    }

    /**
     * Sends the current money, pageNo and sortType. The blocking dialog is shown only for page 1,
     * because later pages show progress in the footer.
     */
    private void loadData() {
        requestTag = EHttpRequestBuilder.from(mActivity).setApiCode("api/Commodity/Shoppingcart/GetAddonitemList")
                .addParam("Money", money).setShowDialog(pageNo == 1).addParam("PageNo", pageNo).addParam("Sort", sortType).execute2(new ResponseCallback<BaseResponseBean<AddOnItemsBean>>() {
                    @Override
                    public void onError(Exception e, int callId) {
                        // A first-page failure covers the list with the failure view, whose retry
                        // button calls loadData.
                        if (pageNo == 1) {
                            findView(R.id.activity_addonitem_failed).setVisibility(View.VISIBLE);
                        } else {
                            // A later-page failure leaves the incremented pageNo in place, so the
                            // footer's retry click requests the same page again and switches the
                            // footer to Loading.
                            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.NetWorkError,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadData();
                                            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Loading, null);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponseBean<AddOnItemsBean> response) {
                        // On a server-side failure the message is shown. For later pages, onError
                        // is also called so the footer offers a retry. For page 1 only the message
                        // appears.
                        if (response.isSuccessful()) {
                            showData(response.getData());
                        } else {
                            showShortText(response.getMessage());
                            if (pageNo != 1) {
                                onError(null, 0);
                            }
                        }
                    }
                });
    }

    /**
     * Inflates item_tab_price with the given label and shows the sort icon only when needIcon is
     * true.
     */
    private View createTabView(String tabText, boolean needIcon) {
        View tabLayout = LayoutInflater.from(mActivity).inflate(R.layout.item_tab_price, null);
        ((TextView) tabLayout.findViewById(R.id.item_tab_price_text)).setText(tabText);
        tabLayout.findViewById(R.id.item_tab_price_icon).setVisibility(needIcon ? View.VISIBLE : View.GONE);
        return tabLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_titmain:
            // Title and top button share the smooth scroll to the first row.
            case R.id.activity_addonitem_list_top_btn:
                if (recyclerView != null) {
                    recyclerView.smoothScrollToPosition(0);
                }
                break;
            // Logs two tracking events and then finishes this screen, returning to whatever
            // started it.
            case R.id.activity_addonitem_list_cart_btn:
                //埋点
                EPlusTracker.track(EPlusTracker.createEvent("1", "ygm.commoditylist.collect",
                        "ygm.commoditylist.collect.item.jumptocart", ""));
                //埋点
                EPlusTracker.track(EPlusTracker.createEvent(BaseEplusUtils.getInstance().current().put(0, "ygm.commoditylist.collect").getReferrer(), "ygm.cart.load").setYgm_action_type("0"));
                finish();
                break;
        }
    }

    private void refreshCartCount() {
        // An empty badge text hides the count. The text must not be null, because equals is called
        // on it.
        if (CartManager.getInstance().getCartBadgeText().equals("")) {
            cartCountText.setVisibility(View.GONE);
        } else {
            cartCountText.setVisibility(View.VISIBLE);
            cartCountText.setText(CartManager.getInstance().getCartBadgeText());
        }
    }

    /**
     * Binds one row each time the adapter shows it. The commodity is stored as the tag of the row
     * and of its add button, so click handlers read it back through v.getTag().
     */
    private void bindItem(final com.zhy.base.adapter.ViewHolder holder, final CommodityBean commodity) {
        holder.setTag(R.id.item_category_and_search_result, commodity);
        holder.setTag(R.id.item_category_and_search_result_add_cart_btn, commodity);
        holder.setText(R.id.item_category_and_search_result_name, commodity.getCommodityName());
        if (!TextUtils.isEmpty(commodity.getSubTitle())) {
            holder.setText(R.id.item_category_and_search_result_name2, commodity.getSubTitle());
            holder.setVisible(R.id.item_category_and_search_result_name2, true);
        } else {
            holder.setVisible(R.id.item_category_and_search_result_name2, false);
        }
        if (!TextUtils.isEmpty(commodity.getPromotionTag())) {
            holder.setText(R.id.item_category_and_search_result_label, commodity.getPromotionTag());
            holder.setVisible(R.id.item_category_and_search_result_label, true);
        } else {
            holder.setVisible(R.id.item_category_and_search_result_label, false);
        }
        // The struck-through original price shows only when the current price is above 0 and the
        // commodity allows showing the original price.
        if (commodity.getCommodityPrice() > 0 && commodity.isShowOriginalPrice()) {
            TextView priceText1 = (TextView) holder.getView(R.id.item_category_and_search_result_price_2);
            PriceFormatter2.getInstance().setStrikePriceText(priceText1, "", "¥" + PriceFormatter.formatPrice(commodity.getOriginalPrice()), ColorUtils.getColor(mActivity, R.color.v4_cart_gray));
            holder.setVisible(R.id.item_category_and_search_result_price_2, true);
        } else {
            holder.setVisible(R.id.item_category_and_search_result_price_2, false);
        }

        TextView priceText = (TextView) holder.getView(R.id.item_category_and_search_result_price);
        // Styles the formatted price in three spans. For "¥12.50" (length 6), index 0 is the ¥
        // sign, 1 to 3 is "12" in the large style, and 3 to 6 is ".50" in the small style.
        String temp = "¥" + PriceFormatter.formatPrice(commodity.getCommodityPrice());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(temp);
        spannableStringBuilder.setSpan(new TextAppearanceSpan(mActivity, R.style.CartRMBTextStyle), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new TextAppearanceSpan(mActivity, R.style.Commodity_list_PriceTextStyle), 1, temp.length() - 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new TextAppearanceSpan(mActivity, R.style.CartRMBTextStyle), temp.length() - 3, temp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        priceText.setText(spannableStringBuilder);
        SimpleDraweeView commodityIcon = (SimpleDraweeView) holder.getView(R.id.item_category_and_search_result_icon);
        commodityIcon.setImageURI(commodity.getCommodityPicture());
        // Only state 1 gets a working add button.
        if (commodity.getState() == 1) {//商品正常
            holder.setVisible(R.id.item_category_and_search_result_state, false);
            holder.setImageResource(R.id.item_category_and_search_result_add_cart_btn, R.mipmap.btn_add);
            holder.setOnClickListener(R.id.item_category_and_search_result_add_cart_btn, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    //埋点
                    EPlusTracker.track(EPlusTracker.createEvent("2", "ygm.commoditylist.collect",
                            "ygm.commoditylist.collect.item.addtocart", commodity.getCommodityId()));
                    // The dialog stays up until CartManager reports back; one unit is added per
                    // tap.
                    LoadingDialog2.show(mActivity);
                    CartManager.getInstance().addCommodityRemote(true, commodity, 1, new CartManager.CartCallback() {
                        @Override
                        public void onResult(boolean result, String msg) {
                            LoadingDialog2.dismiss();
                            if (result) {
                                // On success, a picture of the row's commodity flies from the row
                                // icon to the badge.
                                new CartFlyAnimator().start(mActivity,
                                        ((CommodityBean) v.getTag()).getCommodityPicture(),
                                        holder.getView(R.id.item_category_and_search_result_icon),
                                        findView(R.id.activity_addonitem_list_cart_btn_num)).setOnAnimationEndListener(new CartFlyAnimator.AnimationEndListener() {
                                    @Override
                                    public void onAnimationEnd() {
                                        // Runs after the animation ends. With remainingMoney 30
                                        // and price 12.5, the banner shows 17.5. With price 40,
                                        // the difference is not positive, so remainingMoney
                                        // becomes 0 and the banner reads "已包邮".
                                        float commodityPrice = commodity.getCommodityPrice();
                                        if (remainingMoney - commodityPrice > 0) {
                                            showRemainingAmount(remainingMoney - commodityPrice, cartTipText);
                                        } else {
                                            remainingMoney = 0;
                                            cartTipText.setText("已包邮");
                                        }
                                        // The badge count changes only after the animation lands.
                                        refreshCartCount();
                                    }
                                });
                            } else {
                                showShortText(msg);
                            }
                        }
                    });
                }
            });
        } else {//商品不可购买
            // Unavailable items show the state label and a greyed button. The empty listener
            // replaces one left by a recycled row that was bound with state 1.
            holder.setVisible(R.id.item_category_and_search_result_state, true);
            holder.setImageResource(R.id.item_category_and_search_result_add_cart_btn, R.mipmap.btn_add_none);
            holder.getView(R.id.item_category_and_search_result_add_cart_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // A row tap sets the tracking referrer before opening the detail page for the commodity
        // tagged on the row.
        holder.setOnClickListener(R.id.item_category_and_search_result, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到商品详情页
                //埋点
                BaseEplusUtils.getInstance().current().put(0, "ygm.commoditylist.collect");
                UIGoodDetailsFour.startDetails(mActivity, ((CommodityBean) v.getTag()).getCommodityId());
                //埋点
                EPlusTracker.track(EPlusTracker.createEvent("1", "ygm.commoditylist.collect",
                        "ygm.commoditylist.collect.item.click", commodity.getCommodityId()));
            }
        });
    }


    @Override
    public void onLoadMore() {
        LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);
        if (state == LoadingFooter.State.Loading || state == LoadingFooter.State.NetWorkError) {
            Logger.debug(TAG, "正在加载更多，waitting");
            return;
        }
        if (pageNo < pageCount) {
            Logger.debug(TAG, "onLoadMore--run");
            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.Loading, null);
            pageNo++;
            loadData();
        } else {
            //the end
            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, 20, LoadingFooter.State.TheEnd, null);
        }
    }

    /**
     * Position 0 sets sort 1 and resets the icon. Position 1 moves 1 to 2, 2 to 3 and 3 to 2, with
     * the up icon for 2 and down for 3. Either way the pending request is cancelled and page 1 is
     * loaded again, which rebuilds the adapter in showData.
     */
    public void onSortTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                ((ImageView) priceTab.getCustomView().findViewById(R.id.item_tab_price_icon)).setImageResource(R.mipmap.normal);
                sortType = 1;
                break;
            case 1:
                if (sortType > 1) {
                    sortType = sortType == 2 ? 3 : 2;
                } else {
                    sortType = 2;
                }
                if (sortType == 2) {
                    ((ImageView) priceTab.getCustomView().findViewById(R.id.item_tab_price_icon)).setImageResource(R.mipmap.up);
                } else {
                    ((ImageView) priceTab.getCustomView().findViewById(R.id.item_tab_price_icon)).setImageResource(R.mipmap.down);
                }
                break;
        }
        EHttpRequestBuilder.cancelRequest(requestTag);
        // Clears an end-of-list state left by the previous order, so paging can resume.
        recyclerView.setNoMore(false);
        pageNo = 1;
        loadData();
    }

    /**
     * Stores the amount and builds "还差¥…元包邮". For an amount formatted as "17.50", the text has 11
     * characters: index 2 to 3 is ¥, 3 to 5 is "17" in the large style, 5 to 8 is ".50" in the
     * small style, and the last 3 characters are unstyled.
     */
    private void showRemainingAmount(float remainMoney, TextView textView) {
        this.remainingMoney = remainMoney;
        String cartTipText1 = "还差¥" + PriceFormatter.formatPrice(remainingMoney + "") + "元包邮";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(cartTipText1);
        spannableStringBuilder.setSpan(new TextAppearanceSpan(mActivity, R.style.CartRMBTextStyle), 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new TextAppearanceSpan(mActivity, R.style.Commodity_list_PriceTextStyle), 3, cartTipText1.length() - 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new TextAppearanceSpan(mActivity, R.style.CartRMBTextStyle), cartTipText1.length() - 6, cartTipText1.length() - 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog still showing from an add.
        LoadingDialog2.dismiss();
    }
}
