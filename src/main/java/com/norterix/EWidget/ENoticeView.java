/*
 * Fills a ViewFlipper with one single-line TextView per banner item, fading between them every
 * three seconds, and hands the item behind a clicked line to the listener.
 */
package com.norterix.EWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norterix.entity.model.EHomeBannerItem;

import java.util.List;

/**
 * 滚动快报：每条一行，每三秒翻到下一条，点击当前条目通知监听者。
 */
public class ENoticeView extends ViewFlipper {
    /**
     * Applied only when lines are created, so setNoticeColor must come before setNotices to affect
     * them.
     */
    private int noticeColor = 0xFF333333;
    private OnNoticeClickListener onNoticeClickListener;

    public ENoticeView(Context context) {
        this(context, null);
    }

    public ENoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
    }

    public void setNoticeColor(int color) {
        this.noticeColor = color;
    }

    public void setNotices(List<EHomeBannerItem> notices, boolean autoStart) {
        // Stopping and removing first makes each call replace the previous notices.
        stopFlipping();
        removeAllViews();
        for (final EHomeBannerItem notice : notices) {
            TextView text = new TextView(getContext());
            text.setText(notice.getBannerName());
            text.setTextColor(noticeColor);
            text.setSingleLine(true);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onNoticeClickListener != null) {
                        // Each line's listener captures its own item, so a click reports the item
                        // of the line that was shown.
                        onNoticeClickListener.onNoticeClick(notice);
                    }
                }
            });
            addView(text);
        }
        // A single notice, or an empty list, never flips; with autoStart false the caller has to
        // start flipping.
        if (autoStart && notices.size() > 1) {
            startFlipping();
        }
    }

    public void setOnNoticeClickListener(OnNoticeClickListener listener) {
        this.onNoticeClickListener = listener;
    }

    public interface OnNoticeClickListener {
        void onNoticeClick(EHomeBannerItem item);
    }
}
