/*
 * A three-step province, city and district picker built on a TabLayout and a RecyclerView.
 * Selecting a tab runs updateTabs, which clears later picks, restyles the tabs and points
 * requestEntity at the parent to query; loadAreaList then posts requestEntity and rebuilds the
 * list. Tapping a row in onCitySelected records the pick for the current tabIndex and selects the
 * next tab, which repeats the cycle. On the third tab the resolved city and district are written
 * to the "Setting" preferences and the Session, and the listener is told. Each tab's text view
 * carries the entity picked on that tab as its tag, and the adapter reads that tag to decide which
 * row to highlight.
 */
package com.norterix.honor.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterix.entity.Session;
import com.norterix.entity.model.CitiesEntity;
import com.norterix.entity.model.CityEntity;
import com.norterix.entity.model.LocationRequestEntity;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragment;
import com.norterix.honor.util.ColorUtils;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.ApiResponse;

@Deprecated
public class GoodDetailSelectedOtherLocationFragment extends BaseFragment {


    private RecyclerView recyclerView;
    /**
     * Serves as the body of every list request and also carries the grade, id and name of the last
     * item tapped, so the next load fetches that item's children. It is replaced by an empty
     * request when the first tab is selected.
     */
    private LocationRequestEntity requestEntity;

    /**
     * Filled by onCitySelected for tabs 0 and 1. updateTabs clears the later picks whenever an
     * earlier tab is selected.
     */
    private CityEntity selectedProvince;
    private CityEntity selectedCity;
    private CityEntity selectedDistrict;
    private OnCitySelectedListener listener;

    private TabLayout.Tab tabProvince;
    private TabLayout.Tab tabCity;
    private TabLayout.Tab tabDistrict;
    /**
     * Position of the active tab, 0 to 2. It decides which pick a row tap fills and which tab tag
     * the adapter reads.
     */
    private int tabIndex;
    private TabLayout tabLayout;
    /**
     * The entity whose row is highlighted. convert compares it with each row by id, and it is
     * refreshed each time a view holder is created.
     */
    private CityEntity tabCityEntity;

    public GoodDetailSelectedOtherLocationFragment() {
        requestEntity=new LocationRequestEntity();
    }

