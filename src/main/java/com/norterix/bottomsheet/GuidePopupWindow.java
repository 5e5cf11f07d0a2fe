/*
 * Shows the guide panel as a full-size PopupWindow whose content holds a background cover, a title
 * bar, a divider and a pager that slide up from the bottom. setContentView must run before show or
 * hideWithAnimation, because it caches the pager and title widgets that later calls use.
 * setTranslateDistance sets how far the slide animations travel. When the pager selects a page,
 * onPageSelected reports that view to the listener, restyles the title bar from that page's
 * GuidePage, and drops the last entry of pages and pageViews if the selection lies before it. Taps
 * on the title-bar images go to the listener with the current page index, and a tap on the cover
 * closes the panel.
 */
package com.norterix.bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norterix.bottomsheet.base.GuidePagerAdapter;
import com.norterix.bottomsheet.base.PopupGuideViewPager;
import com.norterix.honor.R;

import java.util.ArrayList;

/**
 * 底部弹出的导购面板（PopupWindow实现）
 */
public class GuidePopupWindow extends PopupWindow implements View.OnClickListener,
        PopupGuideViewPager.OnPageChangeListener, GuideHost {
    PopupGuideViewPager viewPager;
    /**
     * Set on entering hideWithAnimation and cleared in show. It stops repeated hide calls, such as
     * several taps on the cover, from restarting the slide-out while the first one is still
     * running.
     */
    boolean dismissing = false; //是否已经处于消失隐藏动画中
    //页面列表
    private ArrayList<GuidePage> pages = new ArrayList<>();
    /**
     * Kept parallel to pages: index i of each list describes the same pager page, and goBack and
     * onPageSelected remove the last entry from both.
     */
    private ArrayList<View> pageViews = new ArrayList<>();

    GuidePagerAdapter pagerAdapter = null;
    GuideListener listener;
    Context context = null;
    //弹窗依附的view
    View parentView = null;

    private View contentView;
    private View titleView; //标题栏
    private TextView titleText; //标题栏文字
    private TextView rightButtonText; //标题栏右侧按钮文字
    private ImageView rightButtonImage; //右侧img
    private ImageView leftButtonImage; //左侧img
    private View dividerView; //分割线
    //页面滑出的高度
    private int translateDistance;
    /**
     * Stays -1 until the pager first reports a selection. It is the page index passed to the left
     * and right button callbacks.
     */
    private int currentPage = -1;

    /**
     * 构建底部弹窗
     *
     * @param context
     * @param width
     * @param height  最外面的背景蒙层高度
     */
    public GuidePopupWindow(Context context, int width, int height) {
        super(context);
        this.setWidth(width);
        this.setHeight(height);
        this.context = context;
        //获取裸view作为parentview，如果不是Activity构建的，外部重新设置parentview
        if (context instanceof Activity) {
            // Child 0 of the decor view is the window's root content, and show anchors the popup
            // to it. For a non-Activity context, parentView stays null until setParentView is
            // called, and show skips showAtLocation while it is null.
            parentView = ((ViewGroup) ((Activity) context).getWindow()
                    .getDecorView()).getChildAt(0);
        }
    }

    @Override
    public void hideWithAnimation() {
        if (this.isShowing() && !dismissing) {
            dismissing = true;
            // The cover is hidden at once rather than faded, while the title, divider and pager
            // each slide down by translateDistance over 300 ms.
            contentView.findViewById(R.id.guide_bgcover).setAlpha(0);
            contentView.findViewById(R.id.guide_title).startAnimation(
                    createSlideOutAnimation(translateDistance));
            contentView.findViewById(R.id.guide_hualidefengexian).startAnimation(
                    createSlideOutAnimation(translateDistance));
            // Only the pager's animation carries the listener, so dismiss runs once, when the
            // pager's slide-out ends. The title and divider animations have the same duration and
            // finish together with it.
            TranslateAnimation slideOut = createSlideOutAnimation(translateDistance);
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            contentView.findViewById(R.id.guide_container).startAnimation(slideOut);
        }
    }

    @Override
    public void addPage(Fragment page, GuidePage model) {
    }

    /**
     * 返回上一页，只剩一页时隐藏面板
     */
    @Override
    public void goBack() {
        // With a single page there is nothing to go back to, so the panel closes instead; with an
        // empty list nothing happens.
        if (pageViews != null && pageViews.size() != 0) {
            if (pageViews.size() == 1) {
                hideWithAnimation();
            } else {
                if (pageViews.size() > 1) {
                    // Drops the last entry from both lists, refreshes the adapter and selects the
                    // new last index. For example, three pages become two and item 1 is shown.
                    pages.remove(pageViews.size() - 1);
                    pageViews.remove(pageViews.size() - 1);
                }
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(pages.size() - 1);
            }
        }
    }

    @Override
    public boolean isFragment() {
        return false;
    }

    /**
     * 创建从底部滑入的动画
     *
     * @param y
     * @return
     */
    private static TranslateAnimation createSlideInAnimation(int y) {
        // Moves from y pixels below the final position up to 0 over 400 ms.
        // createSlideOutAnimation mirrors it, moving from 0 down to y over 300 ms.
        TranslateAnimation slideIn = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, y, TranslateAnimation.ABSOLUTE, 0);
        slideIn.setDuration(400);
        slideIn.setInterpolator(new AccelerateDecelerateInterpolator());
        return slideIn;
    }

    /**
     * 创建向底部滑出的动画
     *
     * @param y
     * @return
     */
    private static TranslateAnimation createSlideOutAnimation(int y) {
        TranslateAnimation slideOut = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, y);
        slideOut.setDuration(300);
        slideOut.setInterpolator(new AccelerateDecelerateInterpolator());
        return slideOut;
    }

    @Override
    public void show() {
        // Reset here so a panel that was closed earlier can be hidden again after it is reopened.
        dismissing = false;
        if (parentView != null) this.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
        //蒙层效果
        AlphaAnimation am = new AlphaAnimation(0, 1);
        am.setDuration(500);
        am.setInterpolator(new LinearInterpolator());

        contentView.findViewById(R.id.guide_bgcover).startAnimation(am);
        contentView.findViewById(R.id.guide_title).startAnimation(
                createSlideInAnimation(translateDistance));
        contentView.findViewById(R.id.guide_hualidefengexian).startAnimation(
                createSlideInAnimation(translateDistance));
        contentView.findViewById(R.id.guide_container).startAnimation(
                createSlideInAnimation(translateDistance));
    }

    @Override
    public void setContentView(View view) {
        // contentView is stored before the lookups below because show and hideWithAnimation also
        // find their views through it.
        this.contentView = view; //绑定 contentView 对象
        super.setContentView(view);

        // The view with id guide_container must be a PopupGuideViewPager, or this cast throws
        // ClassCastException.
        viewPager = (PopupGuideViewPager) this.contentView.findViewById(R.id.guide_container);
        viewPager.setOnPageChangeListener(this);

        //遮罩层
        view.findViewById(R.id.guide_bgcover).setOnClickListener(this);

        //标题栏
        titleView = view.findViewById(R.id.guide_title);
        rightButtonText = (TextView) view.findViewById(R.id.right_btntxt);

        //标题栏文字
        titleText = (TextView) view.findViewById(R.id.guide_titletxt);

        //标题栏左侧按钮
        leftButtonImage = (ImageView) view.findViewById(R.id.left_btnimg);
        leftButtonImage.setOnClickListener(this);

        //标题栏右侧按钮
        rightButtonImage = (ImageView) view.findViewById(R.id.right_btnimg);
        rightButtonImage.setOnClickListener(this);

        //分割线
        dividerView = view.findViewById(R.id.guide_hualidefengexian);
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Cover taps close the panel. The two title-bar images forward to the listener with
        // currentPage, and those taps are ignored when no listener is set.
        if (v.getId() == R.id.guide_bgcover) {
            hideWithAnimation();
        } else if (v.getId() == R.id.right_btnimg) { //右侧按钮
            if (listener != null)
                listener.onRightButtonClick(this, currentPage);
        } else if (v.getId() == R.id.left_btnimg) {//左侧按钮
            if (listener != null)
                listener.onLeftButtonClick(this, currentPage);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // The listener runs first, then the index is recorded and the title restyled.
        // pageViews.get throws IndexOutOfBoundsException if arg0 is outside the list.
        if (listener != null)
            listener.onCurrentView(pageViews.get(arg0));
        this.currentPage = arg0;
        updatePage(arg0);
        //清除下一个view
        int pagecount = pageViews.size();
        // When the selected page is before the last one, the last page is removed: its view is
        // emptied and painted white, the last GuidePage is dropped and the adapter is refreshed.
        // With pages 0 to 3 and page 1 selected, only page 3 is removed, leaving three.
        if (pagecount - 1 > arg0) {
            if (pageViews.size() > 0) {
                View v = pageViews.get(pagecount - 1);
                pageViews.remove(pagecount - 1);
                if (v instanceof ViewGroup) {
                    ((ViewGroup) v).removeAllViews();
                    v.setBackgroundColor(Color.WHITE);
                }
            }
            pages.remove(pagecount - 1);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * 页面切换的时候更新标题
     *
     * @param newPage
     */
    private void updatePage(int newPage) {
        // Negative indexes are skipped. Otherwise every title-bar property is restyled from the
        // selected GuidePage, so each page's look replaces the previous one. The one exception is
        // text size, which is kept when the page leaves it at -1.
        if (newPage >= 0) {
            GuidePage curPage = pages.get(newPage);
            titleView.setVisibility(curPage.isVisible() ? View.VISIBLE
                    : View.GONE);
            titleView.setBackgroundColor(curPage.getBackgroundColor());
            if (curPage.getTextSize() != -1)
                titleText.setTextSize(curPage.getTextSize());
            // Rich text takes precedence over plain text when both are set.
            if (curPage.getRichText() != null) {
                //设置富文本
                titleText.setText(curPage.getRichText());
            } else {//设置之前的文字
                titleText.setText(curPage.getText());
            }
            titleText.setTextColor(curPage.getTextColor());

            leftButtonImage.setVisibility(curPage.isLeftVisible() ? View.VISIBLE
                    : View.GONE);

            rightButtonImage.setVisibility(curPage.isRightVisible() ? View.VISIBLE
                    : View.GONE);

            dividerView.setBackgroundColor(curPage.getDividerColor());
        }
    }

    /**
     * 设置关联的parentview
     *
     * @param parentView
     */
    public void setParentView(View parentView) {
        // Needed before show when the context is not an Activity, or to anchor the popup to a
        // different view.
        this.parentView = parentView;
    }

    /**
     * 设置弹层滑出高度
     *
     * @param translateDistance
     */
    public void setTranslateDistance(int translateDistance) {
        // The distance in pixels that the panel parts slide. PopupGuideBuilder sets it to the
        // panel height.
        this.translateDistance = translateDistance;
    }
}
