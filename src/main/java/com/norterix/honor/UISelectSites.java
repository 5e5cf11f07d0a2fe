/*
 * Walks the area tree one request at a time. loadAreas asks the area list call for the children of
 * a parent, or for the provinces when the parent is null, and onAreaClick records the tapped area
 * in chosen and goes one level down. level is the level being requested and shownLevel is the
 * level on screen; a failed request puts level back to shownLevel so that the two agree again. At
 * level 2, a tap or an empty district list ends in saveSite, which writes the choice to
 * preferences and Session and returns it to the caller.
 */
package com.norterix.honor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.entity.Session;
import com.norterix.entity.model.CitiesEntity;
import com.norterix.entity.model.CityEntity;
import com.norterix.entity.model.LocationRequestEntity;
import com.norterix.honor.base.BaseUI;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.LoadingDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择配送城市：province, then city, then district, from the server's area list. The chosen city
 * and district are saved in the "Setting" preferences and in Session, and the screen returns
 * RESULT_OK with the city's name in "city".
 */
public class UISelectSites extends BaseUI implements View.OnClickListener {
    private TextView currentText;
    private ListView listView;
    // The areas shown now, and the province and city chosen so far (level 0, 1, 2).
    private List<CityEntity> areas = new ArrayList<CityEntity>();
    /**
     * chosen[0] is the province and chosen[1] the city; a district is never stored here but passed
     * straight to saveSite.
     */
    private CityEntity[] chosen = new CityEntity[2];
    /**
     * Raised in onAreaClick before its request and lowered in onBackPressed, so it runs ahead of
     * shownLevel while a request is in flight.
     */
    private int level = 0;
    // The level of the list on screen now.
    private int shownLevel = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_sites;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txt_titmain)).setText(R.string.select_sites_title);
        findViewById(R.id.imgview_back).setOnClickListener(this);
        currentText = (TextView) findViewById(R.id.select_sites_current);
        String city = getIntent().getStringExtra("city");
        // A missing city extra shows the label with an empty name.
        currentText.setText(getString(R.string.select_sites_current, city == null ? "" : city.trim()));
        listView = (ListView) findViewById(R.id.select_sites_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // areas is replaced in the same callback that sets the new adapter, so position
                // indexes the list now on screen.
                onAreaClick(areas.get(position));
            }
        });
        loadAreas(null);
    }

    /**
     * The areas below parent (null: the provinces).
     */
    private void loadAreas(final CityEntity parent) {
        LocationRequestEntity request = new LocationRequestEntity();
        // An empty pid and grade ask for the top level, the provinces.
        request.setPId(parent == null ? "" : parent.getId());
        request.setGrade(parent == null ? "" : parent.getGrade());
        LoadingDialog2.show(mActivity);
        ApiClient.postObject("norterix.mapi.app.area.list.get", request, new ApiCallback<CitiesEntity>() {
            @Override
            public void onSuccess(CitiesEntity entity, ApiResponse.Head head) {
                LoadingDialog2.dismiss();
                // A code other than "1", a null entity or a null list keeps the old list; level is
                // put back so the next tap acts on what is shown.
                if (!"1".equals(head.getCode()) || entity == null || entity.getCitys() == null) {
                    level = shownLevel;
                    showShortText(head.getMessage());
                    return;
                }
                // A city without districts is chosen as it is.
                if (level == 2 && entity.getCitys().size() == 0) {
                    saveSite(chosen[1], null);
                    return;
                }
                areas = entity.getCitys();
                List<String> names = new ArrayList<String>();
                for (CityEntity area : areas) {
                    names.add(area.getName());
                }
                listView.setAdapter(new ArrayAdapter<String>(mActivity, R.layout.item_select_sites, names));
                // shownLevel catches up with level only after the new list is on screen.
                shownLevel = level;
            }

            @Override
            public void onError(Exception e, int code) {
                LoadingDialog2.dismiss();
                level = shownLevel;
                showServerErrorText(R.string.server_error_2, ApiClient.errorOf(code));
            }
        });
    }

    private void onAreaClick(CityEntity area) {
        // Trace: a tap on a province at level 0 sets chosen[0], makes level 1 and requests its
        // cities; a tap on a city sets chosen[1], makes level 2 and requests districts; a tap on a
        // district then saves.
        if (level == 2) {
            saveSite(chosen[1], area);
            return;
        }
        chosen[level] = area;
        level++;
        loadAreas(area);
    }

    private void saveSite(CityEntity city, CityEntity district) {
        String districtId = district == null ? "" : district.getId();
        SharedPreferences.Editor editor = getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
        editor.putString("city", city.getName());
        editor.putString("cityCode", city.getCode());
        editor.putString("Cguid", city.getId());
        editor.putString("distristId", districtId);
        // commit writes synchronously, so the preferences are stored before the result is set and
        // the screen finishes.
        editor.commit();
        Session.getInstance().setCityName(city.getName());
        Session.getInstance().setCityCode(city.getCode());
        Session.getInstance().setCityId(city.getId());
        Session.getInstance().setDistrictId(districtId);
        Session.getInstance().setSiteChanged(true);
        Intent data = new Intent();
        data.putExtra("city", city.getName());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Back goes up one level; from the provinces it leaves without a choice.
     */
    @Override
    public void onBackPressed() {
        if (level == 0) {
            super.onBackPressed();
            return;
        }
        level--;
        // Example: back at level 2 makes level 1 and reloads the cities of chosen[0]; back at
        // level 1 makes level 0 and reloads the provinces.
        loadAreas(level == 0 ? null : chosen[level - 1]);
    }

    @Override
    public void onClick(View v) {
        // The back image acts like the back key, going up one level instead of always leaving.
        onBackPressed();
    }
}
