/*
 * Shows a paged list of swap commodities, requested with the static totalMoney amount, and lets
 * the user add them to the cart. loadSwapList fetches the page in pageNo. showSwapList rebuilds
 * the list and its adapter for page 1 and appends items for later pages. onLoadMore advances
 * pageNo while it is below pageCount, and the footer state of the LRecyclerView keeps loads from
 * overlapping. bindItem fills each row and wires two actions: the add-to-cart button, active only
 * for state 1, and the row click that opens the detail screen.
 */
package com.norterix.honor.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.norterix.EPlus.BaseEplusUtils;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.Session;
import com.norterix.entity.model.BaseResponseBean;
import com.norterix.entity.model.CommodityBean;
import com.norterix.entity.model.SwapListBean;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseActivity;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.honor.util.ColorUtils;
import com.norterix.net.ehttp.EHttpRequestBuilder;
import com.norterix.net.ehttp.ResponseCallback;
import com.norterix.utils.CartFlyAnimator;
import com.norterix.utils.CartManager;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.Logger;
import com.norterix.utils.PriceFormatter;
import com.norterix.utils.PriceFormatter2;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;

public class SwapListActivity extends BaseActivity implements View.OnClickListener,OnLoadMoreListener {


    /**
     * The same instance is handed to the adapter on page 1. Later pages append to it and notify
     * the adapter, so it must never be replaced.
     */
    private ArrayList<CommodityBean> commodities = new ArrayList<>();
    /**
     * The 1-based page that loadSwapList requests. It also decides whether showSwapList rebuilds
     * (page 1) or appends, and whether the blocking dialog appears.
     */
    private int pageNo = 1;
    /**
     * Set only from a page-1 response and read by onLoadMore to decide whether another page
     * exists.
     */
    private int pageCount;
    private static final String TAG = "SwapListActivity";
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;

    private TextView cartCountView;

    /**
     * Static, so all instances share it and it keeps its value after this screen closes. Whatever
     * it holds when loadSwapList runs is sent as the totalMoney parameter.
     */
    public static float totalMoney = 0f;

    @Override
    protected int getLayoutResId() {
        // The layout is set directly here rather than through the returned id, which is 0.
        setContentView(R.layout.activity_swap_list);
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up before loadSwapList, because its callbacks use recyclerView and
        // the failure view.
        initViews();
        initTitle();
        loadSwapList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the badge on each resume, so it matches CartManager's badge text even if the
        // cart changed while this screen was hidden.
        refreshCartCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared loading dialog in case a page load or add-to-cart call is still
        // showing it.
        LoadingDialog2.dismiss();
    }

