/*
 * Makes the last page of the box home from its ad list. Its static showAds is shared with the page
 * of a box not yet activated, which inflates the same layout.
 */
package com.norterix.Ebox.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.Ebox.entity.EBoxAdInfo;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragment;
import com.norterix.utils.ImageLoader2;
import com.norterix.utils.SuperLinkNavigator;

import java.util.ArrayList;

/**
 * The last page of the box home, after the user's boxes: a hint and the box ads, each opening its
 * link.
 */
public class EboxHomeDefaultFragment extends BaseFragment {
    /**
     * Set by newInstance directly on the instance, not through an arguments bundle.
     */
    private ArrayList<EBoxAdInfo> adInfos;

    public static EboxHomeDefaultFragment newInstance(ArrayList<EBoxAdInfo> adInfos) {
        EboxHomeDefaultFragment fragment = new EboxHomeDefaultFragment();
        fragment.adInfos = adInfos;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated anew on each call, so ads added to an earlier view are not
        // carried over.
        rootView = inflater.inflate(R.layout.fragment_ebox_home_default, container, false);
        ((TextView) rootView.findViewById(R.id.ebox_page_text)).setText(R.string.ebox_default_hint);
        showAds(rootView, adInfos);
        return rootView;
    }

    /**
     * One picture per ad under the page's text; a tap opens the ad's link.
     */
    static void showAds(View page, ArrayList<EBoxAdInfo> adInfos) {
        LinearLayout layout = (LinearLayout) page.findViewById(R.id.ebox_ads_layout);
        // A null list is allowed and adds no pictures; the check sits in the loop condition.
        for (int i = 0; adInfos != null && i < adInfos.size(); i++) {
            final EBoxAdInfo ad = adInfos.get(i);
            SimpleDraweeView image = new SimpleDraweeView(page.getContext());
            image.setContentDescription(ad.getBannerName());
            ImageLoader2.load(Uri.parse(ad.getPictureUrl()), image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad itself is handed over, so the navigator decides from its banner data
                    // where to go.
                    SuperLinkNavigator.startActivityByBanner(v.getContext(), ad);
                }
            });
            // Each picture spans the full width at the fixed ad height and is appended after the
            // views already in the layout, so the ads appear in list order.
            layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    page.getResources().getDimensionPixelSize(R.dimen.ebox_ad_height)));
        }
    }
}
