/*
 * Shows a full-screen dialog fragment that inflates no layout of its own: it uses the view handed
 * to bindView, and a pager in that view holds a stack of pages. Each pushed Fragment is paired
 * with a GuidePage that sets up the title bar. addPage pushes a page and moves to it. goBack pops
 * the top page, or, when only one is left, runs the slide-out that ends in dismiss. show snapshots
 * the activity's content view as a backdrop, then 400 ms later attaches the dialog and slides the
 * title, divider and pager in by animationOffset. onDismiss fades that backdrop out and removes
 * it. The calls must come in order: the constructor with an Activity, then bindView, then addPage
 * and show.
 */
package com.norterix.bottomsheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norterix.bottomsheet.base.GuidePagerAdapter;
import com.norterix.bottomsheet.base.PopupGuideViewPager;
import com.norterix.honor.R;
import com.norterix.utils.BackdropFadeAnimation;
import com.norterix.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * 弹出交互控制管理类。二级页面可以挂在栈上面，并且可以返回。
 */
@SuppressLint("ValidFragment")
public class PopupGuideFragment extends DialogFragment implements View.OnClickListener, PopupGuideViewPager.OnPageChangeListener,
        GuideHost {

    /**
     * Taken from guide_container in bindView; besides showing the pages, it is the view whose
     * slide-out animation triggers dismiss.
     */
    PopupGuideViewPager viewPager;
    /**
     * Set from the first child of the activity's decor view, or by setAnchorView; show only
     * attaches the dialog when it is non-null.
     */
    View anchorView;
    /**
     * 底部动画的Y偏移量
     */
    private int animationOffset;
    private View titleView;
    private TextView rightButtonLabel;
    private TextView titleText;
    private ImageView leftButtonImage;
    private ImageView rightButtonImage;
    private View dividerView;
    /**
     * Runs parallel to fragments, so index i styles the title bar for page i; addPage, goBack and
     * onPageSelected always change both lists at the same index.
     */
    private ArrayList<GuidePage> guideItems = new ArrayList<>();

    /**
     * 整个内容Fragment层的View对象
     */
    private View rootView;
    /**
     * 动画状态变量，关闭动画是否已开始
     */
    boolean animationStarted = false;
    /**
     * The page stack, with the top page last; the adapter wraps this same list, so changes reach
     * the pager only after notifyPagesChanged.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * 主要数据源Adapter
     */
    GuidePagerAdapter pagerAdapter = null;
    /**
     * 弹出导航本体实现Listener类
     */
    GuideListener listener;
    /**
     * Must be a FragmentActivity when an anchor exists, because show casts it to reach the support
     * fragment manager.
     */
    Context context = null;
    /**
     * 当前显示的页面位置
     */
    private int currentPage = -1;

    /**
     * 当前弹出交互显示状态
     */
    private boolean shown = false;
    /**
     * 弹出交互显示监听类
     */
    private ArrayList<DialogInterface.OnShowListener> showListeners = new ArrayList<>();

    /**
     * The activity's android.R.id.content; it stays null when the context is not an Activity,
     * which turns setBackdropVisible into a no-op.
     */
    private ViewGroup contentView;

    /**
     * A black full-size container holding backdropImage; it is added on top of contentView while
     * the sheet is up and removed after the fade-out.
     */
    private LinearLayout backdropLayout;
    private ImageView backdropImage;


    /**
     * The framework recreates fragments through a public no-argument constructor; such an instance
     * has no rootView, so onCreate dismisses it at once.
     */
    public PopupGuideFragment() {
    }

    /**
     * 创建弹出导航
     *
     * @param context 执行弹出导航的Activity类
     */
    public PopupGuideFragment(Context context, int screenWidth, int screenHeight) {
        // isFragment reports true from here until the backdrop fade-out finishes.
        shown = true;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.context = context;
        if (context instanceof Activity) {
            contentView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            // Without the drawing cache enabled, setBackdropVisible could not read a snapshot
            // bitmap of the screen.
            contentView.setDrawingCacheEnabled(true);
            backdropLayout = new LinearLayout(context);
            backdropLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The black fill sits behind the snapshot image, so it shows through as the image
            // fades.
            backdropLayout.setBackgroundColor(this.context.getResources().getColor(
                    R.color.Black));
            backdropImage = new ImageView(this.context);
        }
        if (context instanceof Activity) {
            ViewGroup viewGroup = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            // With no Activity this stays null until setAnchorView is called.
            anchorView = viewGroup.getChildAt(0);
        }
    }

    /**
     * Listeners are appended, duplicates included, and each one is called with the dialog in
     * onViewCreated; a null list is ignored.
     */
    protected void addOnShowListeners(ArrayList<DialogInterface.OnShowListener> viewCreatedListeners) {
        if (viewCreatedListeners != null) {
            showListeners.addAll(viewCreatedListeners);
        }
    }

    @Override
    public void hideWithAnimation() {
        // Only the first call while visible runs; once animationStarted is set, repeated back
        // presses do nothing here.
        if (!isHidden() && !animationStarted) {
            animationStarted = true;
            // The dimming cover is hidden instantly rather than faded, while the other views slide
            // out.
            rootView.findViewById(R.id.guide_bgcover).setAlpha(0);
            rootView.findViewById(R.id.guide_title).startAnimation(createSlideOutAnimation(animationOffset));
            rootView.findViewById(R.id.guide_hualidefengexian).startAnimation(createSlideOutAnimation(animationOffset));
            // Only the pager's animation carries the listener, so dismiss follows its end; all
            // three slides last 300 ms.
            TranslateAnimation translateAnimation = createSlideOutAnimation(animationOffset);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Dismissing leads to onDismiss, which fades out and removes the backdrop.
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rootView.findViewById(R.id.guide_container).startAnimation(translateAnimation);
        }
    }

    @Override
    public void addPage(Fragment f, GuidePage item) {
        // The adapter is created on the first push and wraps the live fragments list, so later
        // pushes only need notifyPagesChanged.
        if (fragments.size() == 0) {
            pagerAdapter = new FragmentGuidePagerAdapter(viewPager, getChildFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
        }
        // Both lists grow first, then the title bar is styled for the new top, the adapter is
        // told, and the pager moves there; with two pages, a push lands on index 2.
        fragments.add(f);
        guideItems.add(item);
        applyGuideItem(guideItems.size() - 1);
        pagerAdapter.notifyPagesChanged();
        viewPager.setCurrentItem(guideItems.size() - 1);
    }

    @Override
    public void goBack() {
        // An empty stack has nothing to pop.
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        // The root page is never popped; backing out of it closes the whole sheet with the
        // slide-out.
        if (fragments.size() == 1) {
            hideWithAnimation();
        } else {
            if (fragments.size() > 1) {
                // Both lists lose the same last index; with three pages, index 2 goes from each
                // and the pager moves to index 1.
                guideItems.remove(fragments.size() - 1);
                Fragment f = fragments.remove(fragments.size() - 1);
                if (listener != null) {
                    // The listener hears about the popped fragment before the pager moves.
                    listener.onFragmentHidden(f);
                }
            }

            pagerAdapter.notifyPagesChanged();
            viewPager.setCurrentItem(guideItems.size() - 1);
        }
    }

    /**
     * 显示弹出层
     */
    @Override
    public void show() {
        // The backdrop snapshot is taken before the dialog covers the activity.
        setBackdropVisible(true);
        // new Handler() binds to the calling thread's Looper, so show must be called from a thread
        // that has one, such as the main thread.
        Handler handler = new Handler() {
        };
        // The dialog appears 400 ms after the backdrop is added.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no anchor the dialog is not attached, but the animations below still run on
                // rootView.
                if (anchorView != null) {
                    FragmentActivity activity = (FragmentActivity) context;
                    FragmentManager fm = activity.getSupportFragmentManager();
                    // The qualified super call reaches DialogFragment.show(FragmentManager,
                    // String) from inside the Runnable; the tag is "guide".
                    PopupGuideFragment.super.show(fm, "guide");
                }
                // The cover fades from 0 to 1 over 400 ms, the same time as the slide-ins.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(400);
                alphaAnimation.setInterpolator(new LinearInterpolator());
                rootView.findViewById(R.id.guide_bgcover).startAnimation(alphaAnimation);
                // The title, divider and pager each get their own animation instance, all moving
                // up from animationOffset to rest.
                rootView.findViewById(R.id.guide_title).startAnimation(createSlideInAnimation(animationOffset));
                rootView.findViewById(R.id.guide_hualidefengexian).startAnimation(createSlideInAnimation(animationOffset));
                rootView.findViewById(R.id.guide_container).startAnimation(createSlideInAnimation(animationOffset));
            }
        }, 400);

    }

    @Override
    public boolean isFragment() {
        // Stays false for instances made by the no-argument constructor.
        return shown;
    }

    /**
     * 创建一个底部弹出的动画
     *
     * @param startY 起始Y点
     * @return 生成的动画
     */
    private static TranslateAnimation createSlideInAnimation(int startY) {
        // ABSOLUTE values are pixels from the view's own position, so with startY 600 the view
        // starts 600 px below its place and ends at 0 after 400 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, startY,
                Animation.ABSOLUTE, 0f);
        animation.setDuration(400);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    /**
     * 创建一个关闭底部弹出的动画
     *
     * @param stopY 关闭终点Y点
     * @return 生成的动画
     */
    private static TranslateAnimation createSlideOutAnimation(int stopY) {
        // Moves the view from its place down to stopY pixels over 300 ms, 100 ms shorter than the
        // slide-in.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, stopY);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Returns the layout given to bindView instead of inflating one; it is null if bindView
        // was never called.
        return rootView;
    }

    /**
     * 连结布局
     *
     * @param contentView 根布局View
     */
    public void bindView(View contentView) {
        // The layout belongs to the caller; onDestroy takes it out of its parent again.
        this.rootView = contentView;
        viewPager = (PopupGuideViewPager) contentView.findViewById(R.id.guide_container);
        // Page selections reach onPageSelected, which keeps the title bar and stack in step with
        // the pager.
        viewPager.setPageChangeListener(this);
        // The cover and the two button images get click handling; the right text label does not
        // get a listener here.
        contentView.findViewById(R.id.guide_bgcover).setOnClickListener(this);
        titleView = contentView.findViewById(R.id.guide_title);
        rightButtonLabel = (TextView) contentView.findViewById(R.id.right_btntxt);
        titleText = (TextView) contentView.findViewById(R.id.guide_titletxt);
        leftButtonImage = (ImageView) contentView.findViewById(R.id.left_btnimg);
        leftButtonImage.setOnClickListener(this);
        rightButtonImage = (ImageView) contentView.findViewById(R.id.right_btnimg);
        rightButtonImage.setOnClickListener(this);
        dividerView = contentView.findViewById(R.id.guide_hualidefengexian);

    }

    /**
     * 设置监听器
     *
     * @param listener 设置的监听器
     */
    public void setListener(GuideListener listener) {
        // May be null; every callback checks before calling it.
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each click passes this sheet and currentPage, which is -1 until the first
        // onPageSelected.
        if (v.getId() == R.id.guide_bgcover) {
            if (listener != null) {
                listener.onCancel(this, currentPage);
            }
        } else if (v.getId() == R.id.left_btnimg) {
            if (listener != null) {
                listener.onLeftButtonClick(this, currentPage);
            }
        } else if (v.getId() == R.id.right_btnimg) {
            if (listener != null) {
                listener.onRightButtonClick(this, currentPage);
            }
        }
    }

    /**
     * 设置根页面
     *
     * @param anchorView 根View
     */
    public void setAnchorView(View anchorView) {
        // A null anchor stops show from attaching the dialog.
        this.anchorView = anchorView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Selecting a page below the top pops one page, so swiping back acts like goBack.
     */
    @Override
    public void onPageSelected(int position) {
        if (listener != null && fragments.size() > 0) {
            // The size check keeps fragments.get from running on an empty stack.
            listener.onFragmentShown(fragments.get(position));
        }
        currentPage = position;
        applyGuideItem(position);
        // Despite its name, this holds the index of the last page; with three pages and position 1
        // it is 2, so page 2 is dropped, while selecting 0 from three pages drops one and leaves
        // two.
        int positionFromLast = fragments.size() - 1;
        if (positionFromLast > position) {
            if (fragments.size() > 0) {
                Fragment f = fragments.get(positionFromLast);
                fragments.remove(positionFromLast);
                if (listener != null) {
                    listener.onFragmentHidden(f);
                }
            }
            // The GuidePage is removed at the same index as the fragment, keeping the lists
            // aligned.
            guideItems.remove(positionFromLast);
            pagerAdapter.notifyPagesChanged();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 交互界面的相应属性设置
     *
     * @param position 相应于页面位置的交互界面属性
     */
    private void applyGuideItem(int position) {
        // Position -1, before any page is selected, leaves the title bar untouched.
        if (position >= 0) {
            GuidePage item = guideItems.get(position);
            titleView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
            titleView.setBackgroundColor(item.getBackgroundColor());
            // A text size of -1 keeps whatever size the title text already has.
            if (item.getTextSize() != -1) {
                titleText.setTextSize(item.getTextSize());
            }
            if (item.getTextSize() != -1) {
                titleText.setTextSize(item.getTextSize());
            }
            // Rich text, when present, wins over the plain text.
            if (item.getRichText() != null) {
                titleText.setText(item.getRichText());
            } else {
                titleText.setText(item.getText());
            }
            titleText.setTextColor(item.getTextColor());
            leftButtonImage.setVisibility(item.isLeftVisible() ? View.VISIBLE : View.GONE);
            rightButtonImage.setVisibility(item.isRightVisible() ? View.VISIBLE : View.GONE);
            // The divider value is applied as a resource id, not as a color value.
            dividerView.setBackgroundResource(item.getDividerColor());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // SOFT_INPUT_ADJUST_NOTHING keeps the keyboard from resizing or panning the sheet's
        // window.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Show listeners run here, once the dialog and its view exist, and each one receives
        // getDialog().
        if (showListeners != null && showListeners.size() > 0) {
            for (DialogInterface.OnShowListener listener : showListeners) {
                if (listener != null) {
                    listener.onShow(getDialog());
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Recreated by the system (a rotation, a restore), the sheet has neither its layout nor the
        // owner of its pages: it brings back none of its pages and closes.
        super.onCreate(rootView == null ? null : savedInstanceState);
        // setStyle has to run before the dialog is created; the translucent full-screen theme lets
        // the backdrop and the slides fill the screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        if (rootView == null) {
            // With showsDialog off, no dialog window is built for the empty instance before
            // dismiss removes it.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This detaches the layout passed to bindView from the parent it was given while shown.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
    }

    /**
     * Sets the pixel distance for both the slide-in and the slide-out; 0 means the views fade or
     * appear without moving, so set it before show.
     */
    public void setAnimationOffset(int offset) {
        this.animationOffset = offset;
    }

    /**
     * Stored by the three-argument constructor; setBackdropVisible reads the screen size from
     * DisplayUtils instead.
     */
    int screenWidth;
    int screenHeight;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Once the dialog is gone, the backdrop fades out and is detached.
        setBackdropVisible(false);
    }

    /**
     * 设置背景缓存开关
     *
     * @param visible 是否显示
     */
    public void setBackdropVisible(boolean visible) {
        // Nothing happens when the sheet was built without an Activity.
        if (contentView != null) {
            try {
                // The same fade class serves both directions, and !visible selects which one.
                BackdropFadeAnimation backdropFadeAnimation =
                        new BackdropFadeAnimation(DisplayUtils.getInstance(context).getScreenWidth(),
                                DisplayUtils.getInstance(context).getScreenHeight(), !visible);
                //region 背景缓存淡入淡出动画控制
                if (visible) {
                    // Rebuilding the cache makes the snapshot show the current screen, not an
                    // older cached frame.
                    contentView.destroyDrawingCache();
                    contentView.buildDrawingCache();
                    Bitmap bitmap = contentView.getDrawingCache();
                    backdropImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    backdropImage.setImageBitmap(bitmap);
                    // The image sits in the black layout, which goes on top of the activity
                    // content.
                    backdropLayout.addView(backdropImage);
                    contentView.addView(backdropLayout);
                } else {
                    backdropFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Both views are detached only after the fade; addView would throw on
                            // the next show if the image still had a parent.
                            shown = false;
                            contentView.removeView(backdropLayout);
                            backdropLayout.removeAllViews();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                // The fade runs on the image in both directions.
                backdropImage.startAnimation(backdropFadeAnimation);
                //endregion
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // If building or animating the backdrop fails, removing the layout keeps it
                    // from covering the activity.
                    contentView.removeView(backdropLayout);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }
    }
}
