/*
 * Shows the user's saved shipping addresses in a bottom sheet list and lets them pick, edit, add
 * or delete one, reporting changes to a host listener. onCreateView first builds the list and its
 * add-address footer in initViews, then loadAddressList fetches the addresses and marks the one
 * whose id came in the "consignee" argument. Deletions go through deleteAddress and update the
 * adapter in place. Edits and additions open UISettlementAddressNewEdit with request code 311 and
 * come back through onActivityResult. Successful changes set addressChanged, and a chosen or
 * edited address sets the session order's reload flag to "1" before addressChangeListener is
 * notified.
 */
package com.norterix.bottomsheet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.bottomsheet.adapter.SettlementAddressAdapter;
import com.norterix.bottomsheet.controller.AddressChangeListener;
import com.norterix.entity.EAddressMod;
import com.norterix.entity.Session;
import com.norterix.honor.R;
import com.norterix.honor.UISettlementAddressNewEdit;
import com.norterix.honor.decoration.ColorDividerDecoration;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.AddressParser;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.Logger;
import com.norterix.utils.LoadingDialog2;

import java.util.ArrayList;

import org.json.JSONException;

public class BottomConsigneeFragment extends BottomBaseFragment {

    private LRecyclerView recyclerView = null;
    private SettlementAddressAdapter addressAdapter = null;
    /**
     * Id of the address to preselect, read from the arguments in initViews and compared against
     * each loaded address.
     */
    private String consigneeId = "";
    private LRecyclerViewAdapter lRecyclerAdapter = null;
    /**
     * Set to true after a successful delete, or after an add or edit returns RESULT_OK; a failed
     * delete resets it to false. The host reads it through isAddressChanged.
     */
    private boolean addressChanged = false;
    private TextView noAddressText;

    /**
     * Stores the preselected address id under the "consignee" key that initViews reads back.
     */
    public static BottomConsigneeFragment newInstance(String consigneeId) {

        BottomConsigneeFragment fragment = new BottomConsigneeFragment();
        Bundle args = new Bundle();
        args.putString("consignee", consigneeId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_consignee, container, false);
        // initViews must run first, because the callbacks of loadAddressList use recyclerView,
        // noAddressText and addressAdapter.
        initViews(view);
        loadAddressList();
        return view;
    }


