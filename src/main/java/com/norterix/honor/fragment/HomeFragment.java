/*
 * Builds and drives the shop home screen: a pull-to-refresh list whose rows come from the server's
 * home response, a top bar with a city label and a message icon, popup, floating and bottom
 * advertisements, and a prompt to switch to the located city. createView binds any response cached
 * in preferences, checks the saved login and requests fresh data. Every bind goes through
 * bindMainViews, which binds the header parts first and the list rows last. bindMode,
 * cachedHomeJson and lastRequestTime decide whether a response is rebound and when data is stale.
 * Showing the fragment re-registers the message receiver and may refetch; pausing or hiding
 * cancels the request and stops location updates.
 */
package com.norterix.honor.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.yglibary.codec.TextCodec;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.EWidget.CountdownView;
import com.norterix.EWidget.ENoticeView;
import com.norterix.EWidget.WrapMoreView;
import com.norterix.EWidget.dialog.CstDialogBuilder;
import com.norterix.controls.CstBottomBar;
import com.norterix.entity.ConfigStore;
import com.norterix.entity.Session;
import com.norterix.entity.model.ECart;
import com.norterix.entity.model.EHomeBanner;
import com.norterix.entity.model.EHomeBannerAll;
import com.norterix.entity.model.EHomeBannerItem;
import com.norterix.entity.model.ESites;
import com.norterix.honor.R;
import com.norterix.honor.UISelectSites;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.activity.MsgListActivity;
import com.norterix.honor.activity.SearchActivity;
import com.norterix.honor.base.BaseFragment;
import com.norterix.honor.util.ColorUtils;
import com.norterix.honor.dialog.CstConfirmDialog;
import com.norterix.honor.gooddetailsfour.BannerImageHolder;
import com.norterix.honor.login.UILogin;
import com.norterix.honor.recievers.MsgUpdatedReceiver;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.net.ApiClient2;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.CartUtils;
import com.norterix.utils.DisplayUtils;
import com.norterix.utils.Logger;
import com.norterix.utils.SuperLinkNavigator;
import com.norterix.utils.TokenStore;
import com.norterix.utils.UserPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own click listener for the floating icon, as the AMap location listener registered
 * in startLocation, and as the callback of the MsgUpdatedReceiver created in onResume and
 * onHiddenChanged.
 */
public class HomeFragment extends BaseFragment implements OnClickListener, AMapLocationListener, MsgUpdatedReceiver.MsgUpdatedListener {
    /**
     * 该界面加载时的时间戳
     */
    private int lastRequestTime = (int) (System.currentTimeMillis() / 1000);
    /**
     * UI绑定模式，0：第一次创建
     */
    private int bindMode = 0;
    /**
     * Set only at the end of loadLocalHome. While it is false, showPopupAd and bindBottomAd return
     * early, so binding the cached response never shows the popup or the bottom advertisement;
     * only responses bound afterwards can.
     */
    private boolean dataLoaded = false;

    /**
     * Looks the cart badge up lazily in the bottom bar stored in Session under "cstBottomBar" and
     * keeps it once found. Returns null while that attribute is absent, and tries again on the
     * next call.
     */
    @Override
    public TextView getCartCountView() {
        if (cartCountView != null)
            return cartCountView;
        CstBottomBar cstBottomBar = (CstBottomBar) Session.getInstance().getAttribute("cstBottomBar");
        if (cstBottomBar != null) {
            cartCountView = (TextView) cstBottomBar.findViewById(R.id.txt5CartNum_bottom_bar);
        }
        return cartCountView;
    }

    private TextView cartCountView;
    /**
     * Layout params of the stretchable bottom image. They are captured when a pull past the end of
     * the list starts and changed on each later move event of that gesture.
     */
    private ViewGroup.LayoutParams bottomImageParams;

    /**
     * Y of the move event at which the list was first found unable to scroll further down; the
     * pull distance is measured from here.
     */
    private float touchStartY;

    /**
     * Called by MsgUpdatedReceiver. It switches between the plain and the prompt message icon
     * depending on whether MainActivity reports any unread count.
     */
    @Override
    public void onMsgUpdated() {
        setMsgIcon(MainActivity.getMsgCount(Session.getInstance()) > 0);
    }

