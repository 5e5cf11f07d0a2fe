/*
 * Drives the account tab: a header that shrinks as the page scrolls, a pull-down gesture that
 * stretches the background image and can trigger a reload, and a summary of balance, coupons,
 * points, order badges, check-in state and an icon grid, all filled from the user-center request.
 * createView inflates the layout, looks up views and installs the pull listener. Each visible
 * resume (onResume, or onHiddenChanged when shown) registers the message receiver, resets the
 * header through refreshHeader and calls loadAccountData. A successful response is handed to
 * bindAccountData, which fills the views and stores the phone and display name; code "2001"
 * instead clears the stored login and session. Taps reach onClick for fixed buttons, or
 * IconClickListener and then handleIconClick for grid icons, chosen by a link-type string. The
 * pull resize relies on headWidth and headHeight captured in initListeners, so that method has to
 * run before the first pull.
 */
package com.norterix.honor.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.analytics.MobclickAgent;
import com.norterix.EPlus.BaseEplusUtils;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.EWidget.EnhanceEScrollView;
import com.norterix.Ebox.activity.EboxHomeActivity;
import com.norterix.entity.Session;
import com.norterix.entity.model.EAccountIcon;
import com.norterix.entity.model.ECart;
import com.norterix.entity.model.EMyAccount;
import com.norterix.entity.model.EPlus;
import com.norterix.entity.model.EUserBaseInfo;
import com.norterix.honor.R;
import com.norterix.honor.UIAccountFAQ;
import com.norterix.honor.UIAccountInfo;
import com.norterix.honor.UIAccount_More;
import com.norterix.honor.UIExchangeClause;
import com.norterix.honor.UIExchangeListPager;
import com.norterix.honor.UIRecharge;
import com.norterix.honor.UISettlementAddress;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.activity.CategoryResultAndSearchResultActivity;
import com.norterix.honor.activity.CouponList4AllActivity;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.activity.MsgListActivity;
import com.norterix.honor.activity.OrderListActivity;
import com.norterix.honor.base.BaseFragment;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.honor.login.UILogin;
import com.norterix.honor.login.UIRegister;
import com.norterix.honor.recievers.MsgUpdatedReceiver;
import com.norterix.honor.util.ColorUtils;
import com.norterix.honor.widget.dialog.ConfirmDialogBuilder;
import com.norterix.huanxin.CustomService;
import com.norterix.huanxin.HuanXinHelper;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.update.UpdateDialog;
import com.norterix.utils.CartUtils;
import com.norterix.utils.DialogHelper;
import com.norterix.utils.SuperLinkNavigator;
import com.norterix.utils.TokenStore;
import com.norterix.utils.DisplayUtils;
import com.norterix.utils.UserPrefs;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.Logger;
import com.norterix.utils.ApiResponse;
import com.norterix.weexapp.activity.WeexBlockModelPage;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.util.List;

import okhttp3.Call;

public class MyAccountFragment extends BaseFragment implements View.OnClickListener, MsgUpdatedReceiver.MsgUpdatedListener {

    /**
     * Starts as an empty object and is only filled by bindAccountData when the user is logged in.
     * The avatar click passes it to the account info screen.
     */
    EUserBaseInfo userInfo = new EUserBaseInfo();
    private EnhanceEScrollView scrollView;
    private LinearLayout headMain;
    private TextView userNameView;
    private TextView signView;
    private TextView userLevelView;
    private View userHeadView;
    private LinearLayout headContainer;
    /**
     * Resting size of backView: initListeners takes the height from its layout params and sets the
     * width to the screen width. Both pull stretching and animateHeadRestore measure from these
     * values.
     */
    private int headWidth;
    private int headHeight;
    private ImageView backView;
    /**
     * Counts visible resumes. refreshHeader shifts the header pivots only when this is 1, so the
     * shift happens once per fragment instance.
     */
    private int resumeCount = 0;
    private String logTag = "MyAccountActivity Alex";
    private SimpleDraweeView endAdView;
    private RecyclerView iconRecyclerView;
    /**
     * Raw Y of the touch at the moment a pull starts. Together with pulling, pullReleased and
     * pullOffset it forms the pull-gesture state in initPullListener.
     */
    private float touchStartY = 0;
    /**
     * True while a downward drag at scroll position 0 is stretching backView. It is cleared on
     * ACTION_UP or ACTION_CANCEL.
     */
    private Boolean pulling = false;
    /**
     * Set while the current drag is at least 150 dp. On release this makes the page reload through
     * onResume.
     */
    private boolean pullReleased;
    /**
     * Last response passed to bindAccountData, possibly null. While null, loadAccountData shows
     * the loading dialog and always binds the next response. Once set, later responses are only
     * bound when their toString() differs.
     */
    private EMyAccount account;
    /**
     * Built from the small header image once it downloads while the fragment is visible. The
     * scroll listener draws it behind the collapsed header and falls back to a bundled image while
     * this is null.
     */
    private Drawable headBackground;
    /**
     * When true and the server reports the user as checked in, bindAccountData shows the full
     * check-in text and schedules animateSignText. It is reset to false as soon as it is read.
     */
    private boolean checkInPending = false;
    /**
     * Red dot of the grid icon whose link type is "11". It is captured when the adapter binds that
     * item, so refreshMessageDot does nothing until the grid has been bound.
     */
    private View messagePointView;
    /**
     * Twice the last non-negative pull offset. animateHeadRestore scrolls backView from half this
     * value back to 0.
     */
    private int pullOffset;
    /**
     * The single message receiver currently registered with Session. onPause and hiding the
     * fragment set it back to null.
     */
    private MsgUpdatedReceiver msgReceiver;

