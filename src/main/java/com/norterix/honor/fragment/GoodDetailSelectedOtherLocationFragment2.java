/*
 * An address picker built on an AddressSelector with three tabs that walks from province to city
 * to district. Clicking an item makes it the parent in requestEntity and reloads the list. The
 * third click resolves the city and district, treating a municipality differently, then saves them
 * to the "Setting" preferences, the Session and the location history before notifying the
 * listener. Selecting tab 0 resets the request, and selecting tab 1 queries the stored province
 * again.
 */
package com.norterix.honor.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norterix.addressselector.AddressItem;
import com.norterix.addressselector.AddressSelector;
import com.norterix.addressselector.OnItemClickListener;
import com.norterix.entity.Session;
import com.norterix.entity.model.CitiesEntity;
import com.norterix.entity.model.CityEntity;
import com.norterix.entity.model.LocationEntity;
import com.norterix.entity.model.LocationHistoryEntity;
import com.norterix.entity.model.LocationRequestEntity;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragment;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;

public class GoodDetailSelectedOtherLocationFragment2 extends BaseFragment {


    private AddressSelector addressSelector;
    /**
     * The body of every list request. Its grade and pId are set to the last clicked item, or reset
     * when the first tab is selected.
     */
    private LocationRequestEntity requestEntity;

    private CityEntity selectedProvince;
    private CityEntity selectedCity;
    /**
     * These fields are filled only on the third click and are then persisted.
     */
    private String cityId;
    private String cityName;
    private String districtId;
    private String districtName;
    private String cityCode;
    private OnCitySelectedListener listener;

    public GoodDetailSelectedOtherLocationFragment2() {
        requestEntity=new LocationRequestEntity();
    }

    /**
     * Attaches the listener before the fragment is shown.
     */
    public static GoodDetailSelectedOtherLocationFragment2 newInstance(OnCitySelectedListener listener) {
        GoodDetailSelectedOtherLocationFragment2 fragment = new GoodDetailSelectedOtherLocationFragment2();
        fragment.setListener(listener);
        return fragment;
    }

    @Override public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_good_detail_selected_other_location, null);
        addressSelector = (AddressSelector)rootView.findViewById(R.id.fragment_good_detail_selected_other_location_address_selector);
        return rootView;
    }

    @Override public void initData() {
        // Three tabs, matching the click positions 0 to 2 handled below.
        addressSelector.setTabAmount(3);
        addressSelector.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AddressSelector selector, AddressItem tab, int position) {
                // The cast relies on showCities supplying CityEntity items.
                CityEntity item=(CityEntity)tab;
                // Set before the switch, so clicks at positions 0 and 1 load the clicked item's
                // children. At position 2 the values are set but nothing is loaded.
                requestEntity.setGrade(item.getGrade());
                requestEntity.setPId(item.getId());
                switch (position){
                    case 0:selectedProvince=item;
                        loadAreaList();
                        break;
                    case 1:selectedCity=item;
                        loadAreaList();
                        break;
                    case 2:
                        // For a municipality ("1"), the province acts as the city and the second
                        // pick as the district, and the code comes from the province. Otherwise
                        // the second pick is the city and the third is the district, and the code
                        // comes from the third pick. For example, with municipality province P and
                        // second pick C, cityId is P's id and districtId is C's id, and the third
                        // item's id is not stored.
                        if(TextUtils.equals("1",selectedProvince.getIsMunicipality())){
                            cityId=selectedProvince.getId();
                            cityName=selectedProvince.getName();
                            districtId=selectedCity.getId();
                            districtName=selectedCity.getName();
                            cityCode=selectedProvince.getCode();
                        }else{
                            cityId=selectedCity.getId();
                            cityName=selectedCity.getName();
                            districtId=item.getId();
                            districtName=item.getName();
                            cityCode= item.getCode();
                        }
                        Session.getInstance().setSiteChanged(true);
                        Session.getInstance().setSiteChanged(true);
                        // commit writes synchronously. The keys are "city", "Cguid", "distristId"
                        // and "cityCode".
                        SharedPreferences.Editor editor = activity.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
                        editor.putString("city", cityName);
                        editor.putString("Cguid",cityId);
                        editor.putString("distristId",districtId);
                        editor.putString("cityCode",cityCode);
                        editor.commit();
                        Session.getInstance().setCityName(cityName);
                        Session.getInstance().setCityId(cityId);
                        Session.getInstance().setDistrictId(districtId);
                        Session.getInstance().setCityCode(cityCode);

                        // The history entry's name is the city and district names joined by a
                        // single space.
                        LocationEntity entity = new LocationEntity();
                        entity.setCityId(cityId);
                        entity.setDistrictId(districtId);
                        entity.setName(cityName+" "+districtName);
                        // Reads the current history and passes it to storeHistory together with
                        // the new entry.
                        LocationHistoryEntity.storeHistory(activity,entity, LocationHistoryEntity.readHistory(activity));

                        if (listener != null) {
                            listener.onCitySelected(item);
                        }
                        break;
                }
            }
        });

        addressSelector.setOnTabSelectedListener(new AddressSelector.OnTabSelectedListener() {
            @Override
            public void onTabSelected(AddressSelector selector, AddressSelector.Tab tab) {

                // Only tabs 0 and 1 reload here; selecting tab 2 loads nothing.
                switch (tab.getIndex()){
                    case 0:
                        requestEntity=new LocationRequestEntity();
                        loadAreaList();
                        break;
                    case 1:
                        // Depends on selectedProvince having been set by an earlier click at
                        // position 0.
                        requestEntity.setGrade(selectedProvince.getGrade());
                        requestEntity.setPId(selectedProvince.getId());
                        loadAreaList();
                        break;
                }
            }
            @Override
            public void onTabReselected(AddressSelector selector, AddressSelector.Tab tab) {

            }
        });
    }

    @Override public void loadData() {
        // The first load posts the empty request built in the constructor.
        loadAreaList();
    }

    /**
     * A reply code other than "1" leaves the list as it is. The error path hides the loading view
     * and shows the exception message.
     */
    private void loadAreaList() {
        // The loading view is shown before the post and hidden in both callbacks.
        rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        ApiClient.postObject("norterix.mapi.app.area.list.get", requestEntity, new ApiCallback<CitiesEntity>() {
            @Override public void onSuccess(CitiesEntity object, ApiResponse.Head response) {
                rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                if (TextUtils.equals(response.getCode(), "1")) {
                    showCities(object);
                }
            }

            @Override public void onError(Exception e, int code) {
                rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                showToast(e.getMessage());
            }
        });
    }

    private void showCities(CitiesEntity object) {
        addressSelector.setCities(object.getCitys());
    }

    /**
     * newInstance calls this method. Without a listener the third pick is still persisted, but
     * nobody is notified.
     */
    public void setListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the item clicked on the third tab.
     */
    public interface OnCitySelectedListener {
        void onCitySelected(CityEntity city);
    }



}