    private LRecyclerView recyclerView;
    /**
     * Row adapter for the home list. bindBanners creates it once, while bindMode is 0, and wraps
     * it in lRecyclerViewAdapter, which is the adapter the list actually holds.
     */
    private com.zhy.base.adapter.recyclerview.MultiItemCommonAdapter bannerAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * Must run before anything that touches recyclerView or floatingIconView, because
     * finishRefresh, bindBanners and bindFloatingIcon use them without null checks.
     */
    private void initViews() {
        floatingIconView = findView(R.id.iv_activities);
        floatingIconView.setOnClickListener(this);
        recyclerView = findView(R.id.activity_home_page_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setIsUseRefreshView(true);
        // A pull-to-refresh refetches the home data and also broadcasts the news-refresh action to
        // any registered receiver. finishRefresh ends the spinner once the response or the error
        // arrives.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("Blin UIHomePage", "refreshing...");
                requestHomeData();
                Intent intent = new Intent();
                intent.setAction("com.norterix.honor.action.ACTION_REFRESH_NEWS");
                activity.sendBroadcast(intent);
            }
        });
        // Tapping the back-to-top view scrolls the list smoothly back to its first row.
        findView(R.id.activity_home_page_top_pic).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
        recyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrolled(int dx, int dy) {
                // The back-to-top view is shown only while the reported dy exceeds twice the
                // screen height, for example above 3840 px on a 1920 px tall screen. Otherwise it
                // is INVISIBLE and keeps its layout space.
                if (dy > DisplayUtils.getInstance(activity).getScreenHeight() * 2)
                    findView(R.id.activity_home_page_top_pic).setVisibility(View.VISIBLE);
                else
                    findView(R.id.activity_home_page_top_pic).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollStateChanged(int state) {
            }
        });
        // Load-more is switched off, so the empty load-more listener above is never needed: the
        // home list is one page built from a single response.
        recyclerView.setLoadMoreEnabled(false);
        // When a row is recycled, any notice view inside it stops flipping, so a carousel row
        // scrolled off screen does not keep animating. Rows that lack that view, or that are not
        // recyclable, are left alone.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder == null || !holder.isRecyclable() || holder.itemView == null)
                    return;
                if (holder.itemView.findViewById(R.id.home_banner_1000000_ComponentNavs_eNoticeView) == null)
                    return;
                if (holder.itemView.findViewById(R.id.home_banner_1000000_ComponentNavs_eNoticeView) instanceof ENoticeView) {
                    ((ENoticeView) holder.itemView.findViewById(R.id.home_banner_1000000_ComponentNavs_eNoticeView)).stopFlipping();
                }
            }
        });
    }

    private SimpleDraweeView headBackgroundView;

    private void initTopBar() {
        findView(R.id.home_msg_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks the tap before navigating. A logged-in user opens the message list and a
                // second event is tracked; anyone else is sent to the login screen.
                EPlusTracker.track(EPlusTracker.createEvent("ygm.home.message").setYgm_action_page("ygm.home").setYgm_action_type("1"));
                Intent i = new Intent();
                if (Session.getInstance().isLogin()) {
                    i.setClass(activity, MsgListActivity.class);
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.home.msg.click").setYgm_action_type("2"));
                } else
                    i.setClass(activity, UILogin.class);
                startActivity(i);
            }
        });
        ViewStub vsSiteTopBar = findView(R.id.vsSite_top_bar);
        // A ViewStub can be inflated only once, so initTopBar must run once per created view.
        // siteTextView, set just below, is later used by saveCity, onResume and onActivityResult
        // without null checks.
        vsSiteTopBar.inflate();
        siteTextView = findView(R.id.txtSite_top_bar);
        SharedPreferences sp = activity.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        String tmp = sp.getString("city", "");
        // City label sizing, repeated wherever the label is set: names of four or more characters
        // use 11 sp, while shorter ones use 14 sp and get two spaces on each side, so "AB" becomes
        // "  AB  ".
        if (tmp.length() >= 4)
            siteTextView.setTextSize(11);
        else {
            siteTextView.setTextSize(14);
            tmp = "  " + tmp + "  ";
        }
        siteTextView.setText(tmp);
        siteTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(activity, UISelectSites.class);
                i.putExtra("city", siteTextView.getText().toString());
                // Request code 10 is the one onActivityResult handles to show the picked city.
                startActivityForResult(i, 10);
            }
        });
        findView(R.id.home_title_bar_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SearchActivity.class));
            }
        });
    }

    /**
     * 高德地图定位服务
     */
    private AMapLocationClient locationClient;

    /**
     * Creates a new AMap client on each call and starts high-accuracy location with a 10-second
     * interval; fixes arrive in onLocationChanged. The client is stopped in onPause and on hiding,
     * and onResume calls this again when Session's location state reports loading.
     */
    private void startLocation() {
        locationClient = new AMapLocationClient(activity);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationClient.setLocationListener(this);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setInterval(10 * 1000L);
        locationOption.b(true);
        locationOption.d(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only a fix with error code 0 is used. The city and province suffix characters are
        // stripped, then the province, city and district are handed to the "location" background
        // task, whose result reaches onAsyncTaskEnd.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                String name = aMapLocation.getCity().replace("市", "");
                String provinceName = aMapLocation.getProvince().replace("省", "");
                String locationInfo = aMapLocation.getDistrict();
                startAsyncTask("location", new String[]{provinceName, name, locationInfo});
            }
        }
    }

    /**
     * Persists the chosen city to the "Setting" preferences and mirrors it into Session, marking
     * the site as changed. It then updates the label, asks the bottom bar to refresh its icons and
     * refetches the home data. Key pairing: "cityCode" gets id and "Cguid" gets code, matching
     * Session.setCityCode(id) and setCityId(code).
     */
    private void saveCity(String name, String code, String id, String districtId) {
        SharedPreferences sp = activity.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("city", name);
        editor.putString("cityCode", id);
        editor.putString("Cguid", code);
        editor.putString("distristId", districtId);
        // commit writes synchronously, so the preferences already hold the new city when
        // requestHomeData runs below.
        editor.commit();
        Session.getInstance().setSiteChanged(true);
        Session.getInstance().setSiteChanged(true);
        Session.getInstance().setDistrictId("");
        Session.getInstance().setCityName(name);
        Session.getInstance().setDistrictId(districtId);
        Session.getInstance().setCityId(code);
        Session.getInstance().setCityCode(id);
        if (name.length() >= 4)
            siteTextView.setTextSize(11);
        else {
            siteTextView.setTextSize(14);
            name = "  " + name + "  ";
        }
        siteTextView.setText(name);
        // Lets bindFloatingIcon show the floating icon again for the new city's response.
        floatingNeedsRefresh = true;
        // The bottom bar comes from a Session attribute that may be absent. The cast and the call
        // are guarded, so a missing bar only prints a stack trace.
        try {
            ((CstBottomBar) Session.getInstance().getAttribute("cstBottomBar")).refreshIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestHomeData();
    }

    private TextView siteTextView;

    @Override
    public void onAsyncTaskStart(String taskName, Object[] params) {
        super.onAsyncTaskStart(taskName, params);
    }

    /**
     * Dispatches, by task name, the background tasks started with startAsyncTask; params are the
     * String arrays built by the callers. An unknown name returns null, which onAsyncTaskEnd
     * reports with the generic data-error toast.
     */
    @Override
    public Object onAsyncTaskInBackground(String taskName, Object[] params) {
        if (taskName.equals("detec")) {
            return ApiClient2.detectUser((String) params[0], (String) params[1]);
        } else if (taskName.equals("location")) {
            return ApiClient2.getLocationCity((String) params[0], (String) params[1], (String) params[2]);
        } else if (taskName.equals("headerImg")) {
            return ApiClient2.getHeaderImg((String) params[0]);
        }
        return null;
    }

    /**
     * 首页信息
     */
    private void requestHomeData() {
        // Posts the home request. ApiCallback is given EHomeBannerAll.class, so onSuccess receives
        // that type, and success goes on to handleHomeResponse. onPause and hiding cancel the
        // request under the same method name.
        Logger.debug("Blin UIHomePage",
                "getHomeInfo run--------------------------");
        ApiClient.post("norterix.mapi.v4.app.home.get", new ApiCallback(EHomeBannerAll.class) {

            @Override
            public void onSuccess(Object data, ApiResponse.Head response) {
                handleHomeResponse((EHomeBannerAll) data, response);
            }

            @Override
            public void onError(Exception e, int errorCode) {
                Logger.info("Blin UIHomePage", "errorCode:" + errorCode + "   " + e.getMessage());
                finishRefresh();
                // On a failure before any bind, binding null creates the empty adapter, so the
                // list exists anyway, and moves bindMode to 1.
                if (bindMode == 0)
                    bindMainViews(null, bindMode);
                // No toast while paused, that is, after onPause or hiding has cancelled the
                // request.
                if (!paused) {
                    // Error code 10001 gets its own message prefix; both variants append
                    // ApiClient's text for the code.
                    if (errorCode == 10001) {
                        showToast(getResources().getString(
                                R.string.server_error_2) + ":" + ApiClient.errorOf(errorCode));
                    } else {
                        showToast(getResources().getString(
                                R.string.server_error_3) + ":" + ApiClient.errorOf(errorCode));
                    }
                }
            }

            /**
             * 处理Home相应数据
             *
             * @param data     data
             * @param response Response
             */
            public void handleHomeResponse(EHomeBannerAll data, ApiResponse.Head response) {
                // Restamps lastRequestTime with device time in seconds; currentTimestamp's result
                // does not depend on the server time passed to it.
                lastRequestTime = Integer.parseInt(currentTimestamp(response.getTime()));
                // Code "1" means success. The data is rebound unless its Gson JSON equals the
                // cached copy and bindMode is not 1. Example: after loadLocalHome has bound the
                // cache, bindMode is 1, so the first network response rebinds even when identical;
                // later identical responses only end the refresh.
                if (response.getCode() != null
                        && "1".equals(response.getCode())) {
                    if (cachedHomeJson != null
                            && new Gson().toJson(data).equals(cachedHomeJson)
                            && bindMode != 1) {
                        Logger.info("Blin UIHomePage",
                                "getinfo list_jsonresult no change and no necessary to update!!!");
                        finishRefresh();
                    } else {
                        bindMainViews(data, bindMode);
                    }
                } else {
                    // Other codes toast the server message. When that message is empty, the
                    // refresh spinner is not ended here.
                    if (!TextUtils.isEmpty(response.getMessage())) {
                        showToast(response.getMessage());
                        finishRefresh();
                    }
                }
            }
        });
    }

    //获取时间戳（精度为秒）
    public static String currentTimestamp(String time) {
        // Returns the current device time in whole seconds as a decimal string, taken from
        // System.currentTimeMillis; the argument does not affect the result.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return timestamp;
    }

    /**
     * Any cancelled background task ends the pull-to-refresh spinner before the base handling
     * runs.
     */
    @Override
    public void onAsyncTaskCancelled(String taskName) {
        Logger.info("Blin UIHomePage", "onAsyncTaskCancelled taskName:"
                + taskName);
        finishRefresh();
        super.onAsyncTaskCancelled(taskName);
    }

    /**
     * Any failed background task likewise ends the spinner before the base class handles the
     * error.
     */
    @Override
    public void onAsyncTaskError(String resultCode, String taskName,
                                 Exception error) {
        Logger.info("Blin UIHomePage",
                "onAsyncTaskError taskName:" + taskName);
        finishRefresh();
        super.onAsyncTaskError(resultCode, taskName, error);
    }

    /**
     * Handles both background tasks once they finish. A null result for any task shows the generic
     * data-error toast. "detec" with head code "2001" shows the server message and logs the user
     * out locally. "location" with code "1" passes the body's City object on to handleLocatedCity.
     * Exceptions, such as a missing head or code, are only printed.
     */
    @Override
    public void onAsyncTaskEnd(String resultCode, String taskName, Object[] params, Object data) {
        Logger.info("Blin UIHomePage", "onAsyncTaskEnd taskName:" + taskName);
        try {
            finishRefresh();
            if (data != null) {
                if (taskName.equals("detec")) {
                    ApiResponse result = (ApiResponse) data;
                    if ("2001".equals(result
                            .getHead().getCode())) {
                        showToast(result.getHead().getMessage());
                        logout();
                    }
                }
                if (taskName.equals("location")) {
                    ApiResponse result = (ApiResponse) data;
                    if (result.getHead().getCode().equals("1")) {
                        JSONObject json = result.getBody().optJSONObject("City");
                        if (json != null) {
                            if (json.optString("Id") != null
                                    && json.optString("Code") != null) {
                                handleLocatedCity(json);
                            }
                        }
                    }
                }
            } else {
                showToast("获取数据异常，请重试");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the local login: it blanks the stored phone and every credential key in the "user"
     * preferences, turns auto-login off and drops the token. It also empties the Session user id,
     * cart, order info and cart items, then reports a Logout analytics event. No server call is
     * made here.
     */
    public void logout() {
        UserPrefs.savePhone(activity, "");
        SharedPreferences sp = activity.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("auto", false);
        editor.putString("userId", "");
        editor.putString("openId", "");
        editor.putString("channel", "");
        editor.putString("username", "");
        editor.putString("pwd", "");
        editor.putString("DisplayName", "");
        editor.putString("LoginToken", "");
        editor.commit();
        TokenStore.clearToken(activity);
        Session.getInstance().setUserId("");
        Session.getInstance().setCart((ECart) null);
        Session.getInstance().setOrderInfo(null);
        CartUtils.clear();
        Session.getInstance().setCartItems((List) null);
        MobclickAgent.onEvent(activity, "Logout");
    }

    /**
     * Builds an ESites from the located city and asks the user whether to switch to it; optString
     * gives an empty string for any missing key. The skip test groups as three alternatives
     * because && binds tighter than ||: two fixed pairs of current and located ids, compared
     * case-insensitively, or exact equality of the two ids.
     */
    public void handleLocatedCity(JSONObject json) {
        // 已选站点与定位站点属于特定组合或相同时不切换
        if (Session.getInstance().getCityId().toLowerCase().equals("98373b1b-201c-4753-b540-14bb1cd6564e") && json.optString("Id").toLowerCase().equals("312d0556-0671-4f2e-8bac-7b8873b5a03a") ||
                Session.getInstance().getCityId().toLowerCase().equals("15b6c4e6-69f2-4001-a631-62c0c36102b1") && json.optString("Id").toLowerCase().equals("eabbe02f-59e0-46e6-90e7-cd8a89dbb98f") ||
                Session.getInstance().getCityId().equals(json.optString("Id")))
            return;

        ESites site = new ESites();
        site.setCode(json.optString("Code"));
        site.setId(json.optString("Id"));
        site.setIsShowDis(json.optString("IsShowDis"));
        site.setName(json.optString("Name"));
        site.setDistrictId(json.optString("DistrictId"));
        site.setDistrictName(json.optString("DistrictName"));
        // Arguments are positional: the located Id lands in showSiteConfirm's code parameter and
        // Code in its id parameter. saveCity keeps that order, so Session.setCityId receives the
        // Id.
        showSiteConfirm(
                json.optString("Name"),
                json.optString("Id"),
                json.optString("Code"),
                json.optString("IsShowDis"),
                site
        );
    }

    /**
     * The message icon is shown only when the response's IsShowMessage is "1"; a null response
     * leaves the icon as it is.
     */
    public void bindMessageIcon(EHomeBannerAll data) {
        if (data != null) {
            updateMsgBadge("1".equals(data.getIsShowMessage()),
                    MainActivity.getMsgCount(Session.getInstance()) > 0);
        }
    }

    private SimpleDraweeView floatingIconView;

    /**
     * With a header background URL, the image shows behind a transparent title bar. Otherwise the
     * image is hidden and the bar gets the solid colour RGB 56, 92, 154; this also happens when
     * data is null, for example after a failed first request.
     */
    public void bindTitleBackground(EHomeBannerAll data) {
        headBackgroundView = findView(R.id.home_page_title_bg);
        if (data != null
                && data.getHeadBackGroundImgs() != null
                && !TextUtils.isEmpty(data.getHeadBackGroundImgs().getHeadBackImgUrl())) {
            headBackgroundView.setImageURI(data.getHeadBackGroundImgs().getHeadBackImgUrl());
            headBackgroundView.setVisibility(View.VISIBLE);
            findView(R.id.home_page_title).setBackgroundColor(ColorUtils.getColor(activity, android.R.color.transparent));
        } else {
            headBackgroundView.setVisibility(View.GONE);
            findView(R.id.home_page_title).setBackgroundColor(Color.argb(255, 56, 92, 154));
        }
        // Below API 19 the title bar loses its padding and gets a fixed height of 40 dp, for
        // example 120 px at density 3.
        if (Build.VERSION.SDK_INT < 19) {
            findView(R.id.home_page_title).setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams layoutParams = findView(R.id.home_page_title).getLayoutParams();
            layoutParams.height = DisplayUtils.getInstance(activity).dp2px(40);
            findView(R.id.home_page_title).setLayoutParams(layoutParams);
        }
    }

    /**
     * Mode 0 builds the multi-type adapter over the banner list, or over an empty list when data
     * is null, and installs it; any other mode swaps the data into the existing adapter. Header,
     * footer, popup and bottom advertisements are bound next. Finally a non-null response is
     * cached as JSON, in memory and in preferences, for the unchanged-data check and the next cold
     * start.
     */
    public void bindBanners(EHomeBannerAll data, int mode) {
        if (mode == 0) {
            com.zhy.base.adapter.recyclerview.MultiItemTypeSupport<EHomeBanner> multiItemTypeSupport = new com.zhy.base.adapter.recyclerview.MultiItemTypeSupport<EHomeBanner>() {
                // Maps banner types to row layouts. Any unlisted type, including 1000002 and the 0
                // returned for an unparsable type, falls back to the single-image layout.
                @Override
                public int getLayoutId(int viewType) {
                    int result = R.layout.home_banner_1000002;
                    switch (viewType) {
                        case 1000000://图片轮播
                            result = R.layout.home_banner_1000000;
                            break;
                        case 1000001://限时抢购
                            result = R.layout.home_banner_1000001;
                            break;
                        case 1000003://双图片
                            result = R.layout.home_banner_1000003;
                            break;
                        case 1000004://上下结构的商品列表
                            result = R.layout.home_banner_1000004;
                            break;
                        case 1000005://商品网格
                            result = R.layout.home_banner_1000005;
                            break;
                        case 1000006://横向商品列表
                            result = R.layout.home_banner_1000006;
                            break;
                        case 2000001://文本信息
                            result = R.layout.home_banner_2000001;
                            break;
                        default:
                            break;
                    }
                    return result;
                }

                @Override
                public int getItemViewType(int position, EHomeBanner item) {
                    // A non-numeric BannerType is printed and treated as type 0.
                    int result = 0;
                    try {
                        result = Integer.parseInt(item.getBannerType());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            };
            ArrayList<EHomeBanner> list = new ArrayList<>();
            // Assigning bannerAdapter inside this expression is what lets later binds call
            // replaceData on it.
            lRecyclerViewAdapter = new LRecyclerViewAdapter(bannerAdapter = new com.zhy.base.adapter.recyclerview.MultiItemCommonAdapter<EHomeBanner>(activity,
                    data != null ? data.getBanners() : list, multiItemTypeSupport) {
                @Override
                public void convert(com.zhy.base.adapter.ViewHolder holder, EHomeBanner item) {
                    bindBannerItem(holder, item);
                }
            });
            recyclerView.setAdapter(lRecyclerViewAdapter);
        } else {
            bannerAdapter.replaceData(data == null ? null : data.getBanners());
        }
        bindHeadBanners(data);
        bindFootBanners(data);
        showPopupAd(data);
        bindBottomAd(data);
        // Incremented on every call, so once the first bind has happened the adapter is never
        // rebuilt. onResume and onHiddenChanged reset bindMode to 1 after a site change, which
        // forces handleHomeResponse to rebind even an unchanged response.
        bindMode++;
        if (data != null) {
            cachedHomeJson = new Gson().toJson(data);
            saveHomeJson(cachedHomeJson);
        }
    }

    /**
     * Set when the user closes the bottom advertisement. While it is true, later binds keep the
     * advertisement hidden for this fragment instance.
     */
    boolean bottomAdClosed = false;

    /**
     * Shows the first bottom banner at 13% of the screen width, 140 px on a 1080 px screen. It is
     * skipped when data is missing, the user closed it or the picture URL is empty. Frequency "10"
     * shows an id once ever, tracked in preferences; "20" shows it once per Session, and only for
     * an id other than the last one shown; any other value, or missing settings, shows it on every
     * bind.
     */
    private void bindBottomAd(final EHomeBannerAll data) {
        if (data == null || !dataLoaded) return;
        if (data.getBottomPicBanners() == null
                || data.getBottomPicBanners().getItems() == null
                || data.getBottomPicBanners().getItems().size() <= 0
                || bottomAdClosed
                || TextUtils.isEmpty(data.getBottomPicBanners().getItems().get(0).getPictureUrl())) {
            findView(R.id.activity_home_page_bottom_ad).setVisibility(View.GONE);
        } else {
            findView(R.id.activity_home_page_bottom_ad).setVisibility(View.VISIBLE);
            ((SimpleDraweeView) findView(R.id.activity_home_page_bottom_ad_pic)).setImageURI(data.getBottomPicBanners().getItems().get(0).getPictureUrl());
            findView(R.id.activity_home_page_bottom_ad_pic).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SuperLinkNavigator.startActivityByBanner(activity, data.getBottomPicBanners().getItems().get(0));
                }
            });
            findView(R.id.activity_home_page_bottom_ad_close_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomAdClosed = true;
                    hideBottomAd();
                }
            });
            ViewGroup.LayoutParams layoutParams = findView(R.id.activity_home_page_bottom_ad).getLayoutParams();
            layoutParams.height = (int) (DisplayUtils.getInstance(activity).getScreenWidth() * 0.13);
            findView(R.id.activity_home_page_bottom_ad).setLayoutParams(layoutParams);
            if (data.getBottomPicBanners().getSettings() != null) {
                if ("10".equals(data.getBottomPicBanners().getSettings().getDisplayFrequency())) {
                    // The id is marked as shown the first time it appears, so it stays hidden from
                    // the next bind on.
                    if (isBottomAdUnseen(data.getBottomPicBanners().getItems().get(0).getBannerId())) {
                        markBottomAdShown(data.getBottomPicBanners().getItems().get(0).getBannerId());
                    } else {
                        findView(R.id.activity_home_page_bottom_ad).setVisibility(View.GONE);
                    }
                } else if ("20".equals(data.getBottomPicBanners().getSettings().getDisplayFrequency())) {
                    if (!bottomBannerId.equals(data.getBottomPicBanners().getItems().get(0).getBannerId())
                            && isSessionUnseen(data.getBottomPicBanners().getItems().get(0).getBannerId())) {
                        bottomBannerId = data.getBottomPicBanners().getItems().get(0).getBannerId();
                        markSessionShown(bottomBannerId);
                    } else {
                        findView(R.id.activity_home_page_bottom_ad).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Shrinks the bottom advertisement's height from its current value to 0 over 500 ms, using the
     * animator's default interpolator. When the animated value is 0.5, a 140 px height becomes 70
     * px. The same params object is reapplied on each frame so the layout updates.
     */
    public void hideBottomAd() {
        final ViewGroup.LayoutParams layoutParams = findView(R.id.activity_home_page_bottom_ad).getLayoutParams();
        final float startHeight = layoutParams.height;
        ValueAnimator objectAnimator = ObjectAnimator.ofFloat(0, 1).setDuration(500);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (float) animation.getAnimatedValue();
                layoutParams.height = (int) (startHeight - curValue * (startHeight - 0));
                findView(R.id.activity_home_page_bottom_ad).setLayoutParams(layoutParams);
            }
        });
        objectAnimator.start();
    }

    /**
     * Last popup and bottom banner ids shown under frequency "20". This fragment does not show the
     * same id twice in a row, even when the Session map would allow it.
     */
    private String popupBannerId = "";
    private String bottomBannerId = "";
    /**
     * Holds only the popup dialogs that were actually shown. dismissPopups cancels those still
     * showing and empties the list.
     */
    private ArrayList<Dialog> popupDialogs = new ArrayList<>();

    /**
     * Builds a centred dialog for the first popup banner that closes on an outside tap, then shows
     * it by display frequency. "10" shows an id once ever, "20" once per Session for an id other
     * than the last one shown, and "30" once per id per calendar day. With missing settings or any
     * other frequency the dialog is built but not shown.
     */
    private void showPopupAd(final EHomeBannerAll data) {
        //首页弹窗广告
        if (data != null && dataLoaded && data.getPopupBanners() != null && data.getPopupBanners().getItems() != null && data.getPopupBanners().getItems().size() > 0) {
            View view = LayoutInflater.from(activity).inflate(R.layout.home_page_popup_layout, null);

            final Dialog dialog = new CstDialogBuilder(activity).setContentView(view).setSize(
                    -1, -1)
                    .create();
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCanceledOnTouchOutside(true);

            view.findViewById(R.id.home_page_popup_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopups();
                }
            });
            ((SimpleDraweeView) view.findViewById(R.id.home_page_popup_pic)).setImageURI(data.getPopupBanners().getItems().get(0).getPictureUrl());
            view.findViewById(R.id.home_page_popup_pic).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the popups first, then follows the banner's link.
                    dismissPopups();

                    SuperLinkNavigator.startActivityByBanner(activity, data.getPopupBanners().getItems().get(0));
                }
            });
            if (data.getPopupBanners().getSettings() != null) {
                if ("10".equals(data.getPopupBanners().getSettings().getDisplayFrequency())) {
                    if (isPopupUnseen(data.getPopupBanners().getItems().get(0).getBannerId())) {
                        markPopupShown(data.getPopupBanners().getItems().get(0).getBannerId());
                        dialog.show();
                        popupDialogs.add(dialog);
                    }
                } else if ("20".equals(data.getPopupBanners().getSettings().getDisplayFrequency())) {
                    if (!popupBannerId.equals(data.getPopupBanners().getItems().get(0).getBannerId())
                            && isSessionUnseen(data.getPopupBanners().getItems().get(0).getBannerId())) {
                        popupBannerId = data.getPopupBanners().getItems().get(0).getBannerId();
                        markSessionShown(popupBannerId);
                        dialog.show();
                        popupDialogs.add(dialog);
                    }
                } else if ("30".equals(data.getPopupBanners().getSettings().getDisplayFrequency())) {
                    Calendar c = Calendar.getInstance();
                    String year = c.get(Calendar.YEAR) + "";
                    // Calendar.MONTH counts from zero, so the per-day suffix is the year, the
                    // zero-based month and the day joined by hyphens. A new day gives a new key,
                    // and the popup shows again.
                    String month = year + "-" + c.get(Calendar.MONTH);
                    String date = month + "-" + c.get(Calendar.DATE);
                    if (isPopupUnseen(data.getPopupBanners().getItems().get(0).getBannerId() + date)) {
                        markPopupShown(data.getPopupBanners().getItems().get(0).getBannerId() + date);
                        dialog.show();
                        popupDialogs.add(dialog);
                    }
                }
            }
        }
    }

    /**
     * Cancels every tracked dialog that is still showing, then clears the list. A tap on either
     * the close button or the picture therefore closes all popups stacked up by earlier binds.
     */
    private void dismissPopups() {
        for (Dialog dialog : popupDialogs) {
            if (dialog != null
                    && dialog.isShowing()
                    ) {
                dialog.cancel();
            }
        }
        popupDialogs.clear();
    }

    /**
     * Pull-to-stretch state for the footer. canPullDown is cleared once a pull starts, so
     * touchStartY is captured only once per gesture; both flags are reset on up or cancel.
     */
    private boolean canPullDown = true;
    private boolean atBottom = false;

    /**
     * With footer banners, sizes the footer picture to 36.2% of the screen width, 390 px at 1080
     * px. It also installs a touch listener that stretches the bottom image when the user drags
     * past the end of the list. Without footer banners the listener is removed; a null response
     * changes nothing.
     */
    private void bindFootBanners(EHomeBannerAll data) {
        if (data != null) {
            if (data.getFootBanners() == null
                    || data.getFootBanners().getItems() == null
                    || data.getFootBanners().getItems().size() <= 0) {
                recyclerView.setOnTouchListener(null);
            } else {
                ViewGroup.LayoutParams layoutParams = findView(R.id.activity_home_page_bottom_pic).getLayoutParams();
                layoutParams.height = (int) (DisplayUtils.getInstance(activity).getScreenWidth() * 0.362);
                findView(R.id.activity_home_page_bottom_pic).setLayoutParams(layoutParams);
                ((SimpleDraweeView) findView(R.id.activity_home_page_bottom_pic)).setImageURI(data.getFootBanners().getItems().get(0).getPictureUrl());
                recyclerView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_MOVE:
                                // canScrollVertically(1) is false once the list cannot move
                                // further down. The first such move of a gesture records its Y and
                                // the bottom image's params.
                                if (!recyclerView.canScrollVertically(1) && canPullDown) {
                                    touchStartY = event.getY();
                                    bottomImageParams = findView(R.id.activity_home_page_bottom_img).getLayoutParams();
                                    canPullDown = false;
                                    atBottom = true;
                                }
                                if (atBottom) {
                                    Logger.debug("Blin UIHomePage", "已经滚动到底部:" + (event.getY() - touchStartY));
                                    // The height is 60% of the upward drag since that point, and
                                    // at least 1 px: a 200 px drag up gives 120 px, while a
                                    // downward drag gives 1 px.
                                    int mHeight = (int) (touchStartY - event.getY());
                                    mHeight = (int) (mHeight * 0.6);
                                    bottomImageParams.height = mHeight > 0 ? mHeight : 1;
                                    findView(R.id.activity_home_page_bottom_img).setLayoutParams(bottomImageParams);
                                }
                                break;
                            // Up and cancel reset the state.
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                collapseBottomImage();
                                canPullDown = true;
                                atBottom = false;
                                break;
                            default:
                                break;
                        }
                        // Returning false leaves the event to the list, so it still scrolls and
                        // refreshes as usual.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Shrinks the bottom image from its current height toward 1 px over 200 ms, matching the 1 px
     * floor used while pulling. From 121 px, the frame at animated value 0.5 sets 61 px.
     */
    public void collapseBottomImage() {
        final ViewGroup.LayoutParams layoutParams = findView(R.id.activity_home_page_bottom_img).getLayoutParams();
        final float startHeight = layoutParams.height;
        ValueAnimator objectAnimator = ObjectAnimator.ofFloat(0, 1).setDuration(200);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (float) animation.getAnimatedValue();
                layoutParams.height = (int) (startHeight - curValue * (startHeight - 1));
                findView(R.id.activity_home_page_bottom_img).setLayoutParams(layoutParams);
            }
        });
        objectAnimator.start();
    }

    /**
     * Gives the list the first header picture as its top image at full screen width, or clears it
     * with null and 0 when the response has none. Null data leaves the previous image in place.
     */
    private void bindHeadBanners(EHomeBannerAll data) {
        if (data != null) {
            if (data.getHeadBanners() == null
                    || data.getHeadBanners().getItems() == null
                    || data.getHeadBanners().getItems().size() <= 0) {
                recyclerView.setTopImageUrl(null, 0);
            } else {
                recyclerView.setTopImageUrl(data.getHeadBanners().getItems().get(0).getPictureUrl(), DisplayUtils.getInstance(activity).getScreenWidth());
            }
        }
    }

    /**
     * 首页item样式
     *
     * @param holder holder
     * @param item   item
     */
    private void bindBannerItem(com.zhy.base.adapter.ViewHolder holder, final EHomeBanner item) {
        // Called by the adapter for each row. It draws the row's top and bottom lines, then binds
        // by the BannerType string. An unknown type binds nothing further, even though getLayoutId
        // gave it the single-image layout.
        item.initTopAndBottomLine(holder);

        switch (item.getBannerType()) {
            case "2000001":
                bindTextBanner(holder, item);
                break;
            case "1000000":
                bindCarousel(holder, item);
                break;
            case "1000001":
                bindSeckill(holder, item);
                break;
            case "1000002":
                bindSingleImage(holder, item);
                break;
            case "1000003":
                bindDoubleImage(holder, item);
                break;
            case "1000004":
                bindVerticalList(holder, item);
                break;
            case "1000005":
                bindProductGrid(holder, item);
                break;
            case "1000006":
                bindProductRow(holder, item);
                break;
            default:
                break;
        }
    }

    /**
     * Puts the banner name into the text row.
     */
    private void bindTextBanner(com.zhy.base.adapter.ViewHolder holder, EHomeBanner item) {
        if (item != null) {
            ((TextView) holder.getView(R.id.home_banner_2000001_textview)).setText(item.getBannerName());
        } else {
            holder.setVisible(R.id.home_banner_2000001_item, false);
        }
    }

    /**
     * Horizontal product strip, hidden when the head-banner list is null or there are no items.
     * Otherwise the head picture links to its banner, and each product shows its picture, tag
     * icon, name, spec, yen-prefixed price and an optional slogan. The more view either stops
     * scrolling or, when dragged, opens the more banner.
     */
    private void bindProductRow(com.zhy.base.adapter.ViewHolder holder, final EHomeBanner item) {
        if (item.getHeadBanner() == null || item.getItems() == null || item.getItems().size() <= 0) {
            holder.setVisible(R.id.home_banner_1000006_item, false);
        } else {
            if (item.getHeadBanner() == null || item.getHeadBanner().size() <= 0) {
                holder.setVisible(R.id.home_banner_1000006_img, false);
            } else {
                ((SimpleDraweeView) holder.getView(R.id.home_banner_1000006_img))
                        .setImageURI(item.getHeadBanner().get(0).getPictureUrl());
                holder.setOnClickListener(R.id.home_banner_1000006_img, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SuperLinkNavigator.startActivityByBanner(activity, item.getHeadBanner().get(0));
                    }
                });
            }
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.home_banner_1000006_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new com.zhy.base.adapter.recyclerview.CommonAdapter<EHomeBannerItem>(
                    activity,
                    R.layout.item_home_banner_1000006_list,
                    item.getItems()
            ) {
                @Override
                public void convert(com.zhy.base.adapter.ViewHolder holder, final EHomeBannerItem obj) {
                    ((SimpleDraweeView) holder.getView(R.id.item_home_banner_1000006_list_img))
                            .setImageURI(obj.getPictureUrl());
                    ((SimpleDraweeView) holder.getView(R.id.item_home_banner_1000006_list_img_icon))
                            .setImageURI(obj.getCommodityTagPicture());
                    holder.setText(R.id.item_home_banner_1000006_list_name, obj.getCommodityName());
                    holder.setText(R.id.item_home_banner_1000006_list_count, obj.getSpec());
                    holder.setText(R.id.item_home_banner_1000006_list_price, "\u00A5" + obj.getCommodityPrice());
                    holder.setOnClickListener(R.id.item_home_banner_1000006_item, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SuperLinkNavigator.startActivityByBanner(activity, obj);
                        }
                    });
                    if (!TextUtils.isEmpty(obj.getSaleSlogan())) {
                        holder.setVisible(R.id.item_home_banner_1000006_item_coupon, true);
                        holder.setText(R.id.item_home_banner_1000006_item_coupon, obj.getSaleSlogan());
                    } else {
                        // INVISIBLE rather than GONE keeps the slogan's space in the item layout.
                        holder.getView(R.id.item_home_banner_1000006_item_coupon).setVisibility(View.INVISIBLE);
                    }
                }
            });
            if (item.getMoreBanner() == null || item.getMoreBanner().size() <= 0) {
                ((WrapMoreView) holder.getView(R.id.home_banner_1000006_list_more)).setNoScroll(true);
            } else {
                ((WrapMoreView) holder.getView(R.id.home_banner_1000006_list_more)).setDragListener(new WrapMoreView.DragListener() {
                    @Override
                    public void onDragMore() {
                        SuperLinkNavigator.startActivityByBanner(activity, item.getMoreBanner().get(0));
                    }
                });
            }
        }
    }

    /**
     * Two-column product grid under an optional title. An item with PicType "1" is shown as one
     * full picture; any other item shows the described card with name, price, spec, tag icon and
     * optional slogan.
     */
    private void bindProductGrid(com.zhy.base.adapter.ViewHolder holder, final EHomeBanner item) {
        if (!TextUtils.isEmpty(item.getBannerName())) {
            holder.setVisible(R.id.home_banner_1000005_title, true);
            holder.setText(R.id.home_banner_1000005_title, item.getBannerName());
        } else {
            holder.setVisible(R.id.home_banner_1000005_title, false);
        }
        if (item.getItems() == null || item.getItems().size() <= 0) {
            holder.setVisible(R.id.home_banner_1000005, false);
        } else {
            holder.setVisible(R.id.home_banner_1000005, true);
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.home_banner_1000005_list);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            recyclerView.setAdapter(new com.zhy.base.adapter.recyclerview.CommonAdapter<EHomeBannerItem>(
                    activity,
                    R.layout.item_home_banner_1000005,
                    item.getItems()
            ) {
                @Override
                public void convert(com.zhy.base.adapter.ViewHolder holder, final EHomeBannerItem obj) {
                    if (obj.getPicType() != null && obj.getPicType().equals("1")) {//整图
                        holder.setVisible(R.id.item_home_banner_1000005_img2, true);
                        ((SimpleDraweeView) holder.getView(R.id.item_home_banner_1000005_img2))
                                .setImageURI(obj.getPictureUrl());
                        holder.setOnClickListener(R.id.item_home_banner_1000005_img2, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SuperLinkNavigator.startActivityByBanner(activity, obj);
                            }
                        });
                    } else {//描述
                        holder.setVisible(R.id.item_home_banner_1000005_img2, false);
                        ((SimpleDraweeView) holder.getView(R.id.item_home_banner_1000005_img))
                                .setImageURI(obj.getPictureUrl());
                        ((SimpleDraweeView) holder.getView(R.id.item_home_banner_1000005_img_icon))
                                .setImageURI(obj.getCommodityTagPicture());
                        holder.setText(R.id.item_home_banner_1000005_name, obj.getCommodityName());
                        holder.setText(R.id.item_home_banner_1000005_price, "\u00A5" + obj.getCommodityPrice());
                        holder.setText(R.id.item_home_banner_1000005_spec, obj.getSpec());
                        holder.setOnClickListener(R.id.item_home_banner_1000005_item, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SuperLinkNavigator.startActivityByBanner(activity, obj);
                            }
                        });
                        if (!TextUtils.isEmpty(obj.getSaleSlogan())) {
                            holder.setVisible(R.id.item_home_banner_1000005_coupon, true);
                            holder.setText(R.id.item_home_banner_1000005_coupon, obj.getSaleSlogan());
                        } else {
                            holder.getView(R.id.item_home_banner_1000005_coupon).setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Vertical product list under an optional title, hidden when there are no items. Each entry
     * shows picture, tag icon, title, subtitle, spec, optional slogan and price, and links to its
     * own banner.
     */
    private void bindVerticalList(com.zhy.base.adapter.ViewHolder holder, final EHomeBanner item) {
        if (item.getItems() == null || item.getItems().size() <= 0) {
            holder.setVisible(R.id.home_banner_1000004, false);
        } else {
            if (!TextUtils.isEmpty(item.getBannerName())) {
                holder.setVisible(R.id.home_banner_1000004_title, true);
                holder.setText(R.id.home_banner_1000004_title, item.getBannerName());
            } else {
                holder.setVisible(R.id.home_banner_1000004_title, false);
            }
            RecyclerView listView = (RecyclerView) holder.getView(R.id.home_banner_1000004_list);
            listView.setLayoutManager(new LinearLayoutManager(activity));
            // Rows are recycled and rebound, so the divider is added only when none exists.
            // Otherwise each rebind would stack another decoration on the same list.
            if (listView.getItemDecorationCount() == 0) {
                listView.addItemDecoration(new DividerItemDecoration(activity, 1));
            }

            listView.setAdapter(new com.zhy.base.adapter.recyclerview.CommonAdapter<EHomeBannerItem>(
                    activity,
                    R.layout.item_home_banner_1000004_item,
                    item.getItems()
            ) {
                @Override
                public void convert(com.zhy.base.adapter.ViewHolder holder, final EHomeBannerItem data) {
                    ((SimpleDraweeView) holder.getView(R.id.item_home_banner_1000004_item_img))
                            .setImageURI(data.getPictureUrl());
                    ((SimpleDraweeView) holder.getView(R.id.item_home_banner_1000004_item_img_icon))
                            .setImageURI(data.getCommodityTagPicture());
                    holder.setText(R.id.item_home_banner_1000004_item_title, data.getCommodityName());
                    holder.setText(R.id.item_home_banner_1000004_item_sub_title, data.getSubTitle());
                    holder.setText(R.id.item_home_banner_1000004_item_count, data.getSpec());
                    if (!TextUtils.isEmpty(data.getSaleSlogan())) {
                        holder.setVisible(R.id.item_home_banner_1000004_item_coupon, true);
                        holder.setText(R.id.item_home_banner_1000004_item_coupon, data.getSaleSlogan());
                    } else {
                        holder.getView(R.id.item_home_banner_1000004_item_coupon).setVisibility(View.INVISIBLE);
                    }
                    holder.setText(R.id.item_home_banner_1000004_item_price, data.getCommodityPrice());
                    holder.setOnClickListener(R.id.item_home_banner_1000004_item, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SuperLinkNavigator.startActivityByBanner(activity, data);
                        }
                    });
                }
            });
        }
    }

    /**
     * Two pictures side by side, each linking to its own item; the second one is bound only when
     * there are at least two items. Both views are sized to half of the screen width less 24 px,
     * at a 0.739 ratio: on a 1080 px screen each is 528 by 390 px.
     */
    private void bindDoubleImage(com.zhy.base.adapter.ViewHolder holder, final EHomeBanner item) {
        if (item.getItems() == null || item.getItems().size() <= 0) {
            holder.setVisible(R.id.home_banner_1000003, false);
        } else {
            holder.setVisible(R.id.home_banner_1000003, true);
            if (item.getItems().get(0) == null) {
            } else {
                ((SimpleDraweeView) holder.getView(R.id.home_banner_1000003_img1))
                        .setImageURI(item.getItems().get(0).getPictureUrl());
                holder.setOnClickListener(R.id.home_banner_1000003_img1, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SuperLinkNavigator.startActivityByBanner(activity, item.getItems().get(0));
                    }
                });
            }
            if (item.getItems().size() <= 1) {
            } else {
                if (item.getItems().get(1) == null) {
                } else {
                    ((SimpleDraweeView) holder.getView(R.id.home_banner_1000003_img2))
                            .setImageURI(item.getItems().get(1).getPictureUrl());
                    holder.setOnClickListener(R.id.home_banner_1000003_img2, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SuperLinkNavigator.startActivityByBanner(activity, item.getItems().get(1));
                        }
                    });
                }
            }
            ViewGroup.LayoutParams layoutParams = holder.getView(R.id.home_banner_1000003_img1).getLayoutParams();
            layoutParams.width = (DisplayUtils.getInstance(activity).getScreenWidth() - 24) / 2;
            layoutParams.height = (int) (layoutParams.width * 0.739);
            holder.getView(R.id.home_banner_1000003_img1).setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams2 = holder.getView(R.id.home_banner_1000003_img2).getLayoutParams();
            layoutParams2.width = (DisplayUtils.getInstance(activity).getScreenWidth() - 24) / 2;
            layoutParams2.height = (int) (layoutParams2.width * 0.739);
            holder.getView(R.id.home_banner_1000003_img2).setLayoutParams(layoutParams2);
        }
    }

    /**
     * Single full-width picture linking to the first item. It is hidden when the item list is
     * empty, and its height follows the settings ratio below.
     */
    private void bindSingleImage(com.zhy.base.adapter.ViewHolder holder, final EHomeBanner item) {
        if (item.getItems() == null || item.getItems().size() <= 0) {
            holder.setVisible(R.id.home_banner_1000002, false);
        } else {
            holder.setVisible(R.id.home_banner_1000002, true);
            ((SimpleDraweeView) holder.getView(R.id.home_banner_1000002_img))
                    .setImageURI(item.getItems().get(0).getPictureUrl());
            holder.setOnClickListener(R.id.home_banner_1000002_img, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SuperLinkNavigator.startActivityByBanner(activity, item.getItems().get(0));
                }
            });
            if (item.getSettings() != null) {
                try {
                    // Height = PicHeight / PicWidth × screen width; 300/750 on a 1080 px screen
                    // gives 432. A width of "0" makes the ratio infinite, and the int cast then
                    // yields Integer.MAX_VALUE. A missing or non-numeric value is caught, and the
                    // picture keeps its height.
                    double coefficient = Double.parseDouble(item.getSettings().getPicHeight())
                            / Double.parseDouble(item.getSettings().getPicWidth());
                    ViewGroup.LayoutParams layoutParams = holder.getView(R.id.home_banner_1000002_img).getLayoutParams();
                    layoutParams.height = (int) (coefficient * DisplayUtils.getInstance(activity).getScreenWidth());
                    holder.getView(R.id.home_banner_1000002_img).setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Flash-sale row: names, a countdown, a status label, a horizontal product list and an
     * optional more link. When the countdown reaches zero, the home list scrolls to the top and
     * the home data is fetched again.
     */
    private void bindSeckill(com.zhy.base.adapter.ViewHolder holder, final EHomeBanner item) {
        if (item.getItems() == null || item.getItems().size() <= 0) {
            holder.setVisible(R.id.home_banner_1000001, false);
        } else {
            holder.setText(R.id.home_banner_1000001_name, item.getBannerName());
            if (item.getHeadBanner() != null && item.getHeadBanner().size() > 0) {
                holder.setText(R.id.home_banner_1000001_SeckillName, item.getHeadBanner().get(0).getBannerName());
            }
            // The countdown subtracts the time since the last response. If the server sent 3600 s
            // and the row is bound 100 s later, it starts at 3500. A non-numeric value is printed
            // and leaves the view unset.
            int curTimestamp = (int) (System.currentTimeMillis() / 1000);
            if (item.getSettings() != null) {
                try {
                    if (item.getSettings().getCountdownSeconds() != null
                            && !TextUtils.isEmpty(item.getSettings().getCountdownSeconds())) {
                        ((CountdownView) holder.getView(R.id.home_banner_1000001_time))
                                .setSeconds(Integer.parseInt(item.getSettings().getCountdownSeconds())
                                        - (curTimestamp - lastRequestTime) / 1);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                ((CountdownView) holder.getView(R.id.home_banner_1000001_time)).setTimeToZeroListener(new CountdownView.TimeToZeroListener() {
                    @Override
                    public void onTimeToZero() {
                        // Here recyclerView still names the fragment's home list: the local
                        // variable of the same name is declared further down, so it is not yet in
                        // scope.
                        if (recyclerView != null)
                            recyclerView.smoothScrollToPosition(0);
                        requestHomeData();
                    }
                });
                if (!TextUtils.isEmpty(item.getSettings().getSecondKillStatus()))
                    holder.setText(R.id.home_banner_1000001_state, item.getSettings().getSecondKillStatus());
            }
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.home_banner_1000001_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new com.zhy.base.adapter.recyclerview.CommonAdapter<EHomeBannerItem>(
                    activity,
                    R.layout.item_home_banner_1000001_list,
                    item.getItems()
            ) {
                @Override
                public void convert(com.zhy.base.adapter.ViewHolder holder, final EHomeBannerItem obj) {
                    holder.setText(R.id.item_home_banner_1000001_list_name, obj.getCommodityName());
                    holder.setText(R.id.item_home_banner_1000001_list_count, obj.getSpec());
                    holder.setText(R.id.item_home_banner_1000001_list_price, "\u00A5" + obj.getCommodityPrice());
                    ((SimpleDraweeView) holder.getView(R.id.item_home_banner_1000001_list_img))
                            .setImageURI(obj.getPictureUrl());
                    holder.setOnClickListener(R.id.item_home_banner_1000001_list_item, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SuperLinkNavigator.startActivityByBanner(activity, obj);
                        }
                    });
                }
            });
            // With a head banner, a tap anywhere on the row opens it.
            if (item.getHeadBanner() == null || item.getHeadBanner().size() <= 0) {
            } else {
                holder.setOnClickListener(R.id.home_banner_1000001, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SuperLinkNavigator.startActivityByBanner(activity, item.getHeadBanner().get(0));
                    }
                });
            }
            if (item.getMoreBanner() == null || item.getMoreBanner().size() <= 0) {
                ((WrapMoreView) holder.getView(R.id.home_banner_1000001_list_more)).setNoScroll(true);
            } else {
                ((WrapMoreView) holder.getView(R.id.home_banner_1000001_list_more)).setDragListener(new WrapMoreView.DragListener() {
                    @Override
                    public void onDragMore() {
                        SuperLinkNavigator.startActivityByBanner(activity, item.getMoreBanner().get(0));
                    }
                });
            }
        }
    }

    /**
     * Carousel row with up to four parts: a picture carousel, an advertisement picture, an icon
     * grid and a flipping notice line. Each part is hidden when its list is empty.
     */
    private void bindCarousel(com.zhy.base.adapter.ViewHolder holder, final EHomeBanner item) {
        final ArrayList<EHomeBannerItem> bannerItems = item.getCarouselPictures();
        if (bannerItems != null && bannerItems.size() > 0) {
            holder.setVisible(R.id.home_banner_1000000_AdPictures, true);
            //轮播图
            ArrayList<String> imgs = new ArrayList<String>();
            for (EHomeBannerItem homeBannerItem : bannerItems) {
                imgs.add(homeBannerItem.getPictureUrl());
            }
            ConvenientBanner convenientBanner = (ConvenientBanner) holder.getView(R.id.home_banner_1000000_AdPictures);
            ConvenientBanner banner = convenientBanner.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
                @Override
                public Object createHolder() {
                    return newHolder();
                }

                public BannerImageHolder newHolder() {
                    return new BannerImageHolder();
                }
            }, imgs);
            // The page dots are shown only when there are at least two pictures.
            if (imgs.size() < 2)
                banner.setPointViewVisible(false);
            else
                banner.setPointViewVisible(true);
            // A banner that is already turning is stopped when it has fewer than two pictures. One
            // that is not turning is started with a 3000 ms period, so rebinding a turning row
            // with several pictures does not restart it.
            if (banner.getCanTurn() && imgs.size() < 2) {
                banner.stopTurning();
            } else if (!banner.getCanTurn()) {
                banner.startTurning(3000L);
            }
            banner.setPageIndicator(new int[]{R.mipmap.dot, R.mipmap.dot_selected});
            banner.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // position indexes the same list the picture URLs were built from, so it maps
                    // to the tapped item.
                    SuperLinkNavigator.startActivityByBanner(activity, bannerItems.get(position));
                }
            });
            ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
            // The carousel height is 57.9% of the screen width, for example 625 px on a 1080 px
            // screen.
            layoutParams.height = (int) (DisplayUtils.getInstance(activity).getScreenWidth() * 0.579);
            banner.setLayoutParams(layoutParams);
        } else {
            holder.setVisible(R.id.home_banner_1000000_AdPictures, false);
        }

        //广告图
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.getView(R.id.home_banner_1000000_CarouselPictures);
        if (item.getAdPictures() != null && item.getAdPictures().size() > 0) {
            holder.setVisible(R.id.home_banner_1000000_CarouselPictures, true);
            EHomeBannerItem banner = item.getAdPictures().get(0);
            // The item is stored as the view's tag and read back in the click handler, so the
            // click follows whichever item the recycled view was last bound to.
            simpleDraweeView.setTag(banner);
            // A controller with auto-play lets animated pictures play. Any exception here is
            // swallowed, and the view keeps its current controller.
            try {
                Uri uri = Uri.parse(banner.getPictureUrl());
                simpleDraweeView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setUri(uri).setAutoPlayAnimations(true).build());
            } catch (Exception e) {
            }
            ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
            // The height is 30.6% of the screen width, 330 px on a 1080 px screen.
            layoutParams.height = (int) (DisplayUtils.getInstance(activity).getScreenWidth() * 0.306);
            simpleDraweeView.setLayoutParams(layoutParams);
            simpleDraweeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SuperLinkNavigator.startActivityByBanner(activity, ((EHomeBannerItem) v.getTag()));
                }
            });
        } else {
            holder.setVisible(R.id.home_banner_1000000_CarouselPictures, false);
        }

        // 功能入口,图标
        if (item.getComponentNavs() != null && item.getComponentNavs().size() > 3) {
            // The icon grid appears only with more than three entries and uses four columns.
            holder.setVisible(R.id.home_banner_1000000_icons, true);
            if (item.getSettings() != null) {
                try {
                    SimpleDraweeView sdNavBg = (SimpleDraweeView) holder.getView(R.id.home_banner_1000000_ComponentNavs_bg);
                    sdNavBg.setImageURI(item.getSettings().getNavBackGroundImg());
                    // Color.parseColor throws on a malformed string; the catch keeps the rest of
                    // the row bound.
                    if (item.getSettings().getNavBackgroundColor() != null)
                        holder.setBackgroundColor(R.id.home_banner_1000000_icons, Color.parseColor(item.getSettings().getNavBackgroundColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.home_banner_1000000_ComponentNavs_rv);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
            recyclerView.setAdapter(new com.zhy.base.adapter.recyclerview.CommonAdapter<EHomeBannerItem>(
                    activity,
                    R.layout.item_home_nav_icon,
                    item.getComponentNavs()
            ) {
                @Override
                public void convert(com.zhy.base.adapter.ViewHolder holder, final EHomeBannerItem obj) {
                    holder.setOnClickListener(R.id.item_home_nav_icon, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SuperLinkNavigator.startActivityByBanner(activity, obj);
                        }
                    });
                    holder.setText(R.id.item_home_nav_icon_text, obj.getBannerName());
                    ((SimpleDraweeView) holder.getView(R.id.item_home_nav_icon_sd))
                            .setImageURI(obj.getPictureUrl());
                    try {
                        if (item.getSettings() != null)
                            holder.setTextColor(R.id.item_home_nav_icon_text, Color.parseColor(item.getSettings().getNavColor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ViewGroup.LayoutParams layoutParams = holder.getView(R.id.home_banner_1000000_icons).getLayoutParams();
            // Eight or more icons get the height of two rows, 44% of the screen width (475 px at
            // 1080 px); four to seven icons get 22% (237 px).
            if (item.getComponentNavs().size() >= 8) {
                layoutParams.height = (int) (DisplayUtils.getInstance(activity).getScreenWidth() * 0.44);
            } else if (item.getComponentNavs().size() >= 4) {
                layoutParams.height = (int) (DisplayUtils.getInstance(activity).getScreenWidth() * 0.22);
            }
            holder.getView(R.id.home_banner_1000000_icons).setLayoutParams(layoutParams);
        } else {
            holder.setVisible(R.id.home_banner_1000000_icons, false);
        }
        if (item.getFastReports() == null || item.getFastReports().size() <= 0) {
            holder.setVisible(R.id.home_banner_1000000_ComponentNavs_fastReport, false);
        } else {
            int color;
            try {
                // Falls back to #333333 when the settings or the colour are missing, or when the
                // colour does not parse.
                color = Color.parseColor(item.getSettings().getLettersTitleColor());
            } catch (Exception e) {
                e.printStackTrace();
                color = Color.parseColor("#333333");
            }
            ENoticeView fastReportView = (ENoticeView) holder.getView(R.id.home_banner_1000000_ComponentNavs_eNoticeView);
            fastReportView.setNoticeColor(color);
            // These notices flip continuously; onViewRecycled stops them when the row is recycled.
            fastReportView.setNotices(item.getFastReports(), true);
            fastReportView.setOnNoticeClickListener(new ENoticeView.OnNoticeClickListener() {
                @Override
                public void onNoticeClick(EHomeBannerItem item) {
                    SuperLinkNavigator.startActivityByBanner(activity, item);
                }
            });
        }
    }

    /**
     * The steps run in order inside one try. An exception in any step skips the remaining ones.
     * Errors are only logged.
     */
    public void bindMainViews(final EHomeBannerAll data, int mode) {
        try {
            // finishRefresh comes first, so the spinner ends even when a later step throws.
            // bindBanners comes last because it advances bindMode and caches the JSON.
            finishRefresh();
            bindMessageIcon(data);
            bindTitleBackground(data);
            bindFloatingIcon(data);
            bindBanners(data, mode);
            Logger.info("Blin UIHomePage", "bindMainViews done");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("Blin UIHomePage", e.getMessage());
        }
    }

    /**
     * Asks whether to use the located city and district as the delivery city; cancelling only
     * closes the dialog. Confirming first closes any open popups, then either opens the site
     * picker when IsShowDis is "1" or saves the city directly.
     */
    private void showSiteConfirm(final String name, final String code,
                                 final String id, final String isShowDis, final ESites site) {
        final CstConfirmDialog mDialog = new CstConfirmDialog(activity);
        mDialog.setCancelListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // 确认位置后关闭弹窗
        mDialog.setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupDialogs != null
                        && popupDialogs.size() > 0) {
                    dismissPopups();
                }
                if (isShowDis != null && isShowDis.equals("1")) {
                    startActivity(new Intent(activity, UISelectSites.class));
                } else
                    saveCity(name, code, id, site.getDistrictId());
                mDialog.dismiss();
            }
        });
        mDialog.setMessage("您当前在 " + name + " " + site.getDistrictName()
                + " ，是否设为收货城市？");
        mDialog.show();
    }

    /**
     * Hides the floating icon, then shows the first floating banner's picture when one exists and
     * floatingNeedsRefresh is set. The banner is stored as the view's tag so that onClick can open
     * it; null data leaves the icon untouched.
     */
    private void bindFloatingIcon(EHomeBannerAll data) {
        if (data != null) {
            floatingIconView.setVisibility(View.GONE);
            if (data.getFloatingBanners() == null
                    || data.getFloatingBanners().getItems() == null
                    || data.getFloatingBanners().getItems().size() <= 0
                    || TextUtils.isEmpty(data.getFloatingBanners().getItems().get(0).getPictureUrl())) {
            } else if (floatingNeedsRefresh) {
                floatingIconView.setVisibility(View.VISIBLE);
                floatingIconView.setTag(data.getFloatingBanners().getItems().get(0));
                floatingIconView.setImageURI(data.getFloatingBanners().getItems().get(0).getPictureUrl());
            }
        }
    }

    /**
     * Shows the prompt icon when hasUpdate is true and the plain icon otherwise.
     */
    private void setMsgIcon(boolean hasUpdate) {
        if (hasUpdate) {
            ((ImageView) findView(R.id.home_msg_iv)).setImageResource(R.drawable.message_prompt);
        } else {
            ((ImageView) findView(R.id.home_msg_iv)).setImageResource(R.drawable.message);
        }
    }

    /**
     * Unlike setMsgIcon, this only switches to the prompt icon and never back; setMsgIcon is what
     * restores the plain icon.
     */
    private void updateMsgBadge(boolean haveMsgCenter, boolean hasUpdate) {
        if (haveMsgCenter) {
            findView(R.id.home_msg_iv).setVisibility(View.VISIBLE);
            if (hasUpdate) {
                ((ImageView) findView(R.id.home_msg_iv)).setImageResource(R.drawable.message_prompt);
            }
        } else {
            findView(R.id.home_msg_iv).setVisibility(View.GONE);
        }
    }

    /**
     * Ends the pull-to-refresh indicator and is called on every outcome path. It uses recyclerView
     * directly, so it must not run before initViews.
     */
    private void finishRefresh() {
        recyclerView.refreshComplete();
        Logger.debug("Blin UIHomePage", "refreshComplete");
    }

    /**
     * Binds the response cached by saveHomeJson, if there is one, before the network answers, so a
     * cold start shows the last home page. A parse or bind failure is printed and skipped.
     * dataLoaded is set in every case, which enables popups and the bottom advertisement for later
     * binds.
     */
    public void loadLocalHome() {
        try {
            SharedPreferences sp = activity.getSharedPreferences("home_info", Context.MODE_PRIVATE);
            cachedHomeJson = sp.getString("home_json", "");
            // An empty string means nothing is cached. cachedHomeJson then stays empty, and
            // onResume and onHiddenChanged treat that as needing a fetch.
            if (!cachedHomeJson.equals("")) {
                EHomeBannerAll data = new Gson().fromJson(cachedHomeJson, EHomeBannerAll.class);
                bindMainViews(data, bindMode);
                Logger.debug("Blin UIHomePage", "第一次加载本地数据成功！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dataLoaded = true;
    }

    /**
     * Stores the latest response JSON under "home_json" in the "home_info" preferences, which is
     * where loadLocalHome reads at startup.
     */
    public void saveHomeJson(String strJson) {
        SharedPreferences sp = activity.getSharedPreferences("home_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            editor.putString("home_json", strJson);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a popup id as seen; for frequency "30" the id carries the date suffix. Only the
     * key's presence matters to isPopupUnseen, not the stored "1".
     */
    public void markPopupShown(String id) {
        SharedPreferences sp = activity.getSharedPreferences("home_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            editor.putString("home_popup_ad_id" + id, "1");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like markPopupShown, but with a separate key prefix for the bottom advertisement.
     */
    public void markBottomAdShown(String id) {
        SharedPreferences sp = activity.getSharedPreferences("home_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            editor.putString("home_popup_ad_id_bottom" + id, "1");
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True while no key for this id exists under the popup prefix in "home_info".
     */
    public boolean isPopupUnseen(String id) {
        SharedPreferences sp = activity.getSharedPreferences("home_info", Context.MODE_PRIVATE);
        return !sp.contains("home_popup_ad_id" + id);
    }

    public boolean isBottomAdUnseen(String id) {
        SharedPreferences sp = activity.getSharedPreferences("home_info", Context.MODE_PRIVATE);
        return !sp.contains("home_popup_ad_id_bottom" + id);
    }

    /**
     * Records an id in the Session map used by frequency "20". Popup and bottom ids share this
     * map, so an id seen in one place counts as seen in the other.
     */
    public void markSessionShown(String id) {
        Session.getShownBannerIds().put(id, 1);
    }

    public boolean isSessionUnseen(String id) {
        return !Session.getShownBannerIds().containsKey(id);
    }

    /**
     * Visibility flag, set in onResume, onPause and onHiddenChanged.
     */
    boolean resumed = true;

    View rootView;
    /**
     * JSON of the last bound response, or an empty string when loadLocalHome found nothing.
     * handleHomeResponse compares against it; when it is empty, onResume and onHiddenChanged
     * fetch.
     */
    private String cachedHomeJson;

    /**
     * Looks a view up under rootView with an unchecked cast to the type the caller expects.
     * Returns null before createView has inflated the layout.
     */
    private <T extends View> T findView(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onPageReady() {

    }


    @Override
    public void onRefreshDone() {
    }

    /**
     * Login state as of the last time the fragment became visible; a change between visits
     * triggers a refetch in onResume and onHiddenChanged.
     */
    private boolean loggedIn = Session.getInstance().isLogin();
    /**
     * Gate for showing the floating icon in bindFloatingIcon; saveCity and site changes set it
     * again.
     */
    private boolean floatingNeedsRefresh = true;

    /**
     * Order matters here. initViews and initTopBar create the views the later steps use.
     * loadLocalHome binds the cached page and sets dataLoaded before the login check and the
     * network request, so the network response may show popups.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_homepage, null, true);
        // 初始化试图
        initViews();
        //顶部栏
        initTopBar();
        startLocation();
        loadLocalHome();
        detectUserLogin();
        requestHomeData();
        return rootView;
    }

    /**
     * Both branches open the banner stored in the view's tag. The floating icon is the only view
     * in this class that registers this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activities:
                openBannerItem(v);
                break;
            default:
                openBannerItem(v);
                break;
        }
    }

    /**
     * 检查用户登录状态，是否需要重新登录
     */
    public void detectUserLogin() {
        // Reads the stored username and login token and decodes the username with TextCodec. Only
        // when both are non-empty does it start the "detec" task, whose "2001" answer logs the
        // user out.
        try {
            SharedPreferences sp = activity.getSharedPreferences(
                    "user", Context.MODE_PRIVATE);
            String username = sp.getString("username", "");
            username = TextCodec.decode(username);
            String loginToken = sp.getString("LoginToken", "");
            if (!username.equals("") && !loginToken.equals("")) {
                startAsyncTask("detec", new String[]{username,
                        loginToken});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the given activity, copying any bundle into the intent's extras.
     */
    @Override
    public void openActivity(Class<?> _class, Bundle params) {
        Intent intent = new Intent(activity, _class);
        if (params != null) {
            intent.putExtras(params);
        }
        startActivity(intent);
    }

    /**
     * Does nothing when the view or its tag is null; otherwise the tag must be an EHomeBannerItem,
     * whose link is followed.
     */
    public void openBannerItem(View view) {
        if (view==null||view.getTag()==null) return;
        SuperLinkNavigator.startActivityByBanner(activity, ((EHomeBannerItem)view.getTag()));
    }

    /**
     * Unregisters the message receiver, cancels the in-flight home request and stops location.
     * Setting the config flag "CONFIG_SKIP_HOME_CANCEL" to "true" skips the cancellation only
     * once, because the flag is removed here.
     */
    @Override
    public void onPause() {
        if (msgReceiver != null) {
            Session.getInstance().unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
        super.onPause();

        if (!"true".equals(ConfigStore.get(activity, "CONFIG_SKIP_HOME_CANCEL"))) {
            finishRefresh();
            paused = true;
            ApiClient.cancel("norterix.mapi.v4.app.home.get");
        } else {
            ConfigStore.remove(activity, "CONFIG_SKIP_HOME_CANCEL");
        }
        resumed = false;

        // locationClient is created by startLocation, which createView calls unconditionally.
        locationClient.stopLocation();
    }

    private boolean paused = false;

    /**
     * Only when MainActivity is showing tab 0 does it go beyond the base call. It then
     * re-registers the message receiver, refreshes the icon, tracks the page view, decides whether
     * to refetch, restarts location if requested and redraws the city label.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (activity instanceof MainActivity) {
            if (((MainActivity) activity).currentIndex != 0) {
                return;
            }
        }
        paused = false;
        resumed = true;

        // 消息图标刷新
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norterix.honor.action.ACTION_MAINNEWS_UPDATED");
        msgReceiver = new MsgUpdatedReceiver(this);
        Session.getInstance().registerReceiver(msgReceiver, filter);
        setMsgIcon(MainActivity.getMsgCount(Session.getInstance()) > 0);

        try {
            // The view event is tracked when the start-ad attribute is absent or false. When it is
            // true, nothing is tracked and the attribute stays true.
            if (Session.getInstance().getAttribute("isFromStartAd") != null) {
                if (!(boolean) Session.getInstance().getAttribute("isFromStartAd")) {
                    Session.getInstance().setAttribute("isFromStartAd", false);
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.home.view").setYgm_action_type("0"));
                }
            } else
                EPlusTracker.track(EPlusTracker.createEvent("ygm.home.view").setYgm_action_type("0"));
        } catch (Exception e) {
        }

        // Refetch rules, checked in order: no cached page; the site changed, which also refreshes
        // the bottom-bar icons and forces a rebind via bindMode 1; login state changed since the
        // last visit; or more than 120 s since the last response, for example 121 s.
        if (TextUtils.isEmpty(cachedHomeJson)) {
            requestHomeData();
        } else {
            if (Session.getInstance().isSiteChanged()) {
                try {
                    ((CstBottomBar) Session.getInstance().getAttribute("cstBottomBar")).refreshIcon();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Session.getInstance().setSiteChanged(false);
                bindMode = 1;
                floatingNeedsRefresh = true;
                requestHomeData();
            } else if (Session.getInstance().isLogin() != loggedIn)
                requestHomeData();
            else if (lastRequestTime > 0
                    && System.currentTimeMillis() / 1000 - lastRequestTime > 120) {
                requestHomeData();
            }
        }
        // The login state is recorded only after the comparison above.
        loggedIn = Session.getInstance().isLogin();

        if (Session.getInstance().getLocationState() != null && Session.getInstance().getLocationState().getIsLoading()) {
            startLocation();
            Session.getInstance().getLocationState().setIsLoading(false);
        }
        // The label is cleared when Session holds no city name.
        String tmp = "";
        if (Session.getInstance().getCityName() != null) {
            tmp = Session.getInstance().getCityName();
            if (tmp.length() >= 4)
                siteTextView.setTextSize(11);
            else {
                siteTextView.setTextSize(14);
                tmp = "  " + tmp + "  ";
            }
        }
        siteTextView.setText(tmp);
        MainActivity.restorePendingTab(activity);
    }

    /**
     * Registered while the fragment is visible and set to null once unregistered, so pause and
     * hide cannot unregister it twice.
     */
    private MsgUpdatedReceiver msgReceiver;

    /**
     * Handles only request code 10, from the city label, with RESULT_OK. It shows the returned
     * city with the usual sizing but does not save the choice; a missing extra clears the label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String tmp;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                    tmp = "";
                    if (data.getStringExtra("city") != null) {
                        tmp = data.getStringExtra("city");
                        if (data.getStringExtra("city").length() >= 4)
                            siteTextView.setTextSize(11);
                        else {
                            siteTextView.setTextSize(14);
                            tmp = "  " + tmp + "  ";
                        }
                    }
                    siteTextView.setText(tmp);
                    break;
            }
        }
    }

    /**
     * Mirrors onResume when shown and onPause when hidden, because hiding and showing a fragment
     * do not run those lifecycle calls. When shown, it neither checks the current tab nor
     * refreshes the bottom-bar icons after a site change.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && msgReceiver != null) {
            Session.getInstance().unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
        if (!hidden) {
            paused = false;
            resumed = true;

            // 消息图标刷新
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.norterix.honor.action.ACTION_MAINNEWS_UPDATED");
            msgReceiver = new MsgUpdatedReceiver(this);
            Session.getInstance().registerReceiver(msgReceiver, filter);
            setMsgIcon(MainActivity.getMsgCount(Session.getInstance()) > 0);

            try {
                if (Session.getInstance().getAttribute("isFromStartAd") != null) {
                    if (!(boolean) Session.getInstance().getAttribute("isFromStartAd")) {
                        Session.getInstance().setAttribute("isFromStartAd", false);
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.home.view").setYgm_action_type("0"));
                    }
                } else
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.home.view").setYgm_action_type("0"));
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(cachedHomeJson)) {
                requestHomeData();
            } else {
                if (Session.getInstance().isSiteChanged()) {
                    Session.getInstance().setSiteChanged(false);
                    bindMode = 1;
                    floatingNeedsRefresh = true;
                    requestHomeData();
                } else if (Session.getInstance().isLogin() != loggedIn)
                    requestHomeData();
                else if (lastRequestTime > 0
                        && System.currentTimeMillis() / 1000 - lastRequestTime > 120) {
                    requestHomeData();
                }
            }
            loggedIn = Session.getInstance().isLogin();

            if (Session.getInstance().getLocationState() != null && Session.getInstance().getLocationState().getIsLoading()) {
                startLocation();
                Session.getInstance().getLocationState().setIsLoading(false);
            }
            String tmp = "";
            if (Session.getInstance().getCityName() != null) {
                tmp = Session.getInstance().getCityName();
                if (tmp.length() >= 4)
                    siteTextView.setTextSize(11);
                else {
                    siteTextView.setTextSize(14);
                    tmp = "  " + tmp + "  ";
                }
            }
            siteTextView.setText(tmp);
        } else {
            if (!"true".equals(ConfigStore.get(activity, "CONFIG_SKIP_HOME_CANCEL"))) {
                finishRefresh();
                paused = true;
                ApiClient.cancel("norterix.mapi.v4.app.home.get");
            } else {
                ConfigStore.remove(activity, "CONFIG_SKIP_HOME_CANCEL");
            }
            resumed = false;

            locationClient.stopLocation();
        }
    }
}
