/*
 * Lists the coupons that apply to the current session cart, loaded in one request with no paging.
 * createView wires a SelectableCouponAdapter with pull-refresh and load-more disabled. loadData
 * posts a body built from the session's token, city, district and cart, then appends each returned
 * coupon to the shared list. Choosing a coupon marks it user-selected, stores it as the cart's
 * recommended coupon in the session and closes the activity.
 */
package com.norterix.honor.fragment.couponlist;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.google.gson.Gson;
import com.norterix.EPlus.BaseEplusUtils;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.Errors;
import com.norterix.entity.Session;
import com.norterix.entity.model.ECoupon;
import com.norterix.honor.R;
import com.norterix.honor.adapter.CouponWrapperAdapter;
import com.norterix.honor.adapter.SelectableCouponAdapter;
import com.norterix.honor.decoration.DividerDecoration;
import com.norterix.honor.exceptions.ServerDataErrorException;
import com.norterix.honor.exceptions.ServerInternalErrorException;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.listener.OnCouponSelectListener;
import com.norterix.utils.RequestParamsBuilder;
import com.norterix.utils.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponlistCartFragment extends CouponBaseFragment implements OnCouponSelectListener {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fragment_couponlist, null, true);

        recyclerView = findView(R.id.coupons);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        couponAdapter = new SelectableCouponAdapter(getActivity().getApplicationContext(), coupons, screenWidth, status);
        couponAdapter.setFragment(this);
        couponAdapter.setListener(this);

        wrapperAdapter = new CouponWrapperAdapter(couponAdapter);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.addItemDecoration(new DividerDecoration(context, R.drawable.emptydivider_recyclerview_12px));

        // Load-more is off, so the list holds only what a single request returns. The listener is
        // still registered.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setOnLoadMoreListener(this);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {

                // pageIndex is reset for consistency with the base class, but the request below
                // does not send it.
                isRefreshing = true;
                pageIndex = 1;
                // Coupons are appended on each load, so the list must be cleared first, or a
                // reload would list them twice.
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

        // The head carries the session token and location. The body is the session cart as it is
        // when loadData runs, so the coupons match that cart.
        RequestParamsBuilder builder = new RequestParamsBuilder();
        builder.getHead().setApiCode("norterix.mapi.coupon.cart.get");
        builder.getHead().setToken(Session.getInstance().getToken());
        builder.getHead().setCityId(Session.getInstance().getCityId());
        builder.getHead().setDistrictId(Session.getInstance().getDistrictId());
        String params2 = builder.build(Session.getInstance().getCart());
        // Unlike the paged account list, the dialog is shown on every load, including pull
        // refresh.
        LoadingDialog2.show(getActivity());
        ApiClient.postBody("norterix.mapi.coupon.cart.get", params2, new ApiCallback() {

            @Override
            public void onError(Exception e, int customMsgId) {
                // Both callbacks end the pull-refresh indicator and the dialog before anything
                // else.
                completeRefresh();
                LoadingDialog2.dismiss();
                showError(R.string.server_error_2, Errors.E_10001);
            }

            @Override
            public void onSuccess(Object obj, ApiResponse.Head response) {
                completeRefresh();
                String result = (String) obj;
                LoadingDialog2.dismiss();
                try {
                    if (!"1".equals(response.getCode())) {
                        throw new ServerInternalErrorException(getContext());
                    }
                    if (obj == null) {
                        throw new ServerDataErrorException(getContext());
                    } else {

                        JSONObject object = new JSONObject(result);
                        JSONArray couponArray = object.getJSONArray("Coupons");
                        if (couponArray != null && couponArray.length() > 0) {
                            for (int i = 0; i < couponArray.length(); i++) {
                                JSONObject object1 = couponArray.getJSONObject(i);
                                ECoupon coupon = new Gson().fromJson(object1.toString(), ECoupon.class);
                                coupons.add(coupon);
                            }
                        }

                        wrapperAdapter.notifyDataSetChanged();

                        // This tests the count just received; getJSONArray throws for a missing
                        // key, which is handled below.
                        if (null != couponArray && couponArray.length() == 0) {
                            showEmptyView();
                        }

                    }
                } catch (JSONException e2) {
                    // A missing or malformed "Coupons" is logged and its message shown, like other
                    // failures.
                    try {
                        throw new ServerDataErrorException(getContext());
                    } catch (ServerDataErrorException e) {
                        e.printStackTrace();
                        showToast(e.getMessage());
                    }
                } catch (Exception e1) {
                    // Reached for a response code other than "1" or a null body.
                    e1.printStackTrace();
                    showToast(e1.getMessage());
                }
            }
        });

    }

    @Override
    public void onCouponClick(ECoupon coupon) {
        EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.coupon.click").setYgm_action_type("1").setYgm_action_tag("1").setYgm_action_referrer(coupon.getCouponId()).setYgm_action_referrer_tag(coupon.getCouponCode()));
        // This changes the coupon object held in the shared list as well.
        coupon.setIsUserSelectd("1");
        // The choice is passed on only through the session cart, since the activity finishes with
        // no result set.
        Session.getInstance().getCart().setRecommendCoupon(coupon);
        getActivity().finish();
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
