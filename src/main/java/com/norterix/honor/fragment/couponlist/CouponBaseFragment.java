/*
 * Backs the coupon list screens: it holds the list state that subclasses share, which is the page
 * index, the coupon list, the refresh flag, the status and the screen width. Each subclass builds
 * the view in createView and fetches coupons in loadData. Load-more, footer retry and empty-layout
 * taps all end in loadData. Separately, loadCouponCommodities fetches the goods in a coupon's
 * category and shows them in a dialog at five-sixths of the screen width. Cancelling that dialog
 * and going to collect from it send tracking events.
 */
package com.norterix.honor.fragment.couponlist;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.Errors;
import com.norterix.entity.model.ECoupon;
import com.norterix.entity.model.EPromotionProductsWithDim;
import com.norterix.honor.R;
import com.norterix.honor.activity.PromotionListActivity;
import com.norterix.honor.adapter.CouponBaseAdapter;
import com.norterix.honor.adapter.CouponWrapperAdapter;
import com.norterix.honor.dialog.CouponCommodityDialog;
import com.norterix.honor.exceptions.ServerDataErrorException;
import com.norterix.honor.exceptions.ServerInternalErrorException;
import com.norterix.honor.fragment.LazyFragment;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.listener.OnCouponSelectListener;
import com.norterix.utils.ApiResponse;

import java.util.ArrayList;

/**
 * 优惠券列表的基类，帮助归集一些共性的方法并实现加载更多的部分，同时规定了接口的实现
 */
public abstract class CouponBaseFragment extends LazyFragment implements View.OnClickListener, OnLoadMoreListener, CouponCommodityDialog.CouponDialogListener, OnCouponSelectListener {

    /**
     * Screen width and status are passed to the adapter when the list view is built, so set them
     * before the view is created. Later changes reach only code that reads these fields again.
     */
    int screenWidth = 0;
    /**
     * Page numbers start at 1. onLoadMore increments this before calling loadData, so successive
     * load-more calls request pages 2, 3 and so on. Subclasses reset it to 1 on pull refresh.
     */
    protected int pageIndex = 1;
    protected Context context;
    protected ViewGroup rootView = null;
    protected LRecyclerView recyclerView = null;
    protected CouponWrapperAdapter wrapperAdapter;
    protected CouponBaseAdapter couponAdapter;

    /**
     * When true, the next loadData result is treated as a first or refreshed page, with a loading
     * dialog and pull-refresh indicator. When false, it is treated as a load-more page shown
     * through the footer. It starts true so the first load counts as a refresh; onLoadMore clears
     * it and refresh handlers set it.
     */
    protected boolean isRefreshing = true;
    /**
     * Subclasses give this same list to their adapter in createView, then append fetched coupons
     * to it or clear it before refreshing. Any change must be followed by
     * wrapperAdapter.notifyDataSetChanged().
     */
    protected ArrayList<ECoupon> coupons = new ArrayList<>();
    protected int status = 0;

    public interface DescribeUrlListener {
        void onDescribeUrl(String content, Object type);
    }

    /**
     * May be null; callers check before use.
     */
    protected DescribeUrlListener listener;

