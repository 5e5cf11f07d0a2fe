/*
 * show reads everything from the anchor, so setAnchor must be called first; each show builds a new
 * TextView and PopupWindow.
 */
package com.norterix.honor.popup.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norterix.honor.R;
import com.norterix.honor.util.ColorUtils;

/**
 * 贴在控件下方的小提示：提醒先选择所在地区，点在别处即关闭。
 */
public class AnchorPopup {
    private View anchor;

    public AnchorPopup setAnchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public void show() {
        TextView tip = new TextView(anchor.getContext());
        tip.setText(R.string.anchor_popup_tip);
        tip.setTextColor(ColorUtils.getColor(anchor.getResources(), R.color.White));
        tip.setBackgroundResource(R.drawable.bg_anchor_popup);
        // These padding values are raw pixels, not dp.
        tip.setPadding(24, 12, 24, 12);
        PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable, together with outside touchability, lets a tap
        // outside close the popup.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        // The popup is placed below the anchor, aligned with its left edge.
        popup.showAsDropDown(anchor);
    }
}
