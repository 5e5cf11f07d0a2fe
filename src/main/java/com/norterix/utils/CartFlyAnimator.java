/*
 * Lays a 40 dp copy of the picture over the activity's decor view, centred on the start view. It
 * then moves the copy to the target's centre while halving its size over 500 ms. At the end the
 * copy is removed and the listener is called if one has been set by then. Because start returns
 * this, the listener can be chained after start.
 */
package com.norterix.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 加入购物车动画：商品图从起点视图飞到购物车按钮，落下后通知监听者（刷新角标）。
 */
public class CartFlyAnimator {

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    private AnimationEndListener listener;

    /**
     * Flies the picture over the window from the centre of from to the centre of to.
     */
    public CartFlyAnimator start(Activity activity, String imgUrl, View from, View to) {
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final SimpleDraweeView image = new SimpleDraweeView(activity);
        image.setImageURI(imgUrl);
        // The copy is square, and its side is converted to pixels for the current screen density.
        int size = DisplayUtils.getInstance(activity).dp2px(40);
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        from.getLocationInWindow(fromLocation);
        to.getLocationInWindow(toLocation);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        // The copy's top-left corner is offset so that its centre lies on the start view's centre
        // in window coordinates.
        params.leftMargin = fromLocation[0] + (from.getWidth() - size) / 2;
        params.topMargin = fromLocation[1] + (from.getHeight() - size) / 2;
        decorView.addView(image, params);
        // The shift is the target's centre minus the copy's centre. With the copy at left 100 px,
        // a size of 80 px, and the target at x 300 with a width of 60, translationX is 300 + 30 −
        // 100 − 40 = 190.
        image.animate()
                .translationX(toLocation[0] + to.getWidth() / 2 - params.leftMargin - size / 2)
                .translationY(toLocation[1] + to.getHeight() / 2 - params.topMargin - size / 2)
                .scaleX(0.5f).scaleY(0.5f)
                .setDuration(500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The temporary view is taken off the window before the listener runs, so
                        // nothing is left over after the animation.
                        decorView.removeView(image);
                        if (listener != null) {
                            listener.onAnimationEnd();
                        }
                    }
                });
        return this;
    }

    public CartFlyAnimator setOnAnimationEndListener(AnimationEndListener listener) {
        this.listener = listener;
        return this;
    }
}
