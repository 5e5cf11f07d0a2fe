/*
 * Shows the account's coupons one page at a time. createView wires a NormalCouponAdapter with
 * pull-refresh and load-more to the shared coupon list. loadData turns status into a CouponStatus
 * code and requests page pageIndex with 10 per page. It appends the parsed coupons, marks the end
 * when a page holds fewer than 10, and passes any describe URL to the listener. A tap on an
 * available coupon opens promotions, goods details or a category, depending on the coupon's own
 * status code.
 */
package com.norterix.honor.fragment.couponlist;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.google.gson.Gson;
import com.norterix.EPlus.BaseEplusUtils;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.Errors;
import com.norterix.entity.model.CouponListConst;
import com.norterix.entity.model.ECoupon;
import com.norterix.honor.R;
import com.norterix.honor.activity.CategoryResultAndSearchResultActivity;
import com.norterix.honor.activity.PromotionListActivity;
import com.norterix.honor.adapter.CouponWrapperAdapter;
import com.norterix.honor.adapter.NormalCouponAdapter;
import com.norterix.honor.decoration.DividerDecoration;
import com.norterix.honor.exceptions.ServerDataErrorException;
import com.norterix.honor.exceptions.ServerInternalErrorException;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.listener.OnCouponSelectListener;
import com.norterix.utils.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponlistAccountFragment extends CouponBaseFragment implements View.OnClickListener, OnLoadMoreListener, OnCouponSelectListener {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the base class and returned by getContext.
        context = getActivity().getApplicationContext();
        // With a null parent, attachToRoot has no effect and the inflated layout itself is
        // returned.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fragment_couponlist, null, true);

        recyclerView = findView(R.id.coupons);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // screenWidth and status are read once here, so changing them afterwards does not reach
        // this adapter.
        couponAdapter = new NormalCouponAdapter(getActivity().getApplicationContext(), coupons, screenWidth ,status);
        couponAdapter.setFragment(this);
        couponAdapter.setListener(this);

        // The adapter reads the shared coupons list, so notify this wrapper after changing that
        // list.
        wrapperAdapter = new CouponWrapperAdapter(couponAdapter);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.addItemDecoration(new DividerDecoration(context, R.drawable.emptydivider_recyclerview_12px));

        // Scrolling to the end calls the base onLoadMore, which increments pageIndex and calls
        // loadData.
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {

                // The footer is reset to Normal because the base onLoadMore refuses to run while a
                // NetWorkError footer from an earlier page is showing.
                RecyclerViewStateUtils.setFooterViewState(activity, recyclerView, 10, LoadingFooter.State.Normal, null);
                isRefreshing = true;
                pageIndex = 1;
                // The list is cleared before page 1 is requested, so the refresh replaces the old
                // coupons instead of appending to them.
                coupons.clear();
                wrapperAdapter.notifyDataSetChanged();
                loadData();
            }

        });

        findView(R.id.empty_layout).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void loadData() {

        ArrayMap<String, String> params = new ArrayMap<>();
        // Any status other than the three constants falls back to "100". For example,
        // COUPON_CONSUMED sends "200".
        String couponStatus = "100";
        if(status == CouponListConst.COUPON_AVAILABLE){
            couponStatus = "100";
        }
        if(status == CouponListConst.COUPON_CONSUMED){
            couponStatus = "200";
        }
        if(status == CouponListConst.COUPON_EXPIRED){
            couponStatus = "300";
        }
        params.put("CouponStatus", couponStatus);

        Log.d("pageindex", "" + pageIndex);
        // Only refreshes show the dialog; load-more pages show progress in the footer.
        if(isRefreshing) {
            LoadingDialog2.show(getActivity());
        }
        // The page size 10 here matches the fewer-than-10 test below that marks the last page.
        ApiClient.postMap("norterix.mapi.v4.coupon.list.get", params, pageIndex, 10, new ApiCallback() {

            @Override
            public void onError(Exception e, int customMsgId) {
                showError(R.string.server_error_2, Errors.E_10001);
                if(isRefreshing) {
                    LoadingDialog2.dismiss();
                    completeRefresh();
                } else {
                    // By now the base onLoadMore has already incremented pageIndex, so the retry
                    // listener requests the same page again.
                    RecyclerViewStateUtils.setFooterViewState(activity, recyclerView, 10, LoadingFooter.State.NetWorkError, retryClickListener);
                }
            }

            @Override
            public void onSuccess(Object obj, ApiResponse.Head response) {
                String result = (String) obj;
                // The refresh indicator or footer is settled before parsing, so it ends even if
                // parsing then fails.
                if(isRefreshing) {
                    LoadingDialog2.dismiss();
                    completeRefresh();
                } else {
                    RecyclerViewStateUtils.setFooterViewState(activity, recyclerView, 10, LoadingFooter.State.Normal, null);
                }
                try {
                    if (!"1".equals(response.getCode())) {
                        throw new ServerInternalErrorException(getContext());
                    }
                    if (obj == null) {
                        throw new ServerDataErrorException(getContext());
                    } else {
                        JSONObject object = new JSONObject(result);
                        // optString returns an empty string when the key is absent, and an empty
                        // URL is not forwarded to the listener.
                        String couponDescribeUrl = object.optString("CouponDescribeUrl");
                        JSONArray couponArray = object.getJSONArray("Coupons");
                        if (couponArray == null) {
                            throw new ServerDataErrorException(getContext());
                        } else if (couponArray.length() > 0) {
                            ArrayList<ECoupon> arrayList = new ArrayList<>();
                            for(int i = 0; i < couponArray.length(); i++){
                                ECoupon e = new Gson().fromJson(couponArray.getJSONObject(i).toString(), ECoupon.class);
                                arrayList.add(e);
                            }
                            coupons.addAll(arrayList);
                        }
                        // A short page marks the end. For example, 7 coupons sets TheEnd, and so
                        // does 0, while exactly 10 leaves the footer Normal for the next page.
                        if(couponArray.length() < 10){
                            RecyclerViewStateUtils.setFooterViewState(activity, recyclerView, 10, LoadingFooter.State.TheEnd, null);
                        }
                        // The URL goes in the second argument and the first is null.
                        if(listener != null && !TextUtils.isEmpty(couponDescribeUrl)){
                            listener.onDescribeUrl(null, couponDescribeUrl);
                        }
                        wrapperAdapter.notifyDataSetChanged();

                        // The empty view appears only when the whole list is empty, such as a
                        // refresh that returns nothing. An empty later page leaves the earlier
                        // coupons showing.
                        if(coupons.size() == 0){
                            showEmptyView();
                        }

                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    showToast(e1.getMessage());
                    // A parse or server failure during load-more replaces the Normal footer set
                    // above with a retry footer. During a refresh only the toast is shown.
                    if(!isRefreshing)
                        RecyclerViewStateUtils.setFooterViewState(activity, recyclerView, 10, LoadingFooter.State.NetWorkError, retryClickListener);
                }
            }
        });

    }

    @Override
    public void onCouponClick(ECoupon coupon) {
        // Taps are handled only while showing available coupons. Codes "113", "111" and "112" lead
        // to promotions, goods details and a category. Any other code, or an empty id, only
        // records the tracking event.
        if(status == CouponListConst.COUPON_AVAILABLE){
            EPlusTracker.track(EPlusTracker.createEvent("ygm.mycoupon.click").setYgm_action_tag(coupon.getCouponCode()).setYgm_action_referrer(coupon.getCouponId()).setYgm_action_coupon_code(coupon.getCouponCode()));
            if("113".equals(coupon.getCouponStatus())) {
                PromotionListActivity.startWithCouponCode(activity, coupon.getCouponCode());
            } else if("111".equals(coupon.getCouponStatus())) {
                if(!TextUtils.isEmpty(coupon.getCommodityId())){
                    // The page name and coupon code are put into the current tracking context
                    // before the details screen opens.
                    BaseEplusUtils.getInstance().current().put(0, "page.mycoupon").put(7, coupon.getCouponCode());
                    UIGoodDetailsFour.startDetails(activity, coupon.getCommodityId());
                }
            } else if("112".equals(coupon.getCouponStatus())) {
                if(!TextUtils.isEmpty(coupon.getCategoryId())) {
                    CategoryResultAndSearchResultActivity.startCategory(activity, coupon.getCategoryId());
                }
            }

        }
    }

    @Override
    public void onCouponGoodsClick(ECoupon entity) {
        // Without a commodity id, nothing is tracked or opened.
        if(!TextUtils.isEmpty(entity.getCommodityId())) {
            EPlusTracker.track(EPlusTracker.couponExposureEvent(entity.getCouponId(), entity.getCouponCode()));
            BaseEplusUtils.getInstance().current().put(0, "page.cart.couponlist").put(7, entity.getCouponCode());
            UIGoodDetailsFour.startDetails(activity, entity.getCommodityId());
        }
    }

}
