/*
 * Lists the pay ways of the order's pay group at index 2 in a bottom sheet page and marks the way
 * matching the order's first payment. The list is refilled from the shared Session order info each
 * time the page becomes visible. Selecting a row only forwards an event to the
 * DeliveryPaymentCallback set by the host, while the adapter keeps track of which row is selected.
 */
package com.norterix.bottomsheet.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norterix.bottomsheet.adapter.PaymentWayAdapter;
import com.norterix.entity.Session;
import com.norterix.entity.model.EPayWay;
import com.norterix.honor.R;
import com.norterix.honor.decoration.ColorDividerDecoration;
import com.norterix.utils.Logger;

import java.util.ArrayList;

public class BottomDeliveryPaymentFragment extends BottomBaseFragment implements PaymentWayAdapter.PaymentWayListener {


    private RecyclerView recyclerView;
    private PaymentWayAdapter paymentWayAdapter;
    private DeliveryPaymentCallback callback;

    public static BottomDeliveryPaymentFragment newInstance() {
        BottomDeliveryPaymentFragment fragment = new BottomDeliveryPaymentFragment();
        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("bottom", "BottomDeliveryPaymentFragment---onResume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bottom_delivery_payment, container, false);
        initViews(view);
        Logger.debug("bottom", "BottomDeliveryPaymentFragment---onCreateView");
        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The reload runs only when the page becomes visible, so the list shows the Session
            // state at that moment. It relies on initViews having already created
            // paymentWayAdapter.
            refreshPayWays();
        }
    }

    private void refreshPayWays() {

        // The index is set before the data. findSelectedPaymentIndex also flags the matching way
        // inside the session list, and that same list is then passed to setData. For example, a
        // first payment id matching ways[2] gives position 2.
        paymentWayAdapter.setSelectedPosition(findSelectedPaymentIndex(
                Session.getInstance().getOrderInfo().getPayments().get(0).getPaymentId(), Session.getInstance().getOrderInfo().getPayGroups().get(2).getPayWays()));
        paymentWayAdapter.setData(Session.getInstance().getOrderInfo().getPayGroups().get(2).getPayWays());

    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.delivery_reclclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ColorDividerDecoration.Builder(getActivity())
                .setHeight(R.dimen.default_divider_height)
                .setLeftPadding(R.dimen.default_divider_left_padding)
                .setColorResource(R.color.v4_cart_vip_stroke)
                .build());
        paymentWayAdapter = new PaymentWayAdapter(getActivity());
        // The fragment itself receives row selections through onPaymentWaySelected.
        paymentWayAdapter.setListener(this);
        recyclerView.setAdapter(paymentWayAdapter);
    }

    @Override
    public void onPaymentWaySelected(int position) {

        // The position is not passed on, so the callback must read the choice from elsewhere.
        if (callback != null) {
            callback.onPaymentChanged2();
        }
    }

    public void setCallback(DeliveryPaymentCallback callback) {
        this.callback = callback;
    }

    public interface DeliveryPaymentCallback {

        void onPaymentChanged2();
    }



    /**
     * Returns the index of the first way whose id equals curSelectedPayment and marks that way
     * selected. A null or empty id, or no match, returns -1 and leaves the list untouched.
     */
    private int findSelectedPaymentIndex(String curSelectedPayment, ArrayList<EPayWay> payWays) {
        if (!TextUtils.isEmpty(curSelectedPayment)) {
            for (int i = 0; i < payWays.size(); i++) {
                if (curSelectedPayment.equals(payWays.get(i).getPaymentId())) {
                    payWays.get(i).setSelected(true);
                    return i;
                }
            }
        }
        return -1;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
