/*
 * Holds the title-bar settings for one page of the guide panel: plain or rich title text, title
 * color and size, bar background, left and right button visibility and divider color. Every setter
 * returns this, so a page can be configured in one chained expression. GuidePopupWindow reads
 * these getters each time its pager selects the page. The static buildStyledText helper assembles
 * a two-line styled title that can be passed to setRichText.
 */
package com.norterix.bottomsheet;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.norterix.honor.R;

/**
 * popupguide滑动体页面的标题栏配置，setter可链式调用
 *
 */
public class GuidePage {
    private SpannableStringBuilder richText;//富文本
    private String text;//文本
    private boolean visible = true;//标题栏可见
    private int textColor = Color.argb(0xff, 56, 92, 154);//标题文字颜色
    /**
     * -1 means no size was chosen; GuidePopupWindow.updatePage then leaves the TextView's current
     * size untouched.
     */
    private int textSize = -1;//标题文字大小
    private int backgroundColor = Color.argb(0xff, 0xff, 0xff, 0xff);//标题栏背景
    private boolean leftVisible = true;//左侧按钮是否可见
    private boolean rightVisible = true;//右侧按钮是否可见
    private int leftButtonColor = Color.BLACK;//左侧按钮颜色
    private int rightButtonColor = Color.BLACK;//右侧按钮颜色

    private int subtitleSize = -1;//富文本副标题大小
    private int subtitleColor = -1;//富文本副标题颜色
    private int dividerColor = R.color.line_DDDDDD;//分割线颜色


    /**
     * 设置标题的富文本
     *
     * @param richText
     */
    public GuidePage setRichText(SpannableStringBuilder richText) {
        this.richText = richText;
        return this;
    }

    public SpannableStringBuilder getRichText() {
        return this.richText;
    }

    /**
     * 设置左右按钮是否可见
     *
     * @param right true可见，false不可见
     * @param left  true可见，false不可见
     * @return
     */
    public GuidePage setButtonsVisible(boolean right, boolean left) {
        // The parameter order is right first, left second, so setButtonsVisible(false, true) hides
        // the right button and shows the left one.
        this.leftVisible = left;
        this.rightVisible = right;
        return this;
    }

    public GuidePage setDividerColor(int dividerColor) {
        // Passing -1 keeps the current divider color instead of overwriting it.
        if (dividerColor != -1) {
            this.dividerColor = dividerColor;
        }
        return this;
    }

    /**
     * 设置标题
     *
     * @param text
     */
    public GuidePage setText(String text) {
        this.text = text;
        return this;
    }
    /**
     * 设置富文本样式
     * @param text 主标题
     * @param fraText 副标题
     * @param bColor 主标题颜色
     * @param fColor 副标题颜色
     * @param bSize 主标题字体大小
     * @param fSize 副标题字体大小
     * @return
     */
    public static SpannableStringBuilder buildStyledText(String text, String fraText, String bColor,
                                                         String fColor, int bSize, int fSize) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The main title gets a trailing newline so the subtitle starts on its own line, and its
        // spans cover only text.length() characters, leaving the newline unstyled. For text "Pay"
        // and fraText "Choose one", the result is "Pay\nChoose one", with bColor and bSize on
        // indices 0 to 2 and fColor and fSize on the last ten characters.
        SpannableString msp = new SpannableString(text + "\n");//主标题
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse, and
        // AbsoluteSizeSpan reads bSize and fSize as pixels.
        msp.setSpan(new ForegroundColorSpan(Color.parseColor(bColor)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(bSize), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.append(msp);
        SpannableString fsp = new SpannableString(fraText);//副标题
        fsp.setSpan(new ForegroundColorSpan(Color.parseColor(fColor)), 0, fraText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        fsp.setSpan(new AbsoluteSizeSpan(fSize), 0, fraText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.append(fsp);
        return ssb;
    }
    public boolean isVisible() {
        return visible;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isLeftVisible() {
        return leftVisible;
    }

    public boolean isRightVisible() {
        return rightVisible;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public String getText() {
        return text;
    }

}
