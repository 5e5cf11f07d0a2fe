/*
 * Walks the user down the area tree one level per request. Each pick is appended to chosen and
 * either loads that area's children or, on the third pick, returns the picks. A parent whose
 * children come back empty also ends the walk early, so a result can hold fewer than three levels.
 * Back removes the last pick and reloads the level above it.
 */
package com.norterix.honor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.entity.model.CitiesEntity;
import com.norterix.entity.model.CityEntity;
import com.norterix.entity.model.LocationRequestEntity;
import com.norterix.honor.base.BaseUI;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 所在地区选择：依次选择省、市、区，返回地区名 SELECTED_LOCATION_NAMES 与地区ID SELECTED_LOCATION
 */
public class UILocationSelector extends BaseUI implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ArrayAdapter<String> adapter;
	private List<CityEntity> areas = new ArrayList<>();
	/**
	 * Holds the path of picked areas from the province down; each click adds one, and the third
	 * pick finishes the page.
	 */
	private ArrayList<CityEntity> chosen = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_titmain)).setText(R.string.location_selector_title);
		findViewById(R.id.imgview_back).setOnClickListener(this);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.location_selector_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadAreas(null);
	}

	/**
	 * 取下一级地区，parent 为空时取省份
	 */
	private void loadAreas(final CityEntity parent) {
		LocationRequestEntity request = new LocationRequestEntity();
		if (parent != null) {
			request.setPId(parent.getId());
			request.setGrade(parent.getGrade());
		}
		ApiClient.postObject("norterix.mapi.app.area.list.get", request, new ApiCallback<CitiesEntity>() {
			@Override
			public void onSuccess(CitiesEntity entity, ApiResponse.Head head) {
				// An empty or missing list for the provinces leaves the list as it was; only under
				// a parent does it end the walk.
				if (entity != null && entity.getCitys() != null && entity.getCitys().size() > 0) {
					areas = entity.getCitys();
					adapter.clear();
					for (CityEntity area : areas) {
						adapter.add(area.getName());
					}
				} else if (parent != null) {
					finishWithChosen();
				}
			}

			@Override
			public void onError(Exception e, int code) {
				adapter.clear();
				showShortText(getString(R.string.server_error_2));
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		chosen.add(areas.get(position));
		if (chosen.size() == 3) {
			finishWithChosen();
		} else {
			loadAreas(areas.get(position));
		}
	}

	private void finishWithChosen() {
		String names = "";
		String[] ids = new String[] { "", "", "" };
		// Names are joined with single spaces and ids fill in order, so two picks A and B give "A
		// B" and ids {idA, idB, ""}.
		for (int i = 0; i < chosen.size(); i++) {
			names += (i == 0 ? "" : " ") + chosen.get(i).getName();
			ids[i] = chosen.get(i).getId();
		}
		Intent data = new Intent();
		data.putExtra("SELECTED_LOCATION_NAMES", names);
		data.putExtra("SELECTED_LOCATION", ids);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (chosen.isEmpty()) {
			super.onBackPressed();
		} else {
			// Drops the last pick and reloads the level it was chosen from, which is the provinces
			// when no picks remain.
			chosen.remove(chosen.size() - 1);
			loadAreas(chosen.isEmpty() ? null : chosen.get(chosen.size() - 1));
		}
	}

	@Override
	public void onClick(View v) {
		// The back icon takes the same one-level step as the system back key.
		onBackPressed();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.location_selector;
	}
}