    private void initViews() {

        cartCountView = (TextView) findView(R.id.activity_swap_list_cart_btn_num);
        findView(R.id.activity_swap_list_top_btn).setOnClickListener(this);
        findView(R.id.activity_swap_list_cart_btn).setOnClickListener(this);

        recyclerView = (LRecyclerView) findView(R.id.activity_swap_recycler);

        findView(R.id.failed_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure view is only shown while pageNo is 1, so this retry reloads the
                // first page.
                loadSwapList();
            }
        });
    }

    private void initTitle(){
        ((TextView)findView(R.id.txt_titmain)).setText("特惠换购");
        findView(R.id.imgview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwapListActivity.this.finish();
            }
        });
        findView(R.id.txt_titmain).setOnClickListener(this);
    }

    private void showSwapList(SwapListBean data) {
        // The footer is reset to Normal first, which clears the Loading state set by onLoadMore.
        // The page-1 branch may then switch it to TheEnd.
        RecyclerViewStateUtils.setFooterViewState(mActivity,recyclerView, 20, LoadingFooter.State.Normal, null);

        // Page 1, whether a first load or a retry, replaces the data and builds a fresh layout
        // manager and adapter. Later pages only append items and notify the existing adapter.
        if (pageNo == 1) {
            recyclerView.setEmptyView( findView(R.id.activity_swap_recycler_empty));
            commodities.clear();
            if (data.getCommoditys() != null) {
                commodities.addAll(data.getCommoditys());
            }
            pageCount = data.getPageCount();
            // With a single page, e.g. pageCount 1, the footer goes straight to TheEnd and no
            // further load is attempted.
            if (pageCount == pageNo) {
                RecyclerViewStateUtils.setFooterViewState(mActivity,recyclerView, 20, LoadingFooter.State.TheEnd, null);
            }

            // Hides the failure view that onError may have shown for an earlier page-1 attempt.
            findView(R.id.activity_swap_failed).setVisibility(View.GONE);

            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity,OrientationHelper.VERTICAL,false));

            adapter = new LRecyclerViewAdapter( new CommonAdapter<CommodityBean>(mActivity,
                    R.layout.item_commodity_and_category_search_list,commodities) {
                @Override
                public void convert(ViewHolder holder, CommodityBean commodity) {
                    bindItem(holder,commodity);
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.setLoadMoreEnabled(true);
            recyclerView.setPullRefreshEnabled(false);
            // The load-more listener is attached only after page 1 succeeds, so onLoadMore never
            // runs before pageCount is set.
            recyclerView.setOnLoadMoreListener(this);
        } else {
            if (data.getCommoditys() != null) {
                commodities.addAll(data.getCommoditys());
            }
            // The adapter exists here because pageNo only rises above 1 after the page-1 branch
            // has built it.
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * Sends pageNo and totalMoney as they are at call time. The blocking dialog is requested only
     * for page 1; later pages rely on the footer's Loading state instead.
     */
    private void loadSwapList(){
        EHttpRequestBuilder.from(mActivity)
                .setApiCode( "api/Commodity/Shoppingcart/GetTradeinList")
                .addParam("totalMoney", totalMoney)
                .setShowDialog(pageNo==1)
                .addParam("PageNo", pageNo).execute2(new ResponseCallback<BaseResponseBean<SwapListBean>>() {
            @Override
            public void onError(Exception e, int id) {
                // A page-1 failure shows the full failure view. On a later page the loaded items
                // stay, and the footer becomes a retry control.
                if (pageNo == 1) {
                    findView(R.id.activity_swap_failed).setVisibility(View.VISIBLE);
                } else {
                    RecyclerViewStateUtils.setFooterViewState(mActivity,recyclerView, 20, LoadingFooter.State.NetWorkError, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retries the same pageNo, which onLoadMore already advanced, then
                            // sets the footer to Loading so onLoadMore keeps ignoring scrolls.
                            loadSwapList();
                            RecyclerViewStateUtils.setFooterViewState(mActivity,recyclerView, 20, LoadingFooter.State.Loading, null);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(BaseResponseBean<SwapListBean> response) {
                // A response that is not successful shows its message; the list is left as it
                // was, and on a later page the footer offers a retry.
                if (response.isSuccessful()){
                    showSwapList(response.getData());
                }else{
                    showShortText(response.getMessage());
                    if (pageNo != 1) {
                        // onError reads neither argument, so the null exception only serves to
                        // reach the footer retry path.
                        onError(null, 0);
                    }
                }
            }
        });
    }

    private void refreshCartCount() {
        // Empty badge text hides the badge. A null text would throw here, because equals is called
        // on it.
        if (CartManager.getInstance().getCartBadgeText().equals("")) {
            cartCountView.setVisibility(View.GONE);
        } else {
            cartCountView.setVisibility(View.VISIBLE);
            cartCountView.setText(CartManager.getInstance().getCartBadgeText());
        }
    }

    @Override
    public void onClick(View view) {
        // The title and the top button both scroll back to the first item. The cart button records
        // two tracking events and closes this screen.
        switch (view.getId()){
            case R.id.txt_titmain:
            case R.id.activity_swap_list_top_btn:
                if (recyclerView!=null){
                    recyclerView.smoothScrollToPosition(0);
                }
                break;
            case R.id.activity_swap_list_cart_btn:
                EPlusTracker.track(
                        EPlusTracker
                                .createEvent(BaseEplusUtils.getInstance().current().put(0, "ygm.commoditylist.discountexchange").getPageId(), "ygm.cart.load")
                                .setYgm_action_type("0"));
                EPlusTracker.track(EPlusTracker.createEvent("ygm.commoditylist.discountexchange.item.jumptocart")
                        .setYgm_action_type("1"));
                finish();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        LoadingFooter.State s = RecyclerViewStateUtils.getFooterViewState(recyclerView);
        // Loading means a request is in flight, and NetWorkError means the retry footer is waiting
        // for a tap. In both cases a scroll-triggered load is ignored, so the same page is not
        // requested twice.
        if (s == LoadingFooter.State.Loading || s == LoadingFooter.State.NetWorkError) {
            Logger.debug(TAG,"正在加载更多，waitting");
            return;
        }

        // Example: with pageCount 3, pages 2 and 3 are requested in turn. Once pageNo is 3, the
        // next call sets the footer to TheEnd instead.
        if (pageNo < pageCount) {
            Logger.debug(TAG,"onLoadMore--run");
            RecyclerViewStateUtils.setFooterViewState(mActivity,recyclerView, 20, LoadingFooter.State.Loading, null);
            // Advanced before the request and not rolled back on failure, which is why the footer
            // retry reloads the same page without incrementing.
            pageNo++;
            loadSwapList();
        } else {

            RecyclerViewStateUtils.setFooterViewState(mActivity,recyclerView, 20, LoadingFooter.State.TheEnd, null);
        }
    }

    /**
     * Rows are recycled, so every branch sets both visibility and listeners. The commodity is
     * stored as a tag on the row and on the add button, where the click handlers read it back.
     */
    private void bindItem(final ViewHolder holder,final CommodityBean commodity){
        holder.setTag(R.id.item_category_and_search_result, commodity);
        holder.setTag(R.id.item_category_and_search_result_add_cart_btn, commodity);
        holder.setText(R.id.item_category_and_search_result_name, commodity.getCommodityName());

        if ( !TextUtils.isEmpty(commodity.getSubTitle())) {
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

        // When requested, the original price is shown struck through in gray above the current
        // price.
        if (commodity.isShowOriginalPrice()) {
            TextView txt = (TextView) holder.getView(R.id.item_category_and_search_result_price_2);
            PriceFormatter2.getInstance().setStrikePriceText(
                    txt,
                    "",
                    "¥" + PriceFormatter.formatPrice(commodity.getOriginalPrice()),
                    ColorUtils.getColor(mActivity, R.color.v4_cart_gray)
            );
            holder.setVisible(R.id.item_category_and_search_result_price_2, true);
        } else {
            holder.setVisible(R.id.item_category_and_search_result_price_2, false);
        }

        TextView txt = (TextView) (holder.getView(R.id.item_category_and_search_result_price));
        String priceStr = "¥" + PriceFormatter.formatPrice(commodity.getCommodityPrice());
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append(priceStr);
        // The price is split into three styled ranges: the currency sign at index 0, the whole
        // part from 1 up to length-3, and the last three characters. For a formatted text of
        // "12.50", priceStr is "¥12.50" (length 6), giving the ranges "¥", "12" and ".50".
        span.setSpan(new TextAppearanceSpan(mActivity, R.style.CartRMBTextStyle), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new TextAppearanceSpan(mActivity, R.style.Commodity_list_PriceTextStyle), 1, priceStr.length() - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new TextAppearanceSpan(mActivity, R.style.CartRMBTextStyle), priceStr.length() - 3, priceStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        txt.setText(span);

        SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.item_category_and_search_result_icon);
        imageView.setImageURI(commodity.getCommodityPicture());

        // State 1 enables adding. Any other state shows the state marker and the btn_add_none
        // icon. It also sets an empty click listener, which replaces a listener left over from a
        // recycled row.
        if (commodity.getState() == 1) {
            holder.setVisible(R.id.item_category_and_search_result_state, false);
            holder.setImageResource(R.id.item_category_and_search_result_add_cart_btn, R.mipmap.btn_add);
            holder.setOnClickListener(R.id.item_category_and_search_result_add_cart_btn, new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Checks locally, for a quantity of 1 against the commodity's max limit,
                    // before any network call. If the check fails, the product_max text is shown
                    // instead.
                    final boolean add2Cart = CartManager.getInstance().canAddCount(commodity.getCommodityId(), 1, commodity.getMaxLimitCount());
                    if (add2Cart) {
                        // The dialog is shown just after this call starts and dismissed in its
                        // callback. The local cart gains the product only when the fly animation
                        // ends.
                        CartManager.getInstance().addCommodityRemote(false, commodity, 1, new CartManager.CartCallback() {
                            @Override
                            public void onResult(boolean successful, String message) {
                                LoadingDialog2.dismiss();
                                if (successful) {
                                    CartFlyAnimator animator = new CartFlyAnimator();
                                    // The animation's image comes from the clicked button's tag,
                                    // which is the commodity set in bindItem.
                                    animator.start(mActivity,
                                            ((CommodityBean) view.getTag()).getCommodityPicture(),
                                            holder.getView(R.id.item_category_and_search_result_icon),
                                            findView(R.id.activity_swap_list_cart_btn_num))
                                            .setOnAnimationEndListener(new CartFlyAnimator.AnimationEndListener() {
                                                @Override
                                                public void onAnimationEnd() {
                                                    //添加购物车
                                                    CartManager.getInstance().addPromotionProduct(CartManager.getInstance().convertCommodityToProduct(CartManager.getInstance().convertBeanToCommodity(commodity)));
                                                    // Refreshed after the promotion product is added, so
                                                    // the badge shows the new count.
                                                    refreshCartCount();
                                                }
                                            });
                                } else {
                                    showShortText(message);
                                }
                                // Tracked whether or not the server call succeeded.
                                EPlusTracker
                                        .track(EPlusTracker
                                                .createEvent("ygm.commoditylist.discountexchange.item.addtocart")
                                                .setYgm_action_commdity_id(commodity.getCommodityId())
                                                .setYgm_action_type("2"));
                            }
                        });
                        LoadingDialog2.show(mActivity);
                    } else {
                        showShortText(mActivity.getString(R.string.product_max));
                    }
                }
            });
        } else {
            holder.setVisible(R.id.item_category_and_search_result_state, true);
            holder.setImageResource(R.id.item_category_and_search_result_add_cart_btn, R.mipmap.btn_add_none);
            holder.setOnClickListener(R.id.item_category_and_search_result_add_cart_btn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        holder.setOnClickListener(R.id.item_category_and_search_result, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the commodity from the tag of the clicked row, which bindItem sets on each
                // bind, so a recycled row opens its current item.
                CommodityBean commodity = (CommodityBean) view.getTag();
                // Records the list page id before opening the detail screen for that commodity.
                BaseEplusUtils.getInstance().current().put(0, "ygm.commoditylist.discountexchange");
                UIGoodDetailsFour.startDetails(mActivity, commodity.getCommodityId());
                EPlusTracker.track(
                        EPlusTracker
                                .createEvent("ygm.commoditylist.discountexchange.item.click")
                                .setYgm_action_commdity_id(((CommodityBean) view.getTag()).getCommodityId()));
            }
        });
    }
}
