/*
 * Builds the promotion rows of a goods-detail screen and appends them to the given container in
 * list order. For each promotion it inflates a row layout, fills its labels and picks a style from
 * the promotion type. Type "5" gets a plain row that does not respond to taps. Other types can
 * open a promotion list when marked jumpable, and can list tier rows with up to four gift links
 * each. Two click listeners are created once per call and shared by every row. Each reads the ID
 * stored in the tapped view's tag, opens the target screen and sends a tracking event through the
 * EPlus object passed in.
 */
package com.norterix.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norterix.EPlus.BaseEplusUtils;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.model.CommodityPromotionEntity;
import com.norterix.entity.model.EPlus;
import com.norterix.entity.model.PromotionLevelEntity;
import com.norterix.honor.R;
import com.norterix.honor.activity.PromotionListActivity;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;

import java.util.ArrayList;

/**
 * 商品详情促销信息ViewBuilder
 */
public class PromotionViewBuilder {
    /**
     * Inflates and adds views, so it must run on the UI thread; promotions must be non-null. Rows
     * are inflated with a null parent, so the root layout_* attributes in their XML are not
     * applied.
     */
    public static void addPromotionViews(ArrayList<CommodityPromotionEntity> promotions,
                                         final Activity activity, LinearLayout layoutPromotion, final String referrer, final EPlus plus) {

        // Used only on jumpable rows, whose tag is the promotion ID set just before attaching it.
        // That ID is both the list screen's argument and the tracking tag.
        View.OnClickListener rightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PromotionListActivity.startWithPromotionId(activity, (String) v.getTag());
                EPlusTracker.track(plus
                        .setYgm_action_code("ygm.commodity.detail.promition.right.click")
                        .setYgm_action_tag((String)v.getTag())
                        .setYgm_action_referrer(referrer)
                        .setYgm_action_type("1")
                        .setYgm_action_promotioninfo_id((String)v.getTag()));
            }
        };

        // Attached to gift name views, whose tag is the gift's ID. Before the detail screen
        // starts, it writes the page code and referrer into the current tracking entry, then
        // tracks the click with the same ID as the commodity ID.
        View.OnClickListener giftClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                BaseEplusUtils.getInstance().current().put(0, "ygm.commodity.detail").put(4, referrer);
                UIGoodDetailsFour.startDetails(activity, (String) v.getTag());
                EPlusTracker.track(plus
                        .setYgm_action_code("ygm.commodity.detail.promition.gift.click")
                        .setYgm_action_tag((String)v.getTag())
                        .setYgm_action_referrer(referrer)
                        .setYgm_action_type("1")
                        .setYgm_action_commdity_id((String)v.getTag()));
            }
        };

        for (int i = 0; i < promotions.size(); i++) {
            CommodityPromotionEntity promotion = promotions.get(i);
            LinearLayout layoutItem;
            // TextUtils.equals is null-safe, so a null type falls into the general branch below.
            if (TextUtils.equals(promotion.getPromotionType(), "5")) {
                layoutItem = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_good_detail_promotion_type5, null);
                ((TextView) layoutItem.findViewById(R.id.item_good_detail_promotion_type5_name)).setText(promotion.getPromotionTypeText());
                ((TextView) layoutItem.findViewById(R.id.item_good_detail_promotion_type5_tv)).setText(promotion.getPromotionTitle());
                // Clears any listener and sets no tag, so tapping a type-5 row does nothing.
                layoutItem.setOnClickListener(null);
            } else {
                layoutItem = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_good_detail_promotion, null);
                // Only "1" makes the row tappable; any other value, including null, hides the
                // arrow and attaches no listener.
                if (TextUtils.equals(promotion.getIsJump(), "1")) {
                    layoutItem.setTag(promotion.getPromotionId());
                    layoutItem.setOnClickListener(rightClickListener);
                } else {
                    layoutItem.findViewById(R.id.item_good_detail_promotion_arrow).setVisibility(View.GONE);
                }
                ((TextView) layoutItem.findViewById(R.id.item_good_detail_promotion_type_tv)).setText(promotion.getPromotionTitle());
                ((TextView) layoutItem.findViewById(R.id.item_good_detail_promotion_type_name)).setText(promotion.getPromotionTypeText());
                // Picks the type-label background: "4" and "3" each have their own shape, and
                // every other type uses the red one.
                if (TextUtils.equals(promotion.getPromotionType() , "4")) {
                    ((TextView) layoutItem.findViewById(R.id.item_good_detail_promotion_type_name)).setBackgroundResource(R.drawable.shape_table_01);
                } else if (TextUtils.equals(promotion.getPromotionType() , "3")) {
                    ((TextView) layoutItem.findViewById(R.id.item_good_detail_promotion_type_name)).setBackgroundResource(R.drawable.shape_commodity_gif_1_0_0);
                } else {
                    ((TextView) layoutItem.findViewById(R.id.item_good_detail_promotion_type_name)).setBackgroundResource(R.drawable.shape_control_red);
                }

                ((TextView) layoutItem.findViewById(R.id.item_good_detail_promotion_type_name2)).setText(promotion.getPromotionTypeText());

                LinearLayout layoutPromotionDetail = (LinearLayout) layoutItem.findViewById(R.id.item_good_detail_promotion_layout);
                // With tiers, the second type label is made INVISIBLE, so it keeps its space
                // beside the tier list. Without tiers it is made GONE at the else branch, so it
                // takes no space.
                if (promotion.getPromotionLevels() != null && promotion.getPromotionLevels().size() > 0) {
                    layoutItem.findViewById(R.id.item_good_detail_promotion_type_name2).setVisibility(View.INVISIBLE);
                    for (int j = 0; j < promotion.getPromotionLevels().size(); j++) {
                        PromotionLevelEntity level = promotion.getPromotionLevels().get(j);
                        // Each tier gets its own inflated view, which is added to the row's detail
                        // layout once its gifts are filled.
                        View viewLevel = LayoutInflater.from(activity).inflate(R.layout.item_item_good_detail_promotion, null);
                        ((TextView) viewLevel.findViewById(R.id.item_good_detail_promotion_name)).setText(level.getLevelTitle());
                        // The nested tests reveal up to four fixed gift slots in order. Slots
                        // beyond the gift count keep the visibility their layout gives them, and
                        // gifts past the fourth are not shown. For example, 3 gifts fill slots 1–3
                        // with name, "×amount" and tag, and slot 4 is untouched.
                        if (level.getGifts() != null && level.getGifts().size() > 0) {
                            int giftCounnt = level.getGifts().size();
                            viewLevel.findViewById(R.id.item_good_detail_gift1).setVisibility(View.VISIBLE);
                            ((TextView) viewLevel.findViewById(R.id.item_good_detail_gift_name1)).setText(level.getGifts().get(0).getGiftName());
                            ((TextView) viewLevel.findViewById(R.id.item_good_detail_gift_num1)).setText("×" + level.getGifts().get(0).getAmount());
                            // Only the name view gets the tag and listener, so only the gift's
                            // name is tappable.
                            viewLevel.findViewById(R.id.item_good_detail_gift_name1).setTag(level.getGifts().get(0).getGiftId());
                            viewLevel.findViewById(R.id.item_good_detail_gift_name1).setOnClickListener(giftClickListener);
                            if (giftCounnt > 1) {
                                viewLevel.findViewById(R.id.item_good_detail_gift2).setVisibility(View.VISIBLE);
                                ((TextView) viewLevel.findViewById(R.id.item_good_detail_gift_name2)).setText(level.getGifts().get(1).getGiftName());
                                ((TextView) viewLevel.findViewById(R.id.item_good_detail_gift_num2)).setText("×" + level.getGifts().get(1).getAmount());
                                viewLevel.findViewById(R.id.item_good_detail_gift_name2).setTag(level.getGifts().get(1).getGiftId());
                                viewLevel.findViewById(R.id.item_good_detail_gift_name2).setOnClickListener(giftClickListener);
                                if (giftCounnt > 2) {
                                    viewLevel.findViewById(R.id.item_good_detail_gift3).setVisibility(View.VISIBLE);
                                    ((TextView) viewLevel.findViewById(R.id.item_good_detail_gift_name3)).setText(level.getGifts().get(2).getGiftName());
                                    ((TextView) viewLevel.findViewById(R.id.item_good_detail_gift_num3)).setText("×" + level.getGifts().get(2).getAmount());
                                    viewLevel.findViewById(R.id.item_good_detail_gift_name3).setTag(level.getGifts().get(2).getGiftId());
                                    viewLevel.findViewById(R.id.item_good_detail_gift_name3).setOnClickListener(giftClickListener);
                                    if (giftCounnt > 3) {
                                        viewLevel.findViewById(R.id.item_good_detail_gift4).setVisibility(View.VISIBLE);
                                        ((TextView) viewLevel.findViewById(R.id.item_good_detail_gift_name4)).setText(level.getGifts().get(3).getGiftName());
                                        ((TextView) viewLevel.findViewById(R.id.item_good_detail_gift_num4)).setText("×" + level.getGifts().get(3).getAmount());
                                        viewLevel.findViewById(R.id.item_good_detail_gift_name4).setTag(level.getGifts().get(3).getGiftId());
                                        viewLevel.findViewById(R.id.item_good_detail_gift_name4).setOnClickListener(giftClickListener);
                                    }
                                }
                            }
                        }
                        layoutPromotionDetail.addView(viewLevel);
                    }
                } else {
                    layoutItem.findViewById(R.id.item_good_detail_promotion_type_name2).setVisibility(View.GONE);
                }
            }
            // Rows are added after they are filled, so the container keeps the list order.
            layoutPromotion.addView(layoutItem);
        }
    }
}
