/*
 * Lists online pay ways in a bottom sheet page and marks the one already chosen for the order,
 * reading everything from the shared Session order info each time the page becomes visible. When
 * the order allows several payments, the list holds every combo-capable way from all pay groups,
 * the adapter runs in mode 1, and the match is made against the payments without the first
 * PAYMENT_IDS entry. Otherwise the page shows pay group index 1 in mode 0. Row selections are
 * forwarded to OnlinePaymentCallback as a bare event.
 */
package com.norterix.bottomsheet.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norterix.bottomsheet.adapter.PaymentWayAdapter2;
import com.norterix.entity.Session;
import com.norterix.entity.constant.PaymentConstants;
import com.norterix.entity.model.EPayGroup;
import com.norterix.entity.model.EPayWay;
import com.norterix.entity.model.EPayment;
import com.norterix.honor.R;
import com.norterix.honor.decoration.ColorDividerDecoration;
import com.norterix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class BottomOnlinePaymentFragment extends BottomBaseFragment implements PaymentWayAdapter2.OnPaymentWaySelectedListener {


    private RecyclerView recyclerView;
    private PaymentWayAdapter2 adapter;
    private OnlinePaymentCallback callback;

    public static BottomOnlinePaymentFragment newInstance() {
        BottomOnlinePaymentFragment fragment = new BottomOnlinePaymentFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bottom_online_payment, container, false);
        Logger.debug("bottom", "BottomOnlinePaymentFragment---onCreateView");

        initViews(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Refreshing each time the page is shown picks up Session changes made by other pages.
            // It relies on initViews having already created adapter.
            refreshPayWays();
        }
    }

    private void refreshPayWays() {

        // An IsMultiPayment of "1" selects the combined list; any other value, including null,
        // uses pay group 1 alone.
        if ("1".equals(Session.getInstance().getOrderInfo().getIsMultiPayment())) {
            // The collected ways go into a fresh list, but the ways themselves are the session
            // objects, so marking one selected changes the session data.
            ArrayList<EPayWay> data = new ArrayList<EPayWay>();
            data.addAll(collectComboWays(Session.getInstance().getOrderInfo().getPayGroups()));
            // On both branches the index is set before the mode and the data.
            adapter.setSelectedIndex(findSelectedIndex(filterPayments(Session.getInstance().getOrderInfo().getPayments()), data));
            adapter.setMode(1);
            adapter.setData(data);

        } else {
            adapter.setSelectedIndex(findSelectedIndex(Session.getInstance().getOrderInfo().getPayments(), Session.getInstance().getOrderInfo().getPayGroups().get(1).getPayWays()));
            adapter.setMode(0);
            adapter.setData(Session.getInstance().getOrderInfo().getPayGroups().get(1).getPayWays());
        }
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.payWays_reclclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ColorDividerDecoration.Builder(getActivity())
                .setHeight(R.dimen.default_divider_height)
                .setLeftPadding(R.dimen.default_divider_left_padding)
                .setColorResource(R.color.v4_cart_vip_stroke)
                .build());
        adapter = new PaymentWayAdapter2(getActivity());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

    }


    /**
     * Payments are checked in order, and the first one with a matching way wins; that way is
     * flagged and its index in payWays returned. For example, payments [A, B] and ways [B, A]
     * return 1, because A is checked first. Null input or no match returns -1.
     */
    private int findSelectedIndex(List<EPayment> payments, ArrayList<EPayWay> payWays) {
        if (payments == null || payWays == null) {
            return -1;
        }
        for (int i = 0; i < payments.size(); i++) {
            for (int j = 0; j < payWays.size(); j++) {
                if (payments.get(i).getPaymentId().equals(payWays.get(j).getPaymentId())) {
                    payWays.get(j).setSelected(true);
                    return j;
                }
            }
        }
        return -1;
    }

    // Drops every payment whose id matches the first entry of PAYMENT_IDS
    private ArrayList<EPayment> filterPayments(List<EPayment> payments) {
        // A new list is returned, so the session payments stay unchanged, and the id comparison
        // ignores case.
        ArrayList<EPayment> filterList = new ArrayList<>();
        for (int i = 0; i < payments.size(); i++) {
            if (!PaymentConstants.PAYMENT_IDS[0].equalsIgnoreCase(payments.get(i).getPaymentId())) {
                filterList.add(payments.get(i));
            }
        }
        return filterList;
    }

    private ArrayList<EPayWay> collectComboWays(ArrayList<EPayGroup> configPayGroups) {
        ArrayList<EPayWay> comboWays = new ArrayList<>();
        for (EPayGroup group : configPayGroups) {
            // Groups without ways are skipped. The result keeps the group order, then each way's
            // order within its group.
            if (group.getPayWays() != null)
                for (EPayWay way : group.getPayWays()) {
                    // Only ways whose IsCanCombo is exactly "1" are kept.
                    if ("1".equals(way.getIsCanCombo())) {
                        comboWays.add(way);
                    }
                }
        }
        return comboWays;
    }


    @Override
    public void onPaymentWaySelected(int position) {
        // The position is not forwarded, so the listener must read the choice from elsewhere.
        if (callback != null) {
            callback.onPaymentChanged();
        }
    }

    public void setCallback(OnlinePaymentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public interface OnlinePaymentCallback {

        void onPaymentChanged();
    }

}