    @Override public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_detail_selected_other_location, null);

        tabLayout = (TabLayout)rootView.findViewById(R.id.fragment_select_other_location_tab_layout);
        // Only the province tab starts with the placeholder text and the highlight color, because
        // it is the active step when the view opens.
        tabProvince = tabLayout.newTab().setCustomView(createTabView("请选择", false));
        ((TextView) tabProvince.getCustomView().findViewById(R.id.item_tab_price_text)).setTextColor(ColorUtils.getColor(activity, R.color.v4_base_green2));
        tabCity = tabLayout.newTab().setCustomView(createTabView("", false));
        tabDistrict = tabLayout.newTab().setCustomView(createTabView("", false));
        // The tab listener is registered after the tabs are added, so the automatic selection of
        // the first tab does not reach onTabSelected. The first list load comes from loadData
        // instead.
        tabLayout.addTab(tabProvince);
        tabLayout.addTab(tabCity);
        tabLayout.addTab(tabDistrict);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            public void onTabSelected(TabLayout.Tab tab) {
                // Every tab change restyles the tabs and resets state through updateTabs, then
                // reloads the list.
                GoodDetailSelectedOtherLocationFragment.this.onTabSelected(tab);
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the active tab again does not reload the list.
            @Override public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        recyclerView = (RecyclerView)rootView.findViewById(R.id.fragment_select_other_location_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        return rootView;
    }

    @Override public void initData() {

    }

    @Override public void loadData() {
        // The first load posts the empty request built in the constructor.
        loadAreaList();
    }

    public void onResume() {
        super.onResume();
    }


    /**
     * Inflates item_tab_price with the given text. tip shows or hides the icon, and every call in
     * this class passes false, so the icon stays hidden.
     */
    private View createTabView(String text, boolean tip) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_tab_price, null);
        TextView tvPrice = (TextView)view.findViewById(R.id.item_tab_price_text);
        tvPrice.setText(text);
        view.findViewById(R.id.item_tab_price_icon).setVisibility(tip ? View.VISIBLE : View.GONE);
        return view;
    }


    /**
     * On a reply code other than "1", or on error, the dialog closes and the list keeps its
     * previous contents.
     */
    private void loadAreaList() {
        // The dialog is shown before the post and dismissed in both callbacks.
        LoadingDialog2.show(activity);
        ApiClient.postObject("norterix.mapi.app.area.list.get", requestEntity, new ApiCallback<CitiesEntity>() {
            @Override public void onSuccess(CitiesEntity object, ApiResponse.Head response) {
                LoadingDialog2.dismiss();
                if (TextUtils.equals(response.getCode(), "1")) {
                    showCities(object);
                }
            }

            @Override public void onError(Exception e, int code) {
                LoadingDialog2.dismiss();
            }
        });
    }

    private void showCities(CitiesEntity object) {
        // Each load replaces the whole adapter rather than updating its data.
        recyclerView.setAdapter(new com.zhy.base.adapter.recyclerview.CommonAdapter<CityEntity>(activity, R.layout.item_detail_location, object.getCitys()) {
            @Override public void convert(com.zhy.base.adapter.ViewHolder holder, CityEntity model) {
                //选中的
                if(tabCityEntity!=null&&TextUtils.equals(model.getId(),tabCityEntity.getId())){
                    // A row whose id equals tabCityEntity's id gets a visible marker and green
                    // text. Every other row gets an invisible marker and gray text, which also
                    // resets recycled holders.
                    holder.getView(R.id.item_detail_location_img).setVisibility(View.VISIBLE);
                    holder.setTextColor(R.id.item_detail_location_tv, ColorUtils.getColor(activity, R.color.v4_base_green2));
                }else{
                    holder.getView(R.id.item_detail_location_img).setVisibility(View.INVISIBLE);
                    holder.setTextColor(R.id.item_detail_location_tv, ColorUtils.getColor(activity, R.color.v4_cart_gray_333333));
                }
                holder.setText(R.id.item_detail_location_tv, model.getName());
                // Each row is tagged with its entity, so the click handler can read the entity
                // back from the view.
                holder.setTag(R.id.item_detail_location_tv, model);
                holder.setOnClickListener(R.id.item_detail_location_tv, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        onCitySelected((CityEntity)v.getTag());
                    }
                });
            }

            @Override public com.zhy.base.adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                // Runs when a holder is created, before convert binds it. For tab 0 or tab 1 it
                // reads the entity that updateTabs stored as the tab's tag, which is null when
                // nothing has been picked yet. On tab 2 no tag is read.
                tabCityEntity=new CityEntity();
                if (tabIndex == 0) {
                    View view=tabProvince.getCustomView();
                    tabCityEntity=(CityEntity)view.findViewById(R.id.item_tab_price_text).getTag();
                }else if(tabIndex == 1){
                    View view=tabCity.getCustomView();
                    tabCityEntity=(CityEntity)view.findViewById(R.id.item_tab_price_text).getTag();
                }
                return super.onCreateViewHolder(parent,position);
            }
        });
    }

    /**
     * Copies the tapped item into requestEntity, then selects the next tab. That tab's
     * onTabSelected runs updateTabs and loadAreaList. For example, tapping a province on tab 0
     * stores it in selectedProvince, selects tab 1, and updateTabs sets pId to that province's id,
     * so the city list loads.
     */
    private void onCitySelected(CityEntity model) {
        requestEntity.setGrade(model.getGrade());
        requestEntity.setPId(model.getId());
        requestEntity.setName(model.getName());
        if (tabIndex == 0) {
            selectedProvince = model;
            tabCity.select();
        } else if (tabIndex == 1) {
            selectedCity = model;
            tabDistrict.select();
        } else if (tabIndex == 2) {
            // If a district is tapped before a province or city has been picked, the picker
            // returns to the first tab that is still missing and stores nothing.
            if (selectedProvince == null || selectedCity == null) {
                (selectedProvince == null ? tabProvince : tabCity).select();
                return;
            }

            selectedDistrict=model;
            Session.getInstance().setSiteChanged(true);
            Session.getInstance().setSiteChanged(true);

            String cityId;
            String cityName;
            String distristId;
            // selectedProvince and selectedCity are set by now. For a municipality
            // ("1") the province stands in as the city and the second-level pick as the district,
            // so the third pick's id is not stored.
            if(TextUtils.equals("1",selectedProvince.getIsMunicipality())){

                cityId=selectedProvince.getId();
                cityName=selectedProvince.getName();
                distristId=selectedCity.getId();
            }else{
                cityId=selectedCity.getId();
                cityName=selectedCity.getName();
                distristId=selectedDistrict.getId();
            }

            // commit writes synchronously, so the keys "city", "Cguid" and "distristId" hold the
            // new values before the Session and the listener are updated. Readers must use these
            // exact spellings.
            SharedPreferences.Editor editor = activity.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
            editor.putString("city", cityName);
            editor.putString("Cguid",cityId);
            editor.putString("distristId",distristId);
            editor.commit();
            Session.getInstance().setCityName(cityName);
            Session.getInstance().setCityId(cityId);
            Session.getInstance().setDistrictId(distristId);

            // The listener receives the third-level item that was tapped, even for a municipality,
            // where the stored district id comes from selectedCity instead.
            if (listener != null) {
                listener.onCitySelected(model);
            }
        }
    }

    private void onTabSelected(TabLayout.Tab tabChose) {
        // Positions 0, 1 and 2 map to the province, city and district tabs.
        this.tabIndex = tabChose.getPosition();
        updateTabs();
        loadAreaList();
    }

    /**
     * Turns all three tab labels gray, then highlights and relabels the active one. It also clears
     * the picks below the active tab and sets requestEntity to that tab's parent before the reload
     * that follows.
     */
    private void updateTabs() {
        ((TextView) tabProvince.getCustomView().findViewById(R.id.item_tab_price_text)).setTextColor(ColorUtils.getColor(activity, R.color.v4_cart_gray_808080));
        ((TextView) tabCity.getCustomView().findViewById(R.id.item_tab_price_text)).setTextColor(ColorUtils.getColor(activity, R.color.v4_cart_gray_808080));
        ((TextView) tabDistrict.getCustomView().findViewById(R.id.item_tab_price_text)).setTextColor(ColorUtils.getColor(activity, R.color.v4_cart_gray_808080));

        if (tabIndex == 0) {
            ((TextView) tabProvince.getCustomView().findViewById(R.id.item_tab_price_text)).setText(selectedProvince != null ? selectedProvince.getName() : "请选择");
            // The adapter's onCreateViewHolder reads this tag to highlight the current province.
            tabProvince.getCustomView().findViewById(R.id.item_tab_price_text).setTag(selectedProvince);

            ((TextView) tabCity.getCustomView().findViewById(R.id.item_tab_price_text)).setText("");
            ((TextView) tabDistrict.getCustomView().findViewById(R.id.item_tab_price_text)).setText("");
            ((TextView) tabProvince.getCustomView().findViewById(R.id.item_tab_price_text)).setTextColor(ColorUtils.getColor(activity, R.color.v4_base_green2));

            selectedCity=null;
            selectedDistrict=null;
            // A fresh request has no parent, so the province list loads exactly as it did on the
            // first load.
            requestEntity = new LocationRequestEntity();
        } else if (tabIndex == 1) {

            // Going back to the city tab drops the district but keeps selectedCity, so the city
            // can be shown and highlighted.
            selectedDistrict=null;

            ((TextView) tabProvince.getCustomView().findViewById(R.id.item_tab_price_text)).setText(selectedProvince != null ? selectedProvince.getName() : "");
            tabProvince.getCustomView().findViewById(R.id.item_tab_price_text).setTag(selectedProvince);

            ((TextView) tabCity.getCustomView().findViewById(R.id.item_tab_price_text)).setText(selectedCity != null ? selectedCity.getName() : "请选择");
            tabCity.getCustomView().findViewById(R.id.item_tab_price_text).setTag(selectedCity);

            ((TextView) tabDistrict.getCustomView().findViewById(R.id.item_tab_price_text)).setText("");
            ((TextView) tabCity.getCustomView().findViewById(R.id.item_tab_price_text)).setTextColor(ColorUtils.getColor(activity, R.color.v4_base_green2));

            // With no province picked, requestEntity is left unchanged.
            if(selectedProvince!=null){
                requestEntity.setGrade(selectedProvince.getGrade());
                requestEntity.setPId(selectedProvince.getId());
                requestEntity.setName(selectedProvince.getName());
            }
        } else if (tabIndex == 2) {

            // The city label comes from requestEntity's name, which onCitySelected set to the
            // tapped city just before selecting this tab.
            selectedDistrict=null;

            ((TextView) tabCity.getCustomView().findViewById(R.id.item_tab_price_text)).setText(requestEntity != null ? requestEntity.getName() : "");
            ((TextView) tabDistrict.getCustomView().findViewById(R.id.item_tab_price_text)).setText("请选择");
            ((TextView) tabDistrict.getCustomView().findViewById(R.id.item_tab_price_text)).setTextColor(ColorUtils.getColor(activity, R.color.v4_base_green2));

            // Pointing the request at the selected city makes the next load return its districts.
            if(selectedCity!=null){
                requestEntity.setGrade(selectedCity.getGrade());
                requestEntity.setPId(selectedCity.getId());
                requestEntity.setName(selectedCity.getName());
            }
        }
    }

    /**
     * Called once per completed pick with the third-level item.
     */
    public interface OnCitySelectedListener {
        void onCitySelected(CityEntity city);
    }
}