    /**
     * Registered in refreshHeader and removed in onReleaseData. The work is wrapped in
     * runOnUiThread, so the unread flag and the broadcast happen on the main thread whatever
     * thread calls it.
     */
    private HuanXinHelper.SMSListener smsListener = new HuanXinHelper.SMSListener() {
        @Override
        public void call() {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Marks unread chat for MainActivity, then broadcasts the refresh-news action
                    // so receivers of that action can update their indicators.
                    MainActivity.setHuanxinUnreadFlag(activity);
                    Intent intent = new Intent();
                    intent.setAction("com.norterix.honor.action.ACTION_REFRESH_NEWS");
                    getActivity().sendBroadcast(intent);

                }
            });


        }
    };

    View rootView;

    /**
     * Generic unchecked cast. A wrong target type surfaces as ClassCastException at the caller's
     * assignment, not here. Needs rootView to be inflated first, so use it only after createView.
     */
    public <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the attachToRoot flag has no effect and the inflated root is returned
        // as is. Its own layout params are not generated from any container.
        rootView = inflater.inflate(R.layout.activity_my_account, null, true);
        // initViews must come first because initPullListener installs its touch listener on the
        // scrollView found there.
        initViews();
        initPullListener();
        return rootView;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onReleaseData() {
        // Stops listening for chat messages. This undoes the addSMSListener call that
        // refreshHeader makes on each visible resume.
        HuanXinHelper.getInstance().removeSMSListener(smsListener);
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onResume() {
        super.onResume();
        // Inside MainActivity this only runs when tab index 4 is current. In any other host
        // activity it always runs.
        if (!(activity instanceof MainActivity) || (((MainActivity) activity).currentIndex == 4)) {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.norterix.honor.action.ACTION_MAINNEWS_UPDATED");
            // Drops any earlier receiver before registering a new one, so only one
            // MsgUpdatedReceiver is active after this block.
            if (msgReceiver != null) {
                Session.getInstance().unregisterReceiver(msgReceiver);
            }
            msgReceiver = new MsgUpdatedReceiver(this);
            Session.getInstance().registerReceiver(msgReceiver, intentFilter);

            // Page-view event. It uses action type "0", while the click events in this class use
            // "1".
            EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.view").setYgm_action_type("0"));
            resumeCount++;
            // Order matters: refreshHeader first shows the cached display name and scrolls to the
            // top. loadAccountData then replaces both with server data when the response arrives.
            refreshHeader();
            loadAccountData();
            refreshMessageDot();
            //检查MainActivity中是否存在等待的Tab
            MainActivity.restorePendingTab(activity);
        }
    }

    /**
     * Shows the dot on the "11" grid icon when HuanXin unread count for the session is above zero,
     * otherwise removes it from layout. If the dot has not been captured yet, nothing happens.
     */
    private void refreshMessageDot() {
        if (messagePointView != null) {
            if (MainActivity.getHuanxinUnreadCount(Session.getInstance()) > 0) {
                messagePointView.setVisibility(View.VISIBLE);
            } else {
                messagePointView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onPause() {
        // Unregisters and clears the reference, so a later onResume or onHiddenChanged does not
        // unregister the same receiver twice.
        if (msgReceiver != null) {
            Session.getInstance().unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
        super.onPause();

        //取消请求个人信息
        ApiClient.cancel("norterix.mapi.v4.usercenter.get");
    }

    /**
     * Looks up the views that later methods use through their fields. It runs from createView
     * before any listener is attached.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initViews() {
        scrollView = (EnhanceEScrollView) findViewById(R.id.activity_my_account_scroll);
        headMain = (LinearLayout) findViewById(R.id.activity_my_account_head_main);
        userNameView = (TextView) findViewById(R.id.activity_my_account_head_main_userName);
        signView = (TextView) findViewById(R.id.activity_my_account_head_main_sign);
        userLevelView = (TextView) findViewById(R.id.activity_my_account_head_main_userLv);
        userHeadView = findViewById(R.id.activity_my_account_head_main_user_hd);
        headContainer = (LinearLayout) findViewById(R.id.activity_my_account_head_head);
        backView = (ImageView) findViewById(R.id.activity_my_account_back_linear);
        endAdView = (SimpleDraweeView) findViewById(R.id.activity_my_account_head_main_end_ad);
        iconRecyclerView = (RecyclerView) findViewById(R.id.activity_my_account_head_main_recyclerView);
        // Four-column grid for the account icons. The decoration is built in VERTICAL mode, so it
        // draws horizontal lines under items.
        iconRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        iconRecyclerView.addItemDecoration(new AccountDividerDecoration(activity, LinearLayoutManager.VERTICAL));

        // Below KitKat two header views are hidden. initListeners pairs this with a fixed 45 dp
        // header and the compact scroll mapping.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.activity_my_account_head_head_view2).setVisibility(View.GONE);
            findViewById(R.id.activity_my_account_head_head_view).setVisibility(View.GONE);
        }

    }

    /**
     * Picks the header scroll mapping by API level, binds the fixed buttons to onClick and
     * captures the resting backView size. Three scroll ranges are handled: at the top (t <= 0),
     * fully collapsed (past the threshold), and the transition in between.
     */
    public void initListeners() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scrollView.setOnEScrollChangeListener(new EnhanceEScrollView.ScrollChangeListener() {
                @Override
                public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt) {
                    // At or above the top, the header is reset to its unscaled position and its
                    // background is cleared so the image behind shows through.
                    if (t <= 0) {
                        applyHeaderScroll(0);
                        headContainer.setBackgroundResource(0);
                        if (Session.getInstance().isLogin()) {
                            signView.setVisibility(View.GONE);
                            userLevelView.setVisibility(View.GONE);
                        }


                        Logger.debug(logTag, "在顶部 t:" + t + " oldt:" + oldt);

                    } else if (t > dpToPx(activity, 100)) {

                        signView.setVisibility(View.GONE);
                        userLevelView.setVisibility(View.GONE);
                        applyHeaderScroll(dpToPx(activity, 100));

                        // Prefers the downloaded small background and uses the bundled image until
                        // headBackground has been set.
                        if(headBackground != null) {
                            ColorUtils.setBackground(headContainer,headBackground);
                        } else {
                            headContainer.setBackgroundResource(R.mipmap.anzhuo_background);
                        }

                        Logger.debug(logTag, "头部已经不可见 t:" + t + " oldt:" + oldt);
                    } else {
                        signView.setVisibility(View.GONE);
                        userLevelView.setVisibility(View.GONE);
                        Logger.debug(logTag, "变化过程 t:" + t + " oldt:" + oldt);

                        // During the transition the background stays transparent and the transform
                        // follows t directly.
                        headContainer.setBackgroundResource(0);
                        applyHeaderScroll(t);
                    }
                }
            });
        } else {
            // Without the KitKat layout the header bar is pinned to 45 dp high.
            ViewGroup.LayoutParams lp = headContainer.getLayoutParams();
            lp.height = DisplayUtils.getInstance(activity).dp2px(45);
            headContainer.setLayoutParams(lp);

            scrollView.setOnEScrollChangeListener(new EnhanceEScrollView.ScrollChangeListener() {
                @Override
                public void onScrollChanged(View scrollView, int l, int t, int oldl, int oldt) {
                    if (t <= 0) {
                        applyCompactHeaderScroll(0);
                        headContainer.setBackgroundResource(0);
                        if (Session.getInstance().isLogin()) {
                            signView.setVisibility(View.GONE);
                            userLevelView.setVisibility(View.GONE);
                        }


                        Logger.debug(logTag, "在顶部 t:" + t + " oldt:" + oldt);

                    } else if (t > dpToPx(activity, 120)) {

                        signView.setVisibility(View.GONE);
                        userLevelView.setVisibility(View.GONE);
                        applyCompactHeaderScroll(t);

                        if(headBackground != null) {
                            ColorUtils.setBackground(headContainer,headBackground);
                        } else {
                            headContainer.setBackgroundResource(R.mipmap.anzhuo_background);
                        }

                        Logger.debug(logTag, "头部已经不可见 t:" + t + " oldt:" + oldt);
                    } else {
                        signView.setVisibility(View.GONE);
                        userLevelView.setVisibility(View.GONE);
                        Logger.debug(logTag, "变化过程 t:" + t + " oldt:" + oldt);

                        headContainer.setBackgroundResource(0);
                        applyCompactHeaderScroll(t);

                    }
                }
            });
        }

        // Every fixed button routes to onClick. requiresLogin there decides which of them need a
        // logged-in session.
        userNameView.setOnClickListener(this);
        userHeadView.setOnClickListener(this);
        bindClick(R.id.activity_my_account_head_main_daizhifu);
        bindClick(R.id.activity_my_account_head_main_daishouhuo);
        bindClick(R.id.activity_my_account_head_main_pingjia);
        bindClick(R.id.activity_my_account_head_main_zaixiantuihuanhuo);
        bindClick(R.id.activity_my_account_head_main_quanbudingdan);
        bindClick(R.id.activity_my_account_balance);
        bindClick(R.id.activity_my_account_coupon);
        bindClick(R.id.activity_my_account_UB);
        bindClick(R.id.activity_my_account_head_main_userLv);
        bindClick(R.id.activity_my_account_head_main_sign);
        bindClick(R.id.activity_my_account_head_set_btn);
        bindClick(R.id.activity_my_account_head_set_news_btn);
        bindClick(R.id.activity_my_account_head_main_end_ad);

        // Saves the resting height and forces the width to the screen width. Pull stretching adds
        // to these values, and animateHeadRestore returns backView to them.
        ViewGroup.LayoutParams lp = backView.getLayoutParams();
        headHeight = lp.height;
        headWidth = DisplayUtils.getInstance(activity).getScreenWidth();
        lp.width = headWidth;
        backView.setLayoutParams(lp);


    }


    /**
     * Resets the header for a fresh visit: a one-time pivot shift, a scroll back to the top, the
     * HuanXinHelper listener, the cached name, and the message icon state.
     */
    @TargetApi(19)
    private void refreshHeader() {


        if (resumeCount == 1) {
            // Moves the pivot to the left/top edge. Before layout both pivot and width are 0, and
            // after layout the default pivot is half the width, so the result is 0 in either case.
            headMain.setPivotX(headMain.getPivotX() - headMain.getWidth() / 2);
            // Reads headMain's pivot after it has just been set. With a 400 px wide headMain, its
            // pivot becomes 200 - 200 = 0, and head_main2 then gets 0 - 200 = -200.
            findViewById(R.id.activity_my_account_head_main2).setPivotX(headMain.getPivotX() - headMain.getWidth() / 2);

            headMain.setPivotY(headMain.getPivotY() - headMain.getHeight() / 2);
            findViewById(R.id.activity_my_account_head_main2).setPivotY(headMain.getPivotY() - headMain.getHeight() / 2);
        }

        // The scroll is posted so it runs after pending layout has been applied to the scroll
        // view.
        if (scrollView.getScrollY() > 0) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });

        }

        HuanXinHelper.getInstance().addSMSListener(smsListener);


        // Shows the display name that bindAccountData stored in the "user" prefs, so the name
        // appears before the network reply. It falls back to the login/register label.
        if (userNameView != null && Session.getInstance().isLogin()) {
            String name = activity.getSharedPreferences("user", Activity.MODE_PRIVATE).getString("DisplayNameForAccountActivity", "登录/注册");
            userNameView.setText(name);
        } else {
            userNameView.setText("登录/注册");
        }
        // The message icon shows its prompt variant only when logged in and MainActivity reports a
        // positive message count.
        if (Session.getInstance().isLogin() && MainActivity.getMsgCount(Session.getInstance()) > 0) {
            ((ImageView) findViewById(R.id.activity_my_account_head_set_news_btn)).setImageResource(R.drawable.message_prompt);
        } else {
            ((ImageView) findViewById(R.id.activity_my_account_head_set_news_btn)).setImageResource(R.drawable.message);
        }
    }

    /**
     * Maps scroll offset t (in px) to the header transform. headMain shifts up by half of (t - 20
     * dp) and scales down linearly to 0.6 at 100 dp; head_main2 shifts diagonally and scales by
     * 0.2 per 110 dp. At density 2 and t = 200: headMain scrolls 80 px and scales to 0.6;
     * head_main2 scrolls (30, 100) and scales to about 0.82.
     */
    private void applyHeaderScroll(int t) {
        // At t = 0 this is a negative scroll, -20 px at density 2, which pushes the content down.
        // Integer division truncates toward zero.
        headMain.scrollTo(0, (t - dpToPx(activity, 20)) / 2);

        float width = 1 - (0.4f * t / dpToPx(activity, 100));
        headMain.setScaleX(width);
        headMain.setScaleY(width);

        findViewById(R.id.activity_my_account_head_main2).scrollTo((t - dpToPx(activity, 20)) * 3 / 16, (t - dpToPx(activity, 20)) * 5 / 8);

        // 110 dp at density 2 is dpToPx = 220, so t = 200 gives 1 - 40/220, about 0.818.
        float width2 = 1 - (0.2f * t / dpToPx(activity, 110));
        findViewById(R.id.activity_my_account_head_main2).setScaleX(width2);
        findViewById(R.id.activity_my_account_head_main2).setScaleY(width2);
    }

    /**
     * Pre-KitKat mapping: t is clamped to 100 dp, and scaling is measured against 80 dp so the
     * header shrinks further. At density 2 and the clamp t = 200: headMain scales to 1 - 80/160 =
     * 0.5, and head_main2 scales to 0.75 and shifts 11/16 of (t - 20 dp) vertically.
     */
    private void applyCompactHeaderScroll(int t) {
        if (t > dpToPx(activity, 100)) {
            t = dpToPx(activity, 100);
        }

        headMain.scrollTo(0, (t - dpToPx(activity, 20)) / 2);

        float width = 1 - (0.4f * t / dpToPx(activity, 80));
        headMain.setScaleX(width);
        headMain.setScaleY(width);

        findViewById(R.id.activity_my_account_head_main2).scrollTo((t - dpToPx(activity, 20)) * 3 / 16, (t - dpToPx(activity, 20)) * 11 / 16);

        float width2 = 1 - (0.2f * t / dpToPx(activity, 80));
        findViewById(R.id.activity_my_account_head_main2).setScaleX(width2);
        findViewById(R.id.activity_my_account_head_main2).setScaleY(width2);
    }

    /**
     * Pull-to-stretch on the scroll view. A drag only counts as a pull when it starts at scroll
     * position 0 or a pull is already active. Returning true for a pull move consumes the event,
     * so the scroll view does not scroll underneath.
     */
    private void initPullListener() {
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint({"ClickableViewAccessibility", "NewApi"})
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewGroup.LayoutParams lp = backView.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (pulling || scrollView.getScrollY() == 0) {
                            // The start Y is taken on the first qualifying move, so that move
                            // yields offset 0 and later moves are measured from it.
                            if (!pulling) {
                                touchStartY = event.getY();
                            }
                            int offset = (int) ((event.getY() - touchStartY) * 1f);

                            // The reload threshold is re-evaluated on every move. Dragging back
                            // below 150 dp before lifting cancels the reload.
                            if (offset < dpToPx(activity, 150)) {
                                pullReleased = false;

                            } else {
                                pullReleased = true;
                            }

                            // Upward movement gives a negative offset, and the event goes to the
                            // scroll view unchanged. For a 100 px drag: width grows by 200, height
                            // by 50, the image scrolls 100 px and pullOffset becomes 200.
                            if (offset >= 0) {
                                pulling = true;
                                lp.width = headWidth + offset * 2;
                                lp.height = headHeight + offset / 2;
                                backView.setLayoutParams(lp);
                                backView.scrollTo(offset * 2 / 2, 0);
                                pullOffset = offset*2;
                                Logger.debug(logTag, "w:" + lp.width + " h:" + lp.height);

                                return true;
                            }


                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled pull is restored but does not reload.
                        pullReleased = false;
                    // The cancel case falls through to here. Any active pull is animated back; a
                    // release past the threshold reloads by calling onResume, which re-registers
                    // the receiver, tracks the page view and fetches the account again.
                    case MotionEvent.ACTION_UP:
                        if (pulling) {
                            animateHeadRestore();
                        }
                        pulling = false;
                        if (pullReleased) {
                            onResume();
                            pullReleased = false;
                        }
                        break;
                    // Other actions, including ACTION_DOWN, are not consumed, so the scroll view
                    // still gets the whole gesture.
                    default:
                        return false;
                }
                return false;
            }
        });
    }

    /**
     * Animates backView over 200 ms from its current stretched size to headWidth × headHeight.
     * Each frame writes into the same LayoutParams object.
     */
    public void animateHeadRestore() {

        final ViewGroup.LayoutParams lp = backView.getLayoutParams();

        final float fromW = backView.getLayoutParams().width;
        final float fromH = backView.getLayoutParams().height;
        final float newW = headWidth;
        final float newH = headHeight;

        ValueAnimator va = ValueAnimator.ofFloat(0, 1f).setDuration(200l);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = ((Float) animation.getAnimatedValue()).floatValue();
                lp.width = (int) ( fromW - (fromW - newW) * v);
                lp.height = (int) ( fromH - (fromH - newH) * v);
                backView.setLayoutParams(lp);
                // Starts at pullOffset/2, which is the horizontal scroll applied at release, and
                // reaches 0. For pullOffset 200 at v = 0.5 the scroll is 50 px.
                backView.scrollTo((int)(pullOffset *(1-v)/2),0);
            }
        });
        va.start();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, density 2.75 and
     * 10 dp gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context context, float dp) {
        float px = (context.getResources().getDisplayMetrics().density * dp + 0.5f);
        return (int) px;
    }

    /**
     * Only the settings button, the points entry and the bottom ad are usable without a logged-in
     * session.
     */
    private boolean requiresLogin(View v) {
        return v.getId() != R.id.activity_my_account_head_set_btn
                && v.getId() != R.id.activity_my_account_UB
                && v.getId() != R.id.activity_my_account_head_main_end_ad;
    }

    @Override
    public void onClick(View v) {
        // Any other tap while logged out opens the login screen instead of the target.
        if (requiresLogin(v) && !Session.getInstance().isLogin()) {
            Intent intent = new Intent(activity, UILogin.class);
            startActivity(intent);
        } else {
            switch (v.getId()) {
                // The int passed to OrderListActivity.launch selects the list. This case uses 0,
                // and the next three cases use 1 to 3.
                case R.id.activity_my_account_head_main_quanbudingdan: {// 全部订单
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.order.all").setYgm_action_type("1"));
                    OrderListActivity.launch(activity, 0);
                    break;
                }
                case R.id.activity_my_account_head_main_daizhifu:// 待支付
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.order.nopay").setYgm_action_type("1"));
                    OrderListActivity.launch(activity, 1);
                    break;
                case R.id.activity_my_account_head_main_daishouhuo:// 待收货
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.order.receiving").setYgm_action_type("1"));
                    OrderListActivity.launch(activity, 2);
                    break;
                case R.id.activity_my_account_head_main_pingjia:// 评价
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.order.comment").setYgm_action_type("1"));
                    OrderListActivity.launch(activity, 3);
                    break;
                case R.id.activity_my_account_head_main_zaixiantuihuanhuo:// 在线退换货
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.return").setYgm_action_type("1"));
                    // The clause screen is shown until UserPrefs records acceptance. After that
                    // the exchange list opens directly.
                    if (UserPrefs.isExchangeClauseAccepted(activity.getApplicationContext())) {
                        openActivity(UIExchangeListPager.class);
                    } else {
                        openActivity(UIExchangeClause.class);
                    }
                    break;

                case R.id.activity_my_account_head_main_user_hd:// 跳转用户信息页面
                    // The info screen needs the upload URL from a loaded response. Before that,
                    // the tap does nothing.
                    if (userInfo != null && account != null && account.getMobAppUploadHeadFileUrl() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("baseuserinfo", userInfo);
                        intent.putExtra("uploadurl", account.getMobAppUploadHeadFileUrl());
                        intent.setClass(activity, UIAccountInfo.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.activity_my_account_balance://账户余额
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.balance").setYgm_action_type("1"));
                    // The tag is the recharge link that bindAccountData stores, or "" when the
                    // response had none. It stays unset until a logged-in bind has run.
                    Object tagObj = v.getTag();
                    SuperLinkNavigator.startByLink(activity, (String) tagObj);
                    break;
                case R.id.activity_my_account_coupon://优惠券
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.coupon").setYgm_action_type("1"));
                    CouponList4AllActivity.start(activity, 0);
                    break;
                case R.id.activity_my_account_UB://悠币
                    // Opens the points web page only when the loaded response carries a URL.
                    // Without a login this relies on the URL from a previous bind.
                    if (account != null && !TextUtils.isEmpty(account.getUBListUrl())) {
                        UIWebPage.startActivityByLoadURL(activity, account.getUBListUrl());
                    }
                    break;
                case R.id.activity_my_account_head_set_btn:// 设置
                    final Intent intent = new Intent(activity, UIAccount_More.class);
                    startActivity(intent);
                    break;

                case R.id.activity_my_account_head_set_news_btn:// 消息
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.message").setYgm_action_type("1"));
                    final Intent intentNew = new Intent(activity, MsgListActivity.class);
                    startActivity(intentNew);
                    break;
                case R.id.activity_my_account_head_main_end_ad:
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.btmad").setYgm_action_type("1"));
                    // The ad's tag is the home banner icon set by bindAccountData. It goes through
                    // the same handleIconClick as the grid icons.
                    EAccountIcon end = (EAccountIcon) v.getTag();
                    handleIconClick(end);
                    break;
            }
        }
    }

    /**
     * Resolves the id against rootView rather than the activity, so views in the inflated page are
     * found.
     */
    private View findViewById(@IdRes int resId) {
        return findView(resId);
    }

    private void bindClick(@IdRes int resId) {
        findViewById(resId).setOnClickListener(this);
    }

    /**
     * Posts the user-center request with an empty body. The loading dialog appears only while no
     * account is bound, so later refreshes update the page without blocking it.
     */
    private void loadAccountData() {
        if (account == null) {
            LoadingDialog2.show(activity);
        }
        ApiClient.postObject("norterix.mapi.v4.usercenter.get", new Object(), new ApiCallback<EMyAccount>() {
            @Override
            public void onSuccess(EMyAccount object, ApiResponse.Head response) {
                handleResponse(object, response);
            }

            @Override
            public void onError(Exception e, int errorCode) {
                Logger.error(logTag, "errorCode:" + errorCode + " " + e.getMessage());
                // Error code 10001 picks a different message resource. Both messages append the
                // text that ApiClient.errorOf gives for the code.
                if (errorCode == 10001) {
                    showToast(getResources().getString(R.string.server_error_2) + ":" + ApiClient.errorOf(errorCode));
                } else {
                    showToast(getResources().getString(R.string.server_error_3) + ":" + ApiClient.errorOf(errorCode));
                }
                // Clearing account makes the next load show the dialog and bind unconditionally.
                account = null;
                LoadingDialog2.dismiss();
            }

            private void handleResponse(EMyAccount obj, ApiResponse.Head resp) {
                // The dialog is dismissed first, so it closes whatever code the server returned.
                LoadingDialog2.dismiss();
                if (resp.getCode() != null && "1".equals(resp.getCode())) {
                    // A null object is bound too, which resets the page to its logged-out
                    // placeholders. Otherwise a response equal to the bound one by toString() is
                    // skipped to avoid redrawing.
                    if (account == null || obj == null) {
                        bindAccountData(obj);
                    } else {
                        if (!obj.toString().equals(account.toString())) {
                            bindAccountData(obj);
                        }
                    }
                } else {
                    // Code "2001" ends the local session: it clears the stored phone and login
                    // prefs, the token, the session user id, the cart and the order info, and logs
                    // a MobclickAgent "Logout" event. Then a one-button dialog shows the server
                    // message, and confirming opens the login screen.
                    if (TextUtils.equals(resp.getCode(), "2001")) {
                        UserPrefs.savePhone(activity, "");
                        SharedPreferences.Editor e = activity.getSharedPreferences(
                                "user", Activity.MODE_PRIVATE).edit();
                        e.putBoolean("auto", false);
                        e.putString("userId", "");
                        e.putString("openId", "");
                        e.putString("channel", "");
                        e.putString("username", "");
                        e.putString("pwd", "");
                        e.putString("DisplayName", "");
                        e.putString("LoginToken", "");
                        // commit() writes synchronously, so the cleared credentials are on disk
                        // before the dialog appears.
                        e.commit();
                        TokenStore.clearToken(activity);
                        Session.getInstance().setUserId("");
                        Session.getInstance().setCart((ECart) null);
                        Session.getInstance().setOrderInfo(null);
                        CartUtils.clear();
                        Session.getInstance().setCartItems((List) null);
                        MobclickAgent.onEvent(activity, "Logout");
                        new ConfirmDialogBuilder(activity)
                                .setType(1)
                                .setMessage(resp.getMessage())
                                .setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                                    @Override
                                    public void onBindView(View dialog, Object data) {

                                    }

                                    @Override
                                    public void onConfirm(Object data) {
                                        openActivity(UILogin.class);

                                    }

                                    @Override
                                    public void onCancel(Object data) {
                                    }

                                    @Override
                                    public void onDismiss(Object data) {

                                    }

                                    @Override
                                    public void onClose(Object data) {
                                    }
                                }).setConfirmText("确认").create().show();
                    } else if (!TextUtils.isEmpty(resp.getMessage())) {
                        showToast(resp.getMessage());
                    }
                }

            }

        });
    }

    /**
     * 加载背景
     *
     * @param bigUrl 大背景
     * @param smallUrl 小背景
     */
    private void loadHeaderImages(String bigUrl, String smallUrl) {

        // Downloads the large image straight into backView. Errors are ignored, which keeps
        // whatever image was there before.
        OkHttpUtils.get().url(bigUrl).build().execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Bitmap response, int id) {
                backView.setImageBitmap(response);
            }

        });

        OkHttpUtils.get().url(smallUrl).build().execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Bitmap response, int id) {
                // The small image is kept only if the fragment is visible when it arrives. The
                // scroll listener shows it the next time the header collapses.
                if (isVisible()) {
                    headBackground = new BitmapDrawable(getResources(),response);
                }
            }

        });


    }

    /**
     * Applies one response to the page and to stored prefs. With a null object the account is
     * cleared, the fields fall back to "-" and logged-out placeholders, and the icon grid and the
     * bound name stay as they were.
     */
    private void bindAccountData(EMyAccount object) {

        account = object;
        if (account != null) {
            if (Session.getInstance().isLogin()) {
                userInfo.setBirthday(account.getBirthday());
                userInfo.setNickName(account.getDisplayName());
                userInfo.setPicture(account.getUserPhoto());
                userInfo.setSex(account.getSex());
            }
        }
        // Only an explicit "1" stores false. Anything else, including a null response, stores
        // true.
        if (object != null && object.getIsShowUnionLoginBind() != null && object.getIsShowUnionLoginBind().equals("1")) {
            UserPrefs.setUnionLoginBindFlag(activity.getApplicationContext(), false);
        } else {
            UserPrefs.setUnionLoginBindFlag(activity.getApplicationContext(), true);
        }
        // Saves the phone and the display name. refreshHeader reads the name back on the next
        // visit, before the network reply.
        if (object != null) {
            UserPrefs.savePhone(activity.getApplicationContext(), object.getMobile());
            SharedPreferences.Editor e = activity.getSharedPreferences("user", Activity.MODE_PRIVATE).edit();
            e.putString("DisplayNameForAccountActivity", object.getDisplayName());
            e.commit();
        }

        if(account != null) {
            loadHeaderImages(object.getHeadBigBgUrl(),object.getHeadSmallBgUrl());
        }

        if (object != null && object.getHomeBanner() != null) {
            endAdView.setTag(object.getHomeBanner());
            endAdView.setVisibility(View.VISIBLE);
            endAdView.setImageURI(object.getHomeBanner().getIconUrl());
        } else {
            endAdView.setVisibility(View.GONE);
        }

        // The balance view's tag carries the recharge link for onClick, with "" when absent.
        if (Session.getInstance().isLogin() && object != null) {
            findViewById(R.id.activity_my_account_balance).setTag(
                    (TextUtils.isEmpty(object.getRechargeUrl()) ? "" : object.getRechargeUrl()));
            showAssetSummary(object.getBalance(), object.getCouponCount(), object.getUB());
        } else {
            showAssetSummary("-", "-", "-");
        }

        // Each badge count is parsed with Integer.parseInt. For example, "3" shows a badge reading
        // 3 and "0" hides it. A non-numeric value throws, and the catch skips the remaining
        // badges, leaving them as they were.
        try {
            if (Session.getInstance().isLogin() && object != null) {
                if (object.getOrderTips() != null) {
                    if (object.getOrderTips().getNoPayCount() != null && Integer.parseInt(object.getOrderTips().getNoPayCount()) > 0) {
                        findViewById(R.id.activity_my_account_head_main_daizhifu_num).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.activity_my_account_head_main_daizhifu_num)).setText(object.getOrderTips().getNoPayCount());
                    } else {
                        findViewById(R.id.activity_my_account_head_main_daizhifu_num).setVisibility(View.GONE);
                    }

                    if (object.getOrderTips().getReceivingCount() != null && Integer.parseInt(object.getOrderTips().getReceivingCount()) > 0) {
                        findViewById(R.id.activity_my_account_head_main_daishouhuo_num).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.activity_my_account_head_main_daishouhuo_num)).setText(object.getOrderTips().getReceivingCount());
                    } else {
                        findViewById(R.id.activity_my_account_head_main_daishouhuo_num).setVisibility(View.GONE);
                    }

                    if (object.getOrderTips().getCommentCount() != null && Integer.parseInt(object.getOrderTips().getCommentCount()) > 0) {
                        findViewById(R.id.activity_my_account_head_main_pingjia_num).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.activity_my_account_head_main_pingjia_num)).setText(object.getOrderTips().getCommentCount());
                    } else {
                        findViewById(R.id.activity_my_account_head_main_pingjia_num).setVisibility(View.GONE);
                    }
                }
            } else {
                findViewById(R.id.activity_my_account_head_main_daizhifu_num).setVisibility(View.GONE);
                findViewById(R.id.activity_my_account_head_main_daishouhuo_num).setVisibility(View.GONE);
                findViewById(R.id.activity_my_account_head_main_pingjia_num).setVisibility(View.GONE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Logged in, the avatar shows the user photo only when a response exists. Logged out, it
        // shows a bundled resource.
        if (Session.getInstance().isLogin()) {
            if (object != null) {
                ((SimpleDraweeView) findViewById(R.id.activity_my_account_head_main_user_hd_icon)).
                        setImageURI(object.getUserPhoto());
            }
        } else {
            ((SimpleDraweeView) findViewById(R.id.activity_my_account_head_main_user_hd_icon)).
                    setImageURI(Uri.parse("res://包名(实际可以是任何字符串甚至留空)/2130838332"));
        }


        if (Session.getInstance().isLogin() && object != null) {
            ((TextView) findViewById(R.id.activity_my_account_head_main_userName)).setText(object.getDisplayName());
            ((TextView) findViewById(R.id.activity_my_account_head_main_userLv)).setText(object.getUserLevelText());
            // Levels "6", "5" and "4" get their own badge icons; "1" to "3" and any other value
            // get the regular one. setBounds is needed because setCompoundDrawables draws a
            // drawable with the bounds it already has.
            if(object.getUserLevel() != null) {
                switch (object.getUserLevel()) {
                    case "6":{
                        Drawable lv = ColorUtils.getDrawable(getResources(), R.mipmap.v4_platinum_members);
                        lv.setBounds(0, 0,
                                lv.getMinimumWidth(),
                                lv.getMinimumHeight());

                        ((TextView) findViewById(R.id.activity_my_account_head_main_userLv)).setCompoundDrawables(lv, null, null, null);
                        break;
                    }
                    case "5":{
                        Drawable lv = ColorUtils.getDrawable(getResources(), R.mipmap.v4_gold_members);
                        lv.setBounds(0, 0,
                                lv.getMinimumWidth(),
                                lv.getMinimumHeight());

                        ((TextView) findViewById(R.id.activity_my_account_head_main_userLv)).setCompoundDrawables(lv, null, null, null);
                        break;
                    }
                    case "4":{
                        Drawable lv = ColorUtils.getDrawable(getResources(), R.mipmap.v4_silver_member);
                        lv.setBounds(0, 0,
                                lv.getMinimumWidth(),
                                lv.getMinimumHeight());

                        ((TextView) findViewById(R.id.activity_my_account_head_main_userLv)).setCompoundDrawables(lv, null, null, null);
                        break;
                    }
                    case "3":
                    case "2":
                    case "1":
                    default:{
                        Drawable lv = ColorUtils.getDrawable(getResources(), R.mipmap.v4_regular_members);
                        lv.setBounds(0, 0,
                                lv.getMinimumWidth(),
                                lv.getMinimumHeight());

                        ((TextView) findViewById(R.id.activity_my_account_head_main_userLv)).setCompoundDrawables(lv, null, null, null);
                        break;
                    }
                }
            }
        } else {
            // When logged out, the level line is hidden and the name is reset to the
            // login/register label.
            findViewById(R.id.activity_my_account_head_main_userLv).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.activity_my_account_head_main_userName)).setText("登录/注册");
        }

        if (scrollView.getScrollY() <= 1) {
            if (Session.getInstance().isLogin()) {
                signView.setVisibility(View.GONE);
                userLevelView.setVisibility(View.GONE);
            } else {
                signView.setVisibility(View.GONE);
                userLevelView.setVisibility(View.GONE);
            }
        }

        // A new adapter is built on every bind. Each row is tagged with its EAccountIcon so that
        // IconClickListener can route it.
        if (object != null && object.getIconList() != null) {
            iconRecyclerView.setAdapter(new com.zhy.base.adapter.recyclerview.CommonAdapter<EAccountIcon>(activity,
                    R.layout.v4_item_account_content, object.getIconList()) {
                @Override
                public void convert(com.zhy.base.adapter.ViewHolder holder, EAccountIcon data) {
                    holder.setText(R.id.v4_item_account_text, data.getIconName());
                    holder.setTag(R.id.v4_item_account_item, data);
                    ((SimpleDraweeView) holder.getView(R.id.v4_item_account_icon)).setImageURI(data.getIconUrl());

                    // The "11" row's dot is captured here and shown at once according to the
                    // current unread count.
                    if (data.getLinkType().equals("11")) {
                        messagePointView = holder.getView(R.id.v4_item_account_point);
                        refreshMessageDot();
                    }

                    holder.setOnClickListener(R.id.v4_item_account_item, new IconClickListener());
                }
            });
        }

        // Check-in pill: shown only for a logged-in user whose response includes check-in data,
        // and hidden otherwise. The check-in object is kept on the view's tag.
        if (Session.getInstance().isLogin() && object != null && object.getCheckIn() != null) {
            findViewById(R.id.activity_my_account_head_main_sign).setBackgroundResource(R.drawable.v4_shape_account_sign_90);
            findViewById(R.id.activity_my_account_head_main_sign).setTag(object.getCheckIn());
            if (object.getCheckIn().getIsCheckIn() != null && object.getCheckIn().getIsCheckIn().equals("1")) {

                // Pending case: the full check-in text is shown now, and after 1500 ms
                // animateSignText swaps in the shorter text and narrows the pill.
                if (checkInPending) {
                    checkInPending = false;

                    // The no-argument Handler binds to the looper of the thread running this
                    // method.
                    Handler handler = new Handler() {
                    };

                    handler.postDelayed(new Runnable() {

                        public void run() {
                            animateSignText(object.getCheckIn().getCheckInText(), object.getCheckIn().getIndentText());

                        }

                    }, 1500);
                    signView.setBackgroundResource(R.drawable.v4_shape_account_sign_30);
                    signView.setText(object.getCheckIn().getCheckInText());
                    signView.setCompoundDrawables(null, null, null, null);
                    signView.setPadding(DisplayUtils.getInstance(activity).dp2px(11), DisplayUtils.getInstance(activity).dp2px(9), DisplayUtils.getInstance(activity).dp2px(11), DisplayUtils.getInstance(activity).dp2px(9));


                } else {

                    // An already-checked-in user sees the server's indent text, or a default label
                    // when it is empty. The pill stops responding to taps.
                    if(object.getCheckIn().getIndentText() != null && !object.getCheckIn().getIndentText().isEmpty()){
                        signView.setText(object.getCheckIn().getIndentText());
                    }else {
                        signView.setText("已签到");
                    }

                    signView.setCompoundDrawables(null, null, null, null);
                    signView.setPadding(DisplayUtils.getInstance(activity).dp2px(11), DisplayUtils.getInstance(activity).dp2px(9), DisplayUtils.getInstance(activity).dp2px(11), DisplayUtils.getInstance(activity).dp2px(9));

                    signView.setClickable(false);
                    signView.setBackgroundResource(R.drawable.v4_shape_account_sign_30);

                }

            } else {
                // Not checked in: the server's text is shown only when the isCheckIn value is
                // present, otherwise a default prompt.
                if (object != null && object.getCheckIn().getIsCheckIn() != null) {

                    signView.setText(object.getCheckIn().getCheckInText());

                } else {
                    signView.setText("签到送好礼");
                }

                signView.setClickable(true);

                // WRAP_CONTENT undoes any fixed width that animateSignText left on the pill.
                ViewGroup.LayoutParams lp = signView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                signView.setLayoutParams(lp);

                Drawable dateIcon = ColorUtils.getDrawable(getResources(), R.mipmap.v4_date);
                Drawable arrowIcon = ColorUtils.getDrawable(getResources(), R.mipmap.v4_arrow_green);

                dateIcon.setBounds(0, 0,
                        dateIcon.getMinimumWidth(),
                        dateIcon.getMinimumHeight());

                arrowIcon.setBounds(0, 0,
                        arrowIcon.getMinimumWidth(),
                        arrowIcon.getMinimumHeight());


                signView.setCompoundDrawables(dateIcon, null, arrowIcon, null);
                signView.setPadding(DisplayUtils.getInstance(activity).dp2px(5), DisplayUtils.getInstance(activity).dp2px(5), DisplayUtils.getInstance(activity).dp2px(7), DisplayUtils.getInstance(activity).dp2px(5));
                // The drawable padding of 6 is in raw pixels, unlike the dp2px paddings next to
                // it.
                signView.setCompoundDrawablePadding(6);

                checkInPending = false;
            }
        } else {
            findViewById(R.id.activity_my_account_head_main_sign).setVisibility(View.GONE);
        }

        // A bind can change content height, so the page is scrolled back to the top after the
        // layout pass.
        if (scrollView.getScrollY() > 0) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });

        }
    }

    /**
     * Called through MsgUpdatedReceiver when the main-news-updated broadcast arrives. It applies
     * the same icon rule as refreshHeader and refreshes the chat dot.
     */
    @Override
    public void onMsgUpdated() {
        if (Session.getInstance().isLogin() && MainActivity.getMsgCount(Session.getInstance()) > 0) {
            ((ImageView) findViewById(R.id.activity_my_account_head_set_news_btn)).setImageResource(R.drawable.message_prompt);
        } else {
            ((ImageView) findViewById(R.id.activity_my_account_head_set_news_btn)).setImageResource(R.drawable.message);
        }
        refreshMessageDot();
    }

    /**
     * Dispatches an icon's action by its link-type string. Several targets check the login state
     * here on their own, because grid taps do not go through requiresLogin. Link types not listed
     * fall to the update prompt.
     */
    private void handleIconClick(EAccountIcon tag) {
        switch (tag.getLinkType()) {
            case "0":// 无
                break;
            case "1": //商品详情

                // Records the icon id and the user-center page in the current tracking context
                // before opening the product detail.
                BaseEplusUtils.getInstance().current().
                        put(1, tag.getIconId()).
                        put(0, "page.usercenter");
                UIGoodDetailsFour.startDetails(activity, tag.getLinkCode());
                break;
            case "2":
                CategoryResultAndSearchResultActivity.startCategory(activity, tag.getLinkCode());


                // The category list view is tracked with the home view as both referrer values.
                EPlus plus = EPlusTracker.createEvent("ygm.commditylist.view").
                        setYgm_action_referrer("ygm.home.view").setYgm_action_type("0");

                plus.setReferrer("ygm.home.view");
                EPlusTracker.track(plus);
                break;
            case "3": //网页
                UIWebPage.startActivityByLoadURL(activity, tag.getLinkUrl());
                break;
            case "4":
                CategoryResultAndSearchResultActivity.startSearch(activity, tag.getLinkCode());
                break;
            case "5"://我的优惠券列表/订单列表
                // Chosen by substring. A URL containing "couponlist" opens coupons even if it also
                // contains "orderlist". A URL with neither, or a null URL, does nothing.
                String url = tag.getLinkUrl();
                if (url != null) {
                    boolean coupon = url.indexOf("couponlist") > -1;
                    boolean order = url.indexOf("orderlist") > -1;
                    if (coupon || order) {
                        if (!Session.getInstance().isLogin()) {
                            Intent intentLogin = new Intent(activity, UILogin.class);
                            activity.startActivity(intentLogin);
                        } else {
                            if (coupon) {
                                CouponList4AllActivity.start(activity, 0);
                            } else {
                                OrderListActivity.launch(activity, 0);
                            }
                        }

                    }
                }
                break;
            case "6":
                new UpdateDialog(activity).show();
                break;
            case "7"://我的E盒子
                if (!Session.getInstance().isLogin()) {
                    Intent intentLogin = new Intent(activity, UILogin.class);
                    startActivity(intentLogin);
                } else {
                    Intent i = new Intent(activity, EboxHomeActivity.class);
                    startActivity(i);
                }
                break;
            case "8"://收货地址
                if (!Session.getInstance().isLogin()) {
                    openActivity(UILogin.class);
                } else {
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.deliveryaddress").setYgm_action_type("1"));
                    Intent intent = new Intent();
                    intent.setClass(activity, UISettlementAddress.class);
                    intent.putExtra("IsAddressManager", true);
                    startActivity(intent);
                }
                break;
            case "9"://充值卡
                if (Session.getInstance().isLogin()) {
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.rechargecard").setYgm_action_type("1"));
                    Intent intent = new Intent();
                    intent.putExtra("CardDesc", tag.getLinkUrl());
                    intent.setClass(activity, UIRecharge.class);
                    startActivity(intent);
                } else {
                    openActivity(UILogin.class);
                }
                break;
            case "10"://转移到常见问题页面
                EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.faq").setYgm_action_type("1"));
                openActivity(UIAccountFAQ.class);
                break;
            case "11"://在线客服
                EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.onlinecs").setYgm_action_type("1"));
                Intent intent2 = new Intent(activity, CustomService.class);
                startActivity(intent2);
                // Opening the chat clears the unread flag and hides the dot right away, without
                // waiting for a message-updated broadcast.
                MainActivity.clearHuanxinUnreadFlag(activity);
                refreshMessageDot();
                break;
            case "12"://我的订单-全部订单
                if (Session.getInstance().isLogin()) {
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.orderlist.view").setYgm_action_type("0"));
                    OrderListActivity.launch(activity, 0);
                } else {
                    openActivity(UILogin.class);
                }
                break;
            case "13"://服务电话
                EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.servicetel").setYgm_action_type("1"));
                callServicePhone();
                break;
            // Types "14", "17" and "18" only broadcast the change_activity action with
            // ActivityCode 0, 3 or 4 and IsFromMain set. Receivers of that action decide what to
            // show.
            case "14":
                Intent intentToFresh = new Intent("change_activity");
                Bundle bundle = new Bundle();
                bundle.putInt("ActivityCode", 0);
                bundle.putBoolean("IsFromMain", true);
                intentToFresh.putExtras(bundle);
                activity.sendBroadcast(intentToFresh);
                break;
            case "15":
                openActivity(UILogin.class);
                break;
            case "16":
                openActivity(UIRegister.class);
                break;
            case "17":
                Intent intentToFresh2 = new Intent("change_activity");
                Bundle bundle2 = new Bundle();
                bundle2.putInt("ActivityCode", 3);
                bundle2.putBoolean("IsFromMain", true);
                intentToFresh2.putExtras(bundle2);
                activity.sendBroadcast(intentToFresh2);
                break;
            case "18":
                Intent intentToFresh3 = new Intent("change_activity");
                Bundle bundle3 = new Bundle();
                bundle3.putInt("ActivityCode", 4);
                bundle3.putBoolean("IsFromMain", true);
                intentToFresh3.putExtras(bundle3);
                activity.sendBroadcast(intentToFresh3);
                break;
            case "19"://我的优惠券
                if (!Session.getInstance().isLogin()) {
                    activity.startActivity(new Intent(activity, UILogin.class));
                } else {
                    CouponList4AllActivity.start(activity, 0);
                }

                break;

            case "30"://weex Activity
                WeexBlockModelPage.startByReqURL(activity, tag.getLinkUrl(), null);
                break;

            // An unknown link type asks the user to update the app. Confirming opens UpdateDialog,
            // and cancelling does nothing.
            default:
                LoadingDialog2.showConfirm(activity, "更新提示", "您当前使用的客户端版本暂不支持该功能，请及时更新最新版客户端。", "立即更新", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new UpdateDialog(activity).show();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
        }
    }

    /**
     * Confirming opens the dialer with the service number filled in. ACTION_DIAL does not place
     * the call itself. The helper dialog is dismissed first, and any exception from starting the
     * intent is swallowed.
     */
    private void callServicePhone() {
        LoadingDialog2.showConfirm(activity, getString(R.string.dialog_tips), getString(R.string.dialog_tip_phone), "拨打",
                null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:5550100"));
                            DialogHelper.getInstance().dismiss();
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * 显示账户资产概括
     */
    private void showAssetSummary(String balance, String coupon, String ub) {
        // If any of the three values is null, the method returns before touching any view, so the
        // previous summary stays.
        if (balance == null || coupon == null || ub == null) {
            return;
        }

        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(balance + "\n账户余额");
        // For example, "128.50" gets the main style on "128." (indexes 0 to 4) and the secondary
        // style on the last two characters "50". A value of two characters or fewer, such as "-",
        // is styled whole.
        if (balance.length() > 2) {
            style.setSpan(new TextAppearanceSpan(activity, R.style.MyAccountSpannedText), 0, balance.length() - 2,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new TextAppearanceSpan(activity, R.style.MyAccountSpannedTextEx), balance.length() - 2,
                    balance.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ((TextView) findViewById(R.id.activity_my_account_balance)).setText(style);
        } else {
            style.setSpan(new TextAppearanceSpan(activity, R.style.MyAccountSpannedText), 0, balance.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ((TextView) findViewById(R.id.activity_my_account_balance)).setText(style);
        }

        style = new SpannableStringBuilder();
        style.append(coupon + "\n优惠券");
        style.setSpan(new TextAppearanceSpan(activity, R.style.MyAccountSpannedText), 0, coupon.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ((TextView) findViewById(R.id.activity_my_account_coupon)).setText(style);

        style = new SpannableStringBuilder();
        style.append(ub + "\n悠币");
        style.setSpan(new TextAppearanceSpan(activity, R.style.MyAccountSpannedText), 0, ub.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ((TextView) findViewById(R.id.activity_my_account_UB)).setText(style);
    }

    /**
     * Shows showText and narrows the pill by the measured width of the rest of changeText. Runs
     * only when changeText is longer than showText.
     */
    public void animateSignText(final String changeText, final String showText) {

        // Treats the first showText.length() + 1 characters of changeText as covered by showText
        // plus one separator. For example, "Checked in +5" with "Checked in" measures only "+5".
        // The pill then shrinks over 500 ms from its current laid-out width to that width minus
        // the measured text and 10 px.
        if (changeText.length() > showText.length()) {
            signView.setText(showText);

            final float textWidth = signView.getPaint().measureText(changeText.substring(showText.length() + 1, changeText.length()));
            final ViewGroup.LayoutParams lp = signView.getLayoutParams();

            final float startWidth = (float) signView.getWidth();
            final float endWidth = signView.getWidth() - textWidth - 10;

            ValueAnimator va = ValueAnimator.ofFloat(0, 1f).setDuration(500l);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = ((Float) animation.getAnimatedValue()).floatValue();
                    lp.width = (int) (startWidth - (startWidth - endWidth) * v);
                    signView.setLayoutParams(lp);
                }
            });
            va.start();
        }


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding drops the receiver, just as onPause does.
        if(hidden && msgReceiver != null) {
            Session.getInstance().unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
        // Showing again repeats onResume's refresh path without the MainActivity tab check and
        // without restoring a pending tab.
        if (!hidden) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.norterix.honor.action.ACTION_MAINNEWS_UPDATED");
            msgReceiver = new MsgUpdatedReceiver(this);
            Session.getInstance().registerReceiver(msgReceiver, intentFilter);

            EPlusTracker.track(EPlusTracker.createEvent("ygm.usercenter.view").setYgm_action_type("0"));
            resumeCount++;
            refreshHeader();
            loadAccountData();
            refreshMessageDot();
        }
    }


    /**
     * Draws 1 px separators in the base-line colour between grid items. It reserves a matching 1
     * px in getItemOffsets, below each item in VERTICAL mode and to the right otherwise.
     */
    public class AccountDividerDecoration extends RecyclerView.ItemDecoration {

        private final int[] ATTRS = new int[]{
                android.R.attr.listDivider
        };

        private final Paint dividerPaint;
        private int orientation;

        public AccountDividerDecoration(Context context, int orientation) {
            // The styled attributes are read and recycled at once. The line colour comes from
            // dividerPaint instead.
            context.obtainStyledAttributes(ATTRS).recycle();
            setOrientation(orientation);

            dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dividerPaint.setColor(ColorUtils.getColor(activity.getResources(), R.color.v4_base_line));
            dividerPaint.setStyle(Paint.Style.FILL);
        }

        //设置列表方向
        public void setOrientation(int orientation) {
            // Only the two LinearLayoutManager orientations are accepted; any other value throws.
            if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
                throw new IllegalArgumentException("invalid orientation");
            }
            this.orientation = orientation;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }


        public void drawVertical(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            // Skips the last four children, which with four columns is the last full row. For
            // example, with 8 children lines are drawn under the first 4, and with 4 or fewer none
            // are drawn.
            for (int i = 0; i < childCount - 4; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView v = new RecyclerView(parent.getContext());
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        child.getLayoutParams();
                // The line sits just below each child's bottom margin and spans the parent's
                // padded width, inset 32 px on each side. Every child in a row therefore draws at
                // the same height.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + 1;


                if (dividerPaint != null) {
                    //画线
                    c.drawRect(left + 32, top, right - 32, bottom, dividerPaint);
                }
            }
        }

        public void drawHorizontal(Canvas c, RecyclerView parent) {

            final int paddingTop = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            // Uses the same child range as drawVertical, so the last four children get no line.
            for (int i = 0; i < childCount - 4; i++) {
                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        child.getLayoutParams();

                final int left = child.getRight() + params.rightMargin;

                if (dividerPaint != null) {
                    //画线
                    c.drawRect(left + 32, paddingTop, paddingTop + 1, bottom - 2, dividerPaint);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The 1 px gap below each item is where drawVertical paints its line.
                outRect.set(0, 0, 0, 1);
            } else {
                outRect.set(0, 0, 1, 0);
            }
        }
    }


    /**
     * Shared by every grid row. Views without a tag are ignored.
     */
    public class IconClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Logger.debug(logTag, "item被点击---------------------------" );
                // Navigation runs first. The click is then tracked with the icon's id and name
                // taken from the same tag.
                handleIconClick((EAccountIcon) v.getTag());

                EPlus plus = EPlusTracker.createEvent("ygm.usercenter.navicon.click").setYgm_action_type("1")
                        .setYgm_action_tag((((EAccountIcon) v.getTag()).getIconId()))
                        .setYgm_action_group(((EAccountIcon) v.getTag()).getIconName());
                EPlusTracker.track(plus);
            }
        }
    }
}
