package com.norterix.Ebox.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition of a ViewPager. DEPTH: the page moving left slides away as usual; the page
 * coming from the right fades in and grows from 3/4 size while it stays in place.
 */
public class ViewPageTransformer implements ViewPager.PageTransformer {

    public enum TransformType {
        DEPTH
    }

    private static final float MIN_SCALE = 0.75f;

    private TransformType type;

    public ViewPageTransformer(TransformType type) {
        this.type = type;
    }

    @Override
    public void transformPage(View page, float position) {
        if (type != TransformType.DEPTH) {
            return;
        }
        if (position <= 0 || position >= 1) {
            // Off screen, on screen, or leaving to the left: the page as it is.
            page.setAlpha(position <= -1 || position >= 1 ? 0 : 1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            page.setAlpha(1 - position);
            // Cancels the pager's own sliding, so the page stays under the one leaving.
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
