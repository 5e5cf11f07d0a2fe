/*
 * Shows the account's devices as swipeable pages in a ViewPager, one page per device plus a
 * default page at the end, with a row of dot indicators, the account balance and a recharge popup.
 * On start, initContent wires the controls and calls loadDevices; a successful reply goes to
 * showDevices, which builds the fragments list, sets the adapter, stores the balance and URLs and
 * rebuilds the dots. onResume reloads the list through refreshDevices and updateDevices when the
 * Session flag asks for it, and fetches the balance again after a recharge screen was opened. The
 * fragments list and pagerAdapter are shared by the build, page-selection and teardown code, and
 * public methods let callers drive the recording overlay.
 */
package com.norterix.Ebox.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norterix.Ebox.adapter.RechargeOptionAdapter;
import com.norterix.Ebox.adapter.ViewPagerAdapter;
import com.norterix.Ebox.entity.EboxInfoDataEntity;
import com.norterix.Ebox.entity.EboxInfoEntity;
import com.norterix.Ebox.fragment.EboxActivateFragment;
import com.norterix.Ebox.fragment.EboxHomeDefaultFragment;
import com.norterix.Ebox.fragment.EboxHomeFragment;
import com.norterix.Ebox.widget.ClawView;
import com.norterix.Ebox.widget.RecordView;
import com.norterix.Ebox.widget.RecorderGradientView;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.Session;
import com.norterix.honor.R;
import com.norterix.honor.UIRecharge;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.util.ColorUtils;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.Logger;
import com.norterix.utils.PopupBuilder;
import com.norterix.utils.PriceFormatter2;
import com.norterix.utils.SuperLinkNavigator;
import com.norterix.utils.permission.PermissionHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Balance and URL fields are filled only by showDevices, and the click handlers read them later;
 * until the first reply they are null, so the order-center and recharge actions do nothing.
 */
public class EboxHomeActivity extends BaseBoxFragmentActivity {
    public static ThreadGroup refreshThreadGroup = new ThreadGroup("Ebox-Refresh-Group");

    private LinearLayout recorderBackground;
    private View recorderCover;
    private View headerCover;
    private RecordView recordView;

    private ImageView backImage;
    private TextView titleText;
    private RelativeLayout couponButton;
    private RelativeLayout orderFormButton;

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;

    private TextView accountMoneyText;
    private String balance;
    private String cardRechargeDescUrl;
    private String rechargeUrl;
    private String orderCenterUrl;
    /**
     * Set only when a recharge screen is actually launched; onResume then fetches the balance once
     * and clears the flag, so the shown amount catches up when the user returns.
     */
    private boolean pendingRecharge = false;
    private LinearLayout guideDotsLayout;
    /**
     * A new popup is built on each tap of the pay button; the option and footer handlers dismiss
     * whichever popup this field holds at click time.
     */
    PopupBuilder.Popup rechargeDialog = null;

    /**
     * Sets activity_ebox_home as the content view here and returns 0 instead of a layout id.
     */
    @Override
    protected int getLayoutResId() {
        setContentView(R.layout.activity_ebox_home);

        return 0;
    }

