/*
 * Supplies each slide of a ConvenientBanner carousel: createView builds one SimpleDraweeView that
 * stretches its image to fill its bounds and shows a centred placeholder, and UpdateUI loads the
 * slide's string into that view as an image URI.
 */
package com.norterix.honor.gooddetailsfour;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.honor.R;
import com.norterix.honor.util.ColorUtils;

/**
 * 轮播图的图片 holder
 */

public class BannerImageHolder implements Holder<String> {

    /**
     * Set by createView and reused by UpdateUI, so createView must run on this holder before any
     * UpdateUI call.
     */
    private SimpleDraweeView imageView;

    @Override
    public View createView(Context context) {
        imageView = new SimpleDraweeView(context);
        GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        hierarchy.setPlaceholderImage(ColorUtils.getDrawable(context.getResources(), R.mipmap.place_holder), ScalingUtils.ScaleType.CENTER);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        Uri uri = Uri.parse(data);
        imageView.setImageURI(uri);
    }
}
