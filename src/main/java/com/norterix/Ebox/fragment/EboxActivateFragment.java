package com.norterix.Ebox.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterix.Ebox.entity.EBoxAdInfo;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragment;

import java.util.ArrayList;

/**
 * The page of a box not yet activated: which box it is, that it is activated on the box itself,
 * and the box ads.
 */
public class EboxActivateFragment extends BaseFragment {
    private String deviceId;
    private ArrayList<EBoxAdInfo> adInfos;

    public static EboxActivateFragment newInstance(String deviceId, ArrayList<EBoxAdInfo> adInfos, int index) {
        EboxActivateFragment fragment = new EboxActivateFragment();
        fragment.deviceId = deviceId;
        fragment.adInfos = adInfos;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ebox_home_default, container, false);
        ((TextView) rootView.findViewById(R.id.ebox_page_text)).setText(getString(R.string.ebox_inactive, deviceId));
        EboxHomeDefaultFragment.showAds(rootView, adInfos);
        return rootView;
    }
}
