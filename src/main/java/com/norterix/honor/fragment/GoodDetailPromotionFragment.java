/*
 * Takes its promotions, commodity id and EPlus source through newInstance and passes all of them
 * to PromotionViewBuilder, which fills the list layout when the view is created. The values live
 * only in fields set by newInstance, and a null promotion list leaves the list empty.
 */
package com.norterix.honor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norterix.entity.model.CommodityPromotionEntity;
import com.norterix.entity.model.EPlus;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragment;
import com.norterix.utils.PromotionViewBuilder;

import java.util.ArrayList;

/**
 * 商品详情的促销弹层：逐条列出商品参加的促销。
 */
public class GoodDetailPromotionFragment extends BaseFragment {

    private ArrayList<CommodityPromotionEntity> promotions;
    private String commodityId;
    private EPlus eplusFrom;

    public static Fragment newInstance(ArrayList<CommodityPromotionEntity> promotions, String commodityId, EPlus eplusFrom) {
        GoodDetailPromotionFragment fragment = new GoodDetailPromotionFragment();
        fragment.promotions = promotions;
        fragment.commodityId = commodityId;
        fragment.eplusFrom = eplusFrom;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_good_detail_promotion, container, false);
        // Each createView fills a freshly inflated layout, so creating the view again does not
        // duplicate rows.
        if (promotions != null) {
            PromotionViewBuilder.addPromotionViews(promotions, activity,
                    (LinearLayout) rootView.findViewById(R.id.fragment_good_detail_promotion_list), commodityId, eplusFrom);
        }
        return rootView;
    }
}
