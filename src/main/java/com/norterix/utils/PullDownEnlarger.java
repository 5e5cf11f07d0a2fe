/*
 * Enlarges a header view while the user drags down on another view that is scrolled to its top.
 * The touch listener records the header's first measured size, grows its width and height by 30
 * percent of the finger's travel, and shifts its content left by half that amount. On release or
 * cancel, restoreSize animates back to the recorded size over 200 ms. The listener and restoreSize
 * share the pull flag, the start position and the last pull distance.
 */
package com.norterix.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class PullDownEnlarger {

    private View zoomView;
    private View touchView;
    private boolean isPulling;
    private int pullDistance;
    private float widthScale = 1.0f;
    private float heightScale = 1.0f;
    private float touchStartY = 0;
    private int originalWidth = 0;
    private int originalHeight = 0;

    public PullDownEnlarger(View touchView, View zoomView) {
        this.zoomView = zoomView;
        this.touchView = touchView;
        setupTouchListener();
    }

    private void setupTouchListener() {
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every event, but only the first call that sees a non-zero width and
                // height records the size, so that call must happen while the header is at rest.
                captureOriginalSize();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // A pull only starts while the touch view is at scroll position 0. The
                        // first qualifying MOVE sets the start point, so pd is 0 on that event.
                        if (!isPulling) {
                            if (touchView.getScrollY() != 0) {
                                return false;
                            }
                            touchStartY = event.getY();
                        }
                        // Example: a finger 100 px below the start gives pd 30; with both scales
                        // at 1.0 the header grows 30 px each way and scrolls 15 px to keep the
                        // extra width centred.
                        int pd = (int) ((event.getY() - touchStartY) * 0.3);
                        if (pd >= 0) {
                            isPulling = true;
                            ViewGroup.LayoutParams layoutParams = zoomView.getLayoutParams();


                            layoutParams.height = (int) (originalHeight + pd * heightScale);
                            layoutParams.width = (int) (originalWidth + pd * widthScale);
                            zoomView.setLayoutParams(layoutParams);
                            // pd / 2 is integer division, so odd distances round down.
                            zoomView.scrollTo((int) (pd / 2 * widthScale), 0);

                            // Kept so that restoreSize can ease the horizontal offset back from
                            // this distance.
                            pullDistance = pd;
                            return true;
                        }
                        // A negative pd, meaning an upward drag, falls through to return false so
                        // that the touch view handles the move itself.
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // ACTION_DOWN is not handled; the start point is taken on the first MOVE
                        // instead.
                        isPulling = false;
                        restoreSize();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

    }

    /**
     * 捕获原始大小
     */
    private void captureOriginalSize() {
        if ((originalWidth == 0 || originalHeight == 0)) {
            originalWidth = zoomView.getWidth();
            originalHeight = zoomView.getHeight();
            Log.d("Jdoe PullDownEnlarge", "width:" + originalWidth + "  height:" + originalHeight);
        }
    }

    /**
     * Interpolates from the current layout size to the recorded one. Example: start height 330,
     * target 300 and animated value 0.5 give 315. The scroll offset is eased from pullDistance / 2
     * down to 0.
     */
    public void restoreSize() {
        final ViewGroup.LayoutParams layoutParams = zoomView.getLayoutParams();
        // Sizes are read when the animation is set up, so they reflect the last move before
        // release.
        final float startWidth = this.zoomView.getLayoutParams().width;
        final float startHeight = this.zoomView.getLayoutParams().height;
        final float targetWidth = originalWidth;
        final float targetHeight = originalHeight;
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0, 1).setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                layoutParams.width = (int) (startWidth - (startWidth - targetWidth) * value);
                layoutParams.height = (int) (startHeight - (startHeight - targetHeight) * value);
                zoomView.setLayoutParams(layoutParams);
                zoomView.scrollTo((int) ((int) ((1 - value) * pullDistance / 2) * widthScale), 0);
            }
        });
        valueAnimator.start();
    }
}
