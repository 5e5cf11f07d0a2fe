/*
 * Fetches the user's delivery areas with one ApiClient.post call in loadData and shows each one as
 * a city-and-district row. The fetched list is kept, so a row's position maps back to its area,
 * and the choice, or a request for the full picker, goes to the listener given to newInstance.
 * Both click handlers call that listener directly, so the fragment has to be built through
 * newInstance.
 */
package com.norterix.honor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norterix.entity.model.DeliveryAreaEntity;
import com.norterix.entity.model.DeliveryAreasEntity;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragment;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情配送区域：列出用户收货地址所在的区域，另有“其他地区”进入省市区选择。
 */
public class GoodDetailDeliveryLocationFragment extends BaseFragment {

    public interface DeliveryLocationListener {
        void onDeliveryAreaChosen(DeliveryAreaEntity areaEntity);

        void showOtherLocationPicker();
    }

    private DeliveryLocationListener listener;
    private ListView areaList;
    /**
     * Starts empty and is replaced, not filled, by showAreas; list view positions index into it.
     */
    private List<DeliveryAreaEntity> areas = new ArrayList<DeliveryAreaEntity>();

    public static Fragment newInstance(DeliveryLocationListener listener) {
        GoodDetailDeliveryLocationFragment fragment = new GoodDetailDeliveryLocationFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in rootView, where initListeners later finds the other-area button.
        rootView = inflater.inflate(R.layout.fragment_good_detail_delivery_location, container, false);
        areaList = (ListView) rootView.findViewById(R.id.fragment_good_detail_delivery_location_list);
        return rootView;
    }

    @Override
    public void initListeners() {
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes areas directly, because the adapter's rows were built from the
                // same list in the same order.
                listener.onDeliveryAreaChosen(areas.get(position));
            }
        });
        rootView.findViewById(R.id.fragment_good_detail_delivery_location_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showOtherLocationPicker();
            }
        });
    }

    @Override
    public void loadData() {
        ApiClient.post("norterix.mapi.user.deliveryArea.list.get", new ApiCallback<DeliveryAreasEntity>() {
            @Override
            public void onSuccess(DeliveryAreasEntity entity, ApiResponse.Head head) {
                // A null entity or list leaves the current rows as they are and shows no message.
                if (entity != null && entity.getDeliveryAreas() != null) {
                    showAreas(entity.getDeliveryAreas());
                }
            }

            @Override
            public void onError(Exception e, int code) {
                // Every failure shows the same connection-error text, whatever the code.
                showToast(getString(R.string.server_error_2));
            }
        });
    }

    private void showAreas(List<DeliveryAreaEntity> deliveryAreas) {
        // The list and the adapter are swapped together, so row positions stay aligned with areas.
        areas = deliveryAreas;
        ArrayList<String> names = new ArrayList<String>();
        for (DeliveryAreaEntity area : areas) {
            // For example, city Shenzhen and district Nanshan give "Shenzhen Nanshan".
            names.add(area.getCityName() + " " + area.getDistrictName());
        }
        areaList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
    }
}