    public void setListener(DescribeUrlListener listener) {
        this.listener = listener;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    protected void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        findView(R.id.empty_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Needs rootView, which createView sets. The cast is unchecked, so asking for the wrong view
     * type fails with ClassCastException where the result is assigned.
     */
    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    public abstract void onCouponClick(ECoupon entity);
    public abstract void onCouponGoodsClick(ECoupon entity);

    protected void completeRefresh() {
        recyclerView.refreshComplete();
    }

    @Override
    public void onClick(View v) {
        // Only the empty layout is handled. Its tap reloads without resetting pageIndex or
        // isRefreshing.
        switch (v.getId()) {
            case R.id.empty_layout:
                loadData();
                break;
        }
    }

    /**
     * Set as the footer's click action after a load-more failure. pageIndex is not incremented
     * here, so the page that failed is requested again.
     */
    protected View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, 10, LoadingFooter.State.Loading, null);
            loadData();
        }
    };

    @Override
    public void onLoadMore() {
        isRefreshing = false;
        // isRefreshing is cleared even when returning early. Returning while a page is loading
        // keeps scrolling from stacking requests. Returning on a network error keeps it from
        // skipping past the failed page, which is reloaded only through retryClickListener.
        LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);
        if (state == LoadingFooter.State.Loading || state == LoadingFooter.State.NetWorkError) {
            return;
        }
        // The footer is set to Loading before the request, so a second onLoadMore during the
        // request is rejected by the check above.
        RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, 10, LoadingFooter.State.Loading, null);
        pageIndex++;
        loadData();
    }

    /**
     * Returns the application context stored in createView; it is null before the view is built.
     * The server exceptions in this package are built with it.
     */
    @Override
    public Context getContext() {
        return context;
    }

    /**
     * A coupon without a category id returns here, before any dialog or request. Otherwise the
     * category id is the only request parameter.
     */
    public void loadCouponCommodities(final ECoupon coupon){
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        if(TextUtils.isEmpty(coupon.getCategoryId())){
            return;
        }
        params.put("CategoryId", coupon.getCategoryId());
        // Both callbacks dismiss this dialog, so it does not stay up on failure.
        LoadingDialog2.show(getActivity());
        ApiClient.postMap("norterix.mapi.coupon.settle.commodity.get", params, new ApiCallback(EPromotionProductsWithDim.class) {
            @Override
            public void onSuccess(Object obj, ApiResponse.Head response) {
                handleCommodities((EPromotionProductsWithDim) obj, response);
            }

            @Override
            public void onError(Exception e, int customMsgId) {
                LoadingDialog2.dismiss();
                showError(R.string.server_error_2, Errors.E_10001);
            }

            // A status other than "1", a null body, or a null or empty commodity list ends in a
            // caught exception that is logged and its message shown.
            public void handleCommodities(EPromotionProductsWithDim commodities, ApiResponse.Head response) {
                LoadingDialog2.dismiss();
                try {
                    // Checks run in order: the response code first, then the body, then the list.
                    // An empty list is treated the same as a missing one, so no empty dialog is
                    // shown.
                    if (!"1".equals(response.getCode())) {
                        throw new ServerInternalErrorException(getContext());
                    }
                    if (commodities == null) {
                        throw new ServerDataErrorException(getContext());
                    } else {
                        if (commodities.getCommoditys() == null) {
                            throw new ServerDataErrorException(getContext());
                        } else if (commodities.getCommoditys().size() > 0) {
                            showCommodityDialog(coupon, commodities, commodities.getCommoditys().size());
                        } else {
                            throw new ServerDataErrorException(getContext());
                        }
                    }
                } catch (ServerInternalErrorException e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                } catch (ServerDataErrorException e) {
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
            }
        });
    }

    /**
     * count is the size of the commodity list, which the caller has already checked is above zero.
     */
    public void showCommodityDialog(final ECoupon coupon, EPromotionProductsWithDim data, int count){
        CouponCommodityDialog dialog = new CouponCommodityDialog(getActivity(), screenWidth, count, data, coupon);
        dialog.setListener(this);
        dialog.show();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The integer multiply runs first, so a 1080-pixel display gives 1080 * 5 / 6 = 900.
        // Changing lp alone does not resize the dialog until setAttributes runs after show.
        lp.width = dm.widthPixels * 5 / 6;
        // Runs only when the dialog is cancelled, as by back or an outside touch. A dismissal from
        // code sends no event.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.coupons.unavailable.close")
                        .setYgm_action_type("1")
                        .setYgm_action_referrer(coupon.getCouponId())
                        .setYgm_action_coupon_code(coupon.getCouponCode()));
            }
        });
        dialog.getWindow().setAttributes(lp);
    }


    /**
     * The three dialog and selection callbacks below do nothing here; subclasses may override
     * them.
     */
    @Override
    public void onDialogShown() {

    }

    @Override
    public void onDialogDismissed() {

    }

    @Override
    public void onCouponSelected(Object obj, ECoupon coupon) {

    }

    /**
     * obj is ignored. The event is tracked before the promotion list for the coupon's code is
     * opened.
     */
    @Override
    public void onGoToCollect(Object obj, ECoupon coupon) {
        EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.coupons.unavailable.gotocollect")
                .setYgm_action_type("1")
                .setYgm_action_referrer(coupon.getCouponId())
                .setYgm_action_coupon_code(coupon.getCouponCode()));
        PromotionListActivity.startWithCouponCode(activity, coupon.getCouponCode());
    }


}
