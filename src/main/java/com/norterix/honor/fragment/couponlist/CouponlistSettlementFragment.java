/*
 * Shows the coupons a user can pick for the order being settled, fetched in one request built from
 * the session's order info. createView wires a pull-to-refresh list whose item adapter shares the
 * inherited coupons list and is wrapped by wrapperAdapter, so every change to coupons is followed
 * by a notify on the wrapper. A refresh clears that list and calls loadData, which appends only
 * the coupons of the array matching status. Picking an enabled coupon writes it into the session's
 * order info and closes the activity with RESULT_OK. Tapping a coupon's goods logs tracking data
 * first, then opens the product details page.
 */
package com.norterix.honor.fragment.couponlist;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.google.gson.Gson;
import com.norterix.EPlus.BaseEplusUtils;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.Errors;
import com.norterix.entity.Session;
import com.norterix.entity.model.CouponListConst;
import com.norterix.entity.model.ECoupon;
import com.norterix.honor.R;
import com.norterix.honor.adapter.CouponItemAdapter;
import com.norterix.honor.adapter.CouponWrapperAdapter;
import com.norterix.honor.decoration.DividerDecoration;
import com.norterix.honor.exceptions.ServerDataErrorException;
import com.norterix.honor.exceptions.ServerInternalErrorException;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.RequestParamsBuilder;
import com.norterix.utils.listener.OnCouponSelectListener;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponlistSettlementFragment extends CouponBaseFragment implements
        View.OnClickListener, OnLoadMoreListener, OnCouponSelectListener {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The application context is kept for inflation and the dividers, while the layout manager
        // and adapter are given the activity itself.
        context = getActivity().getApplicationContext();
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.fragment_couponlist, null, true);

        recyclerView = (LRecyclerView) findView(R.id.coupons);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter gets the same coupons instance that loadData appends to. It also registers
        // this fragment as its OnCouponSelectListener, so item taps come back to onCouponClick and
        // onCouponGoodsClick.
        couponAdapter = new CouponItemAdapter(
                getActivity().getApplicationContext(), coupons, screenWidth, status);
        couponAdapter.setFragment(this);
        couponAdapter.setListener(this);

        wrapperAdapter = new CouponWrapperAdapter(couponAdapter);
        recyclerView.setAdapter(wrapperAdapter);

        // The divider depends on the list: the disabled list uses emptydivider_recyclerview and
        // every other status uses the 12px variant.
        if (status == CouponListConst.COUPON_DISABLED) {
            recyclerView.addItemDecoration(new DividerDecoration(context,
                    R.drawable.emptydivider_recyclerview));
        } else {
            recyclerView.addItemDecoration(new DividerDecoration(context,
                    R.drawable.emptydivider_recyclerview_12px));
        }
        // Load-more stays off because loadData sends no page parameters and receives the whole
        // list in one response.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setPullRefreshEnabled(true);
        // loadData only appends, so a refresh must clear coupons and notify the wrapper before
        // reloading; otherwise the old entries would appear twice.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                CouponlistSettlementFragment.this.isRefreshing = true;
                // pageIndex is reset to 1, although the request built in loadData does not read
                // it.
                CouponlistSettlementFragment.this.pageIndex = 1;
                CouponlistSettlementFragment.this.coupons.clear();
                CouponlistSettlementFragment.this.wrapperAdapter
                        .notifyDataSetChanged();
                CouponlistSettlementFragment.this.loadData();
            }
        });
        findView(R.id.empty_layout).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void loadData() {
        new ArrayMap<String, String>();
        RequestParamsBuilder rpb = new RequestParamsBuilder();
        // The head carries the API code together with the session's token, user id and session id,
        // and the body is built from the session's current order info.
        rpb.getHead().setApiCode("norterix.mapi.coupon.settle.get");
        rpb.getHead().setToken(Session.getInstance().getToken());
        rpb.getHead().setUserId(Session.getInstance().getUid());
        rpb.getHead().setSessionId(Session.getInstance().getSessionId());

        String jsonStr = rpb.build(Session.getInstance().getOrderInfo());

        // The loading dialog is shown before the post, and both callbacks dismiss it.
        LoadingDialog2.show(getActivity());
        ApiClient.postBody("norterix.mapi.coupon.settle.get", jsonStr,
                new ApiCallback() {

                    @Override
                    public void onError(Exception ex, int requestDuration) {
                        LoadingDialog2.dismiss();
                        showError(R.string.server_error_2, Errors.E_10001);
                        completeRefresh();
                    }

                    @Override
                    public void onSuccess(Object response,
                                          ApiResponse.Head apiResponse) {
                        // completeRefresh runs before any parsing, so the pull-to-refresh
                        // indicator stops even when parsing throws below.
                        completeRefresh();
                        String r = (String) response;
                        LoadingDialog2.dismiss();

                        try {
                            JSONObject json = new JSONObject(r);
                            // A response counts as successful only when its head code is exactly
                            // "1". The ServerInternalErrorException thrown otherwise reaches the
                            // last catch and is shown as a toast of its message.
                            boolean success = "1".equals(apiResponse.getCode());
                            if (!success) {
                                throw new ServerInternalErrorException(
                                        CouponlistSettlementFragment.this
                                                .getContext());
                            }
                            JSONArray availableCouponsJSON = json
                                    .optJSONArray("AvailableCoupons");
                            JSONArray unavailableCouponsJSON = json
                                    .optJSONArray("UnavailableCoupons");
                            // Both arrays must be present even though only one is used.
                            // optJSONArray returns null when a key is missing or is not an array,
                            // and that case raises ServerDataErrorException.
                            if (availableCouponsJSON == null
                                    || unavailableCouponsJSON == null) {
                                throw new ServerDataErrorException(
                                        CouponlistSettlementFragment.this
                                                .getContext());
                            }

                            int availableCouponsCount = availableCouponsJSON
                                    .length();
                            int unavailableCouponsCount = unavailableCouponsJSON
                                    .length();

                            // Each loop breaks on its first pass unless status matches. For
                            // example, with 3 available coupons, 2 unavailable ones and status
                            // COUPON_ENABLED, 3 coupons are added and the second loop adds none.
                            for (int i = 0; i < availableCouponsCount; i++) {
                                if (status != CouponListConst.COUPON_ENABLED) {
                                    break;
                                }
                                JSONObject couponJSON = availableCouponsJSON
                                        .getJSONObject(i);
                                // Each element is turned back into a string and read by Gson's
                                // ECoupon adapter, whose fromJson can throw the IOException caught
                                // below.
                                ECoupon coupon = new Gson()
                                        .getAdapter(ECoupon.class).fromJson(
                                                couponJSON.toString());
                                coupons.add(coupon);
                                wrapperAdapter.notifyDataSetChanged();
                            }
                            for (int i = 0; i < unavailableCouponsCount; i++) {
                                if (status != CouponListConst.COUPON_DISABLED) {
                                    break;
                                }
                                JSONObject couponJSON = unavailableCouponsJSON
                                        .getJSONObject(i);
                                ECoupon coupon = new Gson()
                                        .getAdapter(ECoupon.class).fromJson(
                                                couponJSON.toString());
                                coupons.add(coupon);
                                wrapperAdapter.notifyDataSetChanged();
                            }

                            // Any status other than enabled or disabled adds nothing, so such a
                            // list always ends in the empty view.
                            if (coupons.size() == 0) {
                                showEmptyView();
                            }

                        } catch (JSONException ex) {
                            // JSON parse errors and Gson read errors both show server_error_1 with
                            // code E_10008.
                            ex.printStackTrace();
                            showError(R.string.server_error_1, Errors.E_10008);
                        } catch (IOException e) {
                            e.printStackTrace();
                            showError(R.string.server_error_1, Errors.E_10008);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Every other exception, including the two server exceptions thrown
                            // above, is reported only as a toast of its message.
                            showToast(ex.getMessage());
                        }
                    }
                });
    }

    /**
     * Coupons in the disabled list cannot be chosen. An enabled coupon is stored in the session's
     * order info with IsNotUserCoupon set to "0", and the activity finishes with RESULT_OK, so the
     * caller reads the choice from the session.
     */
    @Override
    public void onCouponClick(ECoupon coupon) {
        if (status == CouponListConst.COUPON_DISABLED) {
            return;
        }
        Session.getInstance().getOrderInfo().setCoupon(coupon);
        Session.getInstance().getOrderInfo().setIsNotUserCoupon("0");
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onCouponGoodsClick(ECoupon coupon) {
        // A coupon without a commodity id has no product page to open, so the tap is ignored.
        if (TextUtils.isEmpty(coupon.getCommodityId())) {
            return;
        }
        EPlusTracker.track(EPlusTracker.couponExposureEvent(coupon.getCouponId(),
                coupon.getCouponCode()));

        // Before navigating, the current tracking context gets the page name under key 0 and the
        // coupon code under key 7.
        BaseEplusUtils.getInstance()
                .current()
                .put(0, "page.settle.couponlist")
                .put(7, coupon.getCouponCode());
        UIGoodDetailsFour.startDetails(activity, coupon.getCommodityId());
    }

}