    private void loadAddressList() {
        // Both callbacks dismiss the loading dialog, on error and on success.
        LoadingDialog2.show(getActivity());
        ApiResponse api = new ApiResponse();
        api.getHead().setApiCode("norterix.mapi.user.address.list.get");
        api.getHead().setToken(Session.getInstance().getToken());
        ApiClient.postRaw("norterix.mapi.user.address.list.get", api.toJsonString(), new ApiCallback() {
            @Override
            public void onError(Exception ex, int id) {
                // On a failed request the list is hidden and the empty-state text is shown and
                // enabled, so tapping it calls loadAddressList again.
                LoadingDialog2.dismiss();
                recyclerView.setVisibility(View.GONE);
                noAddressText.setVisibility(View.VISIBLE);
                noAddressText.setEnabled(true);
            }

            @Override
            public void onSuccess(Object obj, ApiResponse.Head json) {
                try {
                    LoadingDialog2.dismiss();
                    ArrayList<EAddressMod> adsList = AddressParser.parseAddressList(new ApiResponse((String) obj));
                    // A null or empty parse result takes the same empty-state path as a network
                    // error.
                    if (adsList == null || adsList.size() <= 0) {
                        recyclerView.setVisibility(View.GONE);
                        noAddressText.setVisibility(View.VISIBLE);
                        noAddressText.setEnabled(true);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noAddressText.setVisibility(View.GONE);
                        addressAdapter.setData(adsList);
                        // The selection index comes from findSelectedIndex, which also flags the
                        // matching item; -1 means no address matched consigneeId.
                        addressAdapter.setSelectedPosition(findSelectedIndex(adsList));
                    }
                } catch (JSONException e) {
                    // A parse failure only prints the stack trace; the dialog is already dismissed
                    // and the views keep their previous state.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Linear scan that stops at the first address whose id equals consigneeId, marks it selected
     * and returns its index. For example, consigneeId "B" with ids [A, B, C] marks B and returns
     * 1, and no match returns -1.
     */
    private int findSelectedIndex(ArrayList<EAddressMod> addressMods) {
        int selectedIndex = -1;
        for (int i = 0; i < addressMods.size(); i++) {
            if (consigneeId.equals(addressMods.get(i).getConsigneeId())) {
                addressMods.get(i).setSelected(true);
                selectedIndex = i;
                break;
            }
        }
        return selectedIndex;
    }

    /**
     * Sends a delete request for the address at position. When clearInfo is true, a successful
     * delete also clears the session's consignee info.
     */
    private void deleteAddress(final int position, final boolean clearInfo) {
        LoadingDialog2.show(getActivity());
        ArrayMap<String, String> map = new ArrayMap<>();
        // The address is read before the request is sent, and the callback reuses position to
        // remove the same row.
        EAddressMod address = addressAdapter.getData().get(position);
        // Action "3" asks the address service to delete this consignee
        map.put("Action", "3");
        map.put("ConsigneeId", address.getConsigneeId());
        map.put("Consignee", address.getConsignee());
        map.put("ConsigneeTel", "");
        map.put("ConsigneeMobile", address.getConsigneeMobile());
        map.put("ConsigneeType", "1");
        map.put("AddressDetails", "1");
        map.put("IsDefault", "");
        map.put("ProvinceId", "1");
        map.put("AreaId", "1");
        map.put("DistrictId", "");
        map.put("IsOuterLoop", "");
        ApiClient.postMap("norterix.mapi.user.address.add", map, new ApiCallback() {

            @Override
            public void onError(Exception ex, int id) {
                LoadingDialog2.dismiss();
                Logger.debug("ebox", ex.getMessage());
                // A failed request leaves the list untouched and resets addressChanged.
                showMessage("删除地址异常:");
                addressChanged = false;
            }

            @Override
            public void onSuccess(Object obj, ApiResponse.Head json) {
                LoadingDialog2.dismiss();
                // Only a head code of "1" counts as success; any other code shows the server
                // message and leaves the list as it is.
                if ("1".equals(json.getCode())) {
                    addressAdapter.getData().remove(position);
                    // Rows after the removed one must be rebound because their positions shifted.
                    // For example, with 5 items and position 1 deleted, the size becomes 4 and
                    // rows 1 to 3 are refreshed; deleting the last row skips the range update.
                    addressAdapter.notifyItemRemoved(position);
                    if (position != addressAdapter.getData().size()) {
                        addressAdapter.notifyItemRangeChanged(position, addressAdapter.getData().size() - position);
                    }
                    addressChanged = true;
                    if (clearInfo) {
                        // Clearing the consignee and setting the reload flag to "1" in the shared
                        // Session lets later order code see that the chosen address is gone.
                        Session.getInstance().getOrderInfo().setConsigneeInfo(null);
                        Session.getInstance().getOrderInfo().setIsReloadAddress("1");
                    }
                } else {
                    showMessage("删除地址异常：" + json.getMessage());
                    addressChanged = false;
                }
            }

        });
    }


    private void initViews(View view) {
        // The arguments must contain "consignee"; newInstance always puts it.
        consigneeId = getArguments().getString("consignee");
        recyclerView = (LRecyclerView) view.findViewById(R.id.recyclerview);
        addressAdapter = new SettlementAddressAdapter(getActivity());
        addressAdapter.setListener(new SettlementAddressAdapter.AddressSelectionListener() {
            @Override
            public void onSelectionChanged(int position, boolean selected) {

                // The adapter's selection-changed event triggers a deletion here, and its selected
                // flag is passed on as clearInfo.
                deleteAddress(position, selected);
                EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.consigneeaddress.delete"));
            }

            @Override
            public void onEditClick(int position) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), UISettlementAddressNewEdit.class);
                intent.putExtra("address", addressAdapter.getData().get(position));
                intent.putExtra("IsNewAddress", false);
                intent.putExtra("IsAddressManager", false);
                // Request code 311 is shared by edit and add, and onActivityResult handles both
                // the same way.
                startActivityForResult(intent, 311);
                EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.consigneeaddress.edit"));
            }

            @Override
            public void onItemChosen(int position) {

                // Without a listener nothing happens, not even the session flag. The flag is set
                // before notifying, so the listener already sees it.
                if (addressChangeListener != null) {
                    Session.getInstance().getOrderInfo().setIsReloadAddress("1");
                    addressChangeListener.onAddressChanged();
                }
            }
        });
        // The address adapter is wrapped so that a footer row can be added. Pull-to-refresh and
        // load-more are off because the list only reloads through loadAddressList.
        lRecyclerAdapter = new LRecyclerViewAdapter(addressAdapter);
        recyclerView.setAdapter(lRecyclerAdapter);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);

        // The activity content view is passed only as the parent for layout params; attachToRoot
        // false keeps the footer detached until addFooterView adds it.
        View layout = LayoutInflater.from(context).inflate(R.layout.item_bottom_add_consignee, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        lRecyclerAdapter.addFooterView(layout);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ColorDividerDecoration.Builder(getActivity())
                .setHeight(R.dimen.default_divider_height)
                .setLeftPadding(R.dimen.default_divider_left_padding)
                .setColorResource(R.color.v4_cart_vip_stroke)
                .build());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        noAddressText = (TextView) view.findViewById(R.id.noaddress_text);
        noAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry path: tapping the empty-state text reloads the list.
                loadAddressList();
            }
        });

        View footerView = layout.findViewById(R.id.add_consignee_btn);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding is blocked at 20 or more addresses, counted from the adapter's current
                // data.
                if (addressAdapter.getData().size() >= 20) {
                    showMessage("您的收货地址已达上限，请先清理再添加");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UISettlementAddressNewEdit.class);
                    intent.putExtra("IsNewAddress", true);
                    intent.putExtra("IsAddressManager", false);
                    startActivityForResult(intent, 311);

                    EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.consigneeaddress.add"));
                }
            }
        });


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Asks ApiClient to cancel any list request still pending, keyed by the api code that
        // loadAddressList posts under.
        ApiClient.cancel("norterix.mapi.user.address.list.get");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK, is ignored.
        if (requestCode == 311 && resultCode == Activity.RESULT_OK) {
            addressChanged = true;
            if (addressChangeListener != null) {
                Session.getInstance().getOrderInfo().setIsReloadAddress("1");
                addressChangeListener.onAddressChanged();
            }
        }
    }

    private AddressChangeListener addressChangeListener;

    public void setAddressChangeListener(AddressChangeListener addressChangeListener) {
        this.addressChangeListener = addressChangeListener;
    }

    /**
     * Lets the host read whether a delete, add or edit succeeded during this fragment's life.
     */
    public boolean isAddressChanged() {
        return addressChanged;
    }


}