    @Override
    protected void initViews() {
        backImage = (ImageView) findView(R.id.imgview_back);
        titleText = (TextView) findView(R.id.txt_titmain);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleText.setTextColor(ColorUtils.getColor(getResources(), R.color.black_deep));
        titleText.setText(getResources().getString(R.string.bound_home_title));

        couponButton = (RelativeLayout) findView(R.id.ebox_coupon_btn);
        couponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EPlusTracker.track(EPlusTracker.createEvent("home", "ygm.diandian.home.couponscenter.click").setYgm_action_type("1")
                        .setYgm_action_referrer_tag((Session.getInstance().getReferrerTag())));
                startActivity(new Intent(EboxHomeActivity.this, BoxCouponListActivity.class));
            }
        });

        orderFormButton = (RelativeLayout) findView(R.id.ebox_orderform_btn);
        orderFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EPlusTracker.track(EPlusTracker.createEvent("home", "ygm.diandian.home.ordercenter.click").setYgm_action_type("1")
                        .setYgm_action_referrer_tag((Session.getInstance().getReferrerTag())));
                // orderCenterUrl is set only in showDevices, so a tap before the first device list
                // loads is ignored; refreshDevices does not change it.
                if (!TextUtils.isEmpty(orderCenterUrl))
                    UIWebPage.startActivityByLoadURL(EboxHomeActivity.this, orderCenterUrl);
            }
        });
    }

    @Override
    protected void initContent() {
        accountMoneyText = (TextView) findView(R.id.home_account_money_text);

        recorderBackground = (LinearLayout) findView(R.id.ebox_home_recorder_bg);
        recorderCover = findView(R.id.ebox_home_recorder_bgcover);
        headerCover = findView(R.id.header_cover);

        recordView = (RecordView) findView(R.id.ebox_record_anim_view);

        recordView.setOnCountDownListener(new RecordView.OnCountDownListener() {
            @Override
            public void onCountDownFinished() {
                Logger.debug("ebox", "蒙版计时结束");
            }
        });

        findView(R.id.home_pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EPlusTracker.track(EPlusTracker.createEvent("ygm.bearpaw.recharge.click"));
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Despite its name, density holds 140dp converted to pixels, e.g. 420.0 on a
                // display with density 3.0; it is truncated to an int and passed to build.
                float density = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 140, dm);

                View bottomView = LayoutInflater.from(mActivity).inflate(
                        R.layout.layout_uiaccountinfobottomwindowbottomview,
                        null, true);

                bottomView.setLayoutParams(PopupBuilder.createLayoutParams(mActivity, Gravity.TOP
                        | Gravity.LEFT));
                // Tapping the footer logs a cancel action and dismisses the popup without opening
                // anything.
                bottomView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.bearpaw.rechargechoose.click").setYgm_action_tag(
                                getString(R.string.useraction_ebox_recharge_cancel)));
                        rechargeDialog.dismiss();
                    }
                });
                // One click listener serves every option row; the tapped view's Integer tag picks
                // the action, 0 for online recharge and 1 for card recharge, and any other tag
                // only dismisses the popup.
                rechargeDialog = new PopupBuilder(
                        mActivity)
                        .setAdapter(new RechargeOptionAdapter(
                                mActivity, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                rechargeDialog.dismiss();
                                // Each option view must carry an Integer tag, because the cast
                                // unboxes it before the comparison.
                                if ((Integer) v.getTag() == 0) {
                                    EPlusTracker.track(EPlusTracker.createEvent("ygm.bearpaw.rechargechoose.click").setYgm_action_tag(
                                            getString(R.string.useraction_ebox_recharge_online)));
                                    if (!TextUtils.isEmpty(rechargeUrl)) {

                                        // Opens rechargeUrl through the navigator with type 3;
                                        // pendingRecharge is set only when a URL exists, so the
                                        // balance is refetched only after a screen really opened.
                                        SuperLinkNavigator.startActivityByType(mActivity, 3,
                                                rechargeUrl);
                                        pendingRecharge = true;
                                    }
                                } else if ((Integer) v.getTag() == 1) {
                                    EPlusTracker.track(EPlusTracker.createEvent("ygm.bearpaw.rechargechoose.click").setYgm_action_tag(
                                            getString(R.string.useraction_ebox_recharge_deposit)));
                                    if (!TextUtils.isEmpty(cardRechargeDescUrl)) {
                                        // UIRecharge receives the card description URL under the
                                        // CardDesc extra.
                                        Intent el = new Intent();
                                        el.putExtra("CardDesc",
                                                cardRechargeDescUrl);
                                        el.setClass(mActivity, UIRecharge.class);
                                        startActivity(el);
                                        pendingRecharge = true;
                                    }
                                }
                            }
                        }, dm))
                        .setParentView(findViewById(R.id.activity_ebox_home))
                        .setRecyclerListener(new RecyclerView.RecyclerListener() {
                            @Override
                            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                            }
                        })
                        .setFooterView(bottomView)
                        .build((int) density);

                rechargeDialog.show();
            }
        });

        viewPager = (ViewPager) findView(R.id.home_viewPager);
        guideDotsLayout = (LinearLayout) findView(R.id.linear_guide_dots);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Highlights the dot whose index matches the page position reported while
                // scrolling.
                highlightDot(position);
            }

            @Override
            public void onPageSelected(int position) {
                // Notifies only EboxHomeFragment pages: the one at the selected index gets
                // onSelected and every other one gets onUnselected, while activation and default
                // pages still count toward the index. With pages [activate, home, home, default]
                // and position 2, index 1 is unselected and index 2 selected.
                try {
                    int currentIndex = 0;
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof EboxHomeFragment) {
                            EboxHomeFragment homeFragment = (EboxHomeFragment) fragment;
                            if (position == currentIndex)
                                homeFragment.onSelected();
                            else
                                homeFragment.onUnselected();
                        }

                        currentIndex += 1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Runs after every view above is bound, since showDevices writes to viewPager,
        // accountMoneyText and guideDotsLayout.
        loadDevices();
    }

    /**
     * Assumes every child of guideDotsLayout is an ImageView, as refreshGuideDots adds them; a
     * position outside the child range leaves all dots unhighlighted.
     */
    private void highlightDot(int position) {
        for (int i = 0; i < guideDotsLayout.getChildCount(); i++) {
            ImageView image = (ImageView) guideDotsLayout.getChildAt(i);
            if (i == position)
                image.setImageResource(R.mipmap.page_now);
            else
                image.setImageResource(R.mipmap.page);
        }
    }

    /**
     * Shows a loading dialog and posts the device-list request; both callback paths dismiss the
     * dialog. Only response code "1" builds the pages; other codes show the server message, and
     * errors show nothing.
     */
    private void loadDevices() {
        LoadingDialog2.show(mActivity);
        ApiClient.post("norterix.mapi.v3.qkuser.qkdevice.list.get", new ApiCallback(EboxInfoEntity.class) {
            @Override
            public void onSuccess(Object result, ApiResponse.Head response) {
                handleDevices((EboxInfoEntity) result, response);
            }

            @Override
            public void onError(Exception ex, int statusCode) {
                LoadingDialog2.dismiss();
            }

            public void handleDevices(EboxInfoEntity result, ApiResponse.Head response) {
                LoadingDialog2.dismiss();
                if (response.getCode().equals("1")) {
                    Logger.debug("ebox", "盒子的数量：" + result.getQks().size());
                    // Stores the voice detail URL in the shared Session so it remains available
                    // after this reply.
                    Session.getInstance().setQkVoiceDetailUrl(result.getQkVoiceDetailUrl());
                    showDevices(result);
                } else {
                    showLongText(response.getMessage());
                }
            }
        });
    }

    /**
     * Builds one page per device in reply order: activation status "0" gets an activation page
     * with the device id, ads and index, and any other status gets a home page with the whole
     * device entry. A default page with the ads is always appended, so two devices give three
     * pages and three dots, and no devices still give one page.
     */
    private void showDevices(EboxInfoEntity result) {
        orderCenterUrl = result.getOrderCenterUrl();

        fragments = new ArrayList<>();


        for (int i = 0; i < result.getQks().size(); i++) {
            // 待激活的设备显示激活页面，已激活的显示首页
            if ("0".equals(result.getQks().get(i).getActivateStatus())) {
                fragments.add(EboxActivateFragment.newInstance(result.getQks().get(i).getQkDeviceId(),
                        result.getAdInfos(), i));
            } else {
                fragments.add(EboxHomeFragment.newInstance(result.getQks().get(i), i));
            }
        }

        fragments.add(EboxHomeDefaultFragment.newInstance(result.getAdInfos()));

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
                fragments);

        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page's fragment alive, so pages are not
        // recreated while swiping.
        viewPager.setOffscreenPageLimit(fragments.size());

        balance = result.getBalance();
        cardRechargeDescUrl = result.getCardRechargeDescUrl();
        rechargeUrl = result.getRechargeUrl();

        // The balance is shown only when non-empty, with ¥ prefixed; 0.8f and 1 are passed to
        // PriceFormatter2's relative-size formatting.
        if (!TextUtils.isEmpty(balance))
            PriceFormatter2.getInstance().setRelativeSizeText(
                    accountMoneyText, "¥" + balance, 0.8f, 1);

        // Runs after fragments is rebuilt, since the number of dots comes from its size.
        refreshGuideDots();
    }

    /**
     * Replaces all dots with one ImageView per page, the first marked current; the margins of 20
     * are raw pixels, not dp, so spacing varies with screen density.
     */
    private void refreshGuideDots() {

        guideDotsLayout.removeAllViews();

        for (int i = 0; i < fragments.size(); i++) {
            ImageView image = new ImageView(this);
            if (i == 0)
                image.setImageResource(R.mipmap.page_now);
            else
                image.setImageResource(R.mipmap.page);

            image.setScaleType(ImageView.ScaleType.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 20;
            params.rightMargin = 20;

            guideDotsLayout.addView(image, params);
        }

    }


    /**
     * Sends the same request as loadDevices, but shows a fixed message on error and on success
     * rebuilds the pages through updateDevices, leaving balance and URL fields as they were.
     */
    public void refreshDevices() {
        LoadingDialog2.show(mActivity);
        ApiClient.post("norterix.mapi.v3.qkuser.qkdevice.list.get", new ApiCallback(EboxInfoEntity.class) {
            @Override
            public void onSuccess(Object result, ApiResponse.Head response) {
                handleDevices((EboxInfoEntity) result, response);
            }

            @Override
            public void onError(Exception ex, int statusCode) {
                LoadingDialog2.dismiss();
                showLongText("请求服务器异常");
            }

            public void handleDevices(EboxInfoEntity result, ApiResponse.Head response) {
                LoadingDialog2.dismiss();
                if (response.getCode().equals("1")) {
                    Logger.debug("ebox", "update盒子的数量：" + result.getQks().size());
                    Session.getInstance().setQkVoiceDetailUrl(result.getQkVoiceDetailUrl());
                    updateDevices(result);
                } else {
                    showLongText(response.getMessage());
                }
            }
        });
    }

    /**
     * Removes the pager's child views and clears the shared list before refilling it with the same
     * rules as showDevices, then sets a new adapter so the pager rebuilds from the refreshed list.
     * showDevices must have run first, because fragments has to be non-null for clear().
     */
    private void updateDevices(EboxInfoEntity result) {
        viewPager.removeAllViewsInLayout();
        viewPager.removeAllViews();

        fragments.clear();

        for (int i = 0; i < result.getQks().size(); i++) {
            // 待激活的设备显示激活页面，已激活的显示首页
            if ("0".equals(result.getQks().get(i).getActivateStatus())) {
                fragments.add(EboxActivateFragment.newInstance(result.getQks().get(i).getQkDeviceId(),
                        result.getAdInfos(), i));
            } else {
                fragments.add(EboxHomeFragment.newInstance(result.getQks().get(i), i));
            }
        }

        fragments.add(EboxHomeDefaultFragment.newInstance(result.getAdInfos()));

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
                fragments);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(fragments.size());

        refreshGuideDots();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared as soon as the request starts, so one raised flag causes one reload
        // even though the reply arrives later.
        if (Session.getInstance().isEboxRefreshNeeded()) {
            refreshDevices();
            Session.getInstance().setEboxRefreshNeeded(false);
        }

        // The balance is refetched once for each return from a recharge screen.
        if (pendingRecharge)
        {
            refreshBalance();
            pendingRecharge = false;
        }
    }

    /**
     * Posts the user request without an entity class, so result is parsed here as a JSON string
     * and its Balance field shown; optString gives an empty string when Balance is absent, leaving
     * just ¥. A failure, a code other than "1" or a JSON error leaves the previous amount.
     */
    private void refreshBalance() {
        ApiClient.post("norterix.mapi.user.get", new ApiCallback() {
            @Override
            public void onSuccess(Object result, ApiResponse.Head response) {
                try {
                    if (response.getCode().equals("1")) {
                        JSONObject obj = new JSONObject((String) result);

                        PriceFormatter2.getInstance().setRelativeSizeText(
                                accountMoneyText, "¥" + obj.optString("Balance"), 0.8f, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception ex, int statusCode) {

            }
        });
    }

    /**
     * Passes every permission result to PermissionHelper together with a prompt text about
     * microphone and storage access.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.handlePermissionsResult(mActivity, requestCode, permissions, grantResults, null, "开启晨光小盒语音录制功能，需要访问您的麦克风,存储空间");
    }

    public void setVolume(int volume) {
        recordView.setVolume(volume);
    }

    /**
     * Forwards the mode and countdown time to recordView; when its countdown ends, the listener
     * set in initContent only logs a message.
     */
    public void configureRecord(int model, int countdownTime) {
        recordView.setModel(model);
        recordView.setCountdownTime(countdownTime);
    }

    // 消费触摸事件，阻止其传递到下层视图
    View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Showing attaches the touch blocker to recorderCover and headerCover so touches do not reach
     * the page underneath; hiding sets the background and header cover to GONE, and a GONE view
     * receives no touches.
     */
    public void setRecordVisible(boolean visible) {
        if (visible) {
            recorderBackground.setVisibility(View.VISIBLE);
            recorderCover.setOnTouchListener(touchBlocker);
            headerCover.setVisibility(View.VISIBLE);
            headerCover.setOnTouchListener(touchBlocker);
        } else {
            recorderBackground.setVisibility(View.GONE);
            headerCover.setVisibility(View.GONE);
        }


    }

    public void startRecording() {
        recordView.start();
    }

    public void stopRecording() {
        recordView.stop();
    }

    /**
     * Looks the list background up by id on each call and toggles it between VISIBLE and GONE.
     */
    public void setListBackgroundVisible(boolean visible) {
        findViewById(R.id.ebox_home_list_bg).setVisibility(
                visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Empties the fragment list and notifies the adapter before the base teardown, then calls the
     * static release methods of ClawView and RecorderGradientView.
     */
    @Override
    protected void onDestroy() {
        if (null != fragments) {
            fragments.clear();
        }

        if (null != pagerAdapter) {
            pagerAdapter.notifyDataSetChanged();
        }
        super.onDestroy();

        ClawView.release();

        RecorderGradientView.release();

    }

    /**
     * Requests storage, audio recording and audio-settings permissions with request code 100 on
     * every creation, with answers arriving in onRequestPermissionsResult, then records the
     * page-entry event with the session's referrer tag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PermissionHelper.requestPermissions(mActivity, 100, null, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);

        EPlusTracker.track(EPlusTracker.createEvent("home", "ygm.diandian.home.into").setYgm_action_type("0")
                .setYgm_action_referrer_tag((Session.getInstance().getReferrerTag())));
    }
}
