/*
 * Routes navigation requests to screens. startByLink chooses between the web-page and weex routes
 * from the link text and hands off to startActivityByType, which maps five numeric types to screen
 * starters. startActivityByBanner handles a banner item: it parses the item's link-type string and
 * switches over a wider set of types, passing the item's link code or URL along. Account screens
 * are guarded by the session login state and send the login screen instead; some types broadcast a
 * main-tab switch, and unknown types show an update prompt. startPage and showServiceCallDialog
 * are helpers shared by several cases.
 */
package com.norterix.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.norterix.EPlus.BaseEplusUtils;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.Ebox.activity.BoxCouponListActivity;
import com.norterix.Ebox.activity.EboxHomeActivity;
import com.norterix.entity.Session;
import com.norterix.entity.model.EHomeBannerItem;
import com.norterix.entity.model.EPlus;
import com.norterix.honor.R;
import com.norterix.honor.UIAccountFAQ;
import com.norterix.honor.UIOrderDetails;
import com.norterix.honor.UIRecharge;
import com.norterix.honor.UISettlementAddress;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.activity.CategoryResultAndSearchResultActivity;
import com.norterix.honor.activity.CouponList4AllActivity;
import com.norterix.honor.activity.OrderListActivity;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.honor.login.UILogin;
import com.norterix.honor.login.UIRegister;
import com.norterix.huanxin.CustomService;
import com.norterix.update.UpdateDialog;
import com.norterix.weexapp.activity.WeexBlockModelPage;

/**
 * 页面链接到不同页面的封装方法
 */
public class SuperLinkNavigator {

    /**
     * 根据url链接打开weex页或H5页
     */
    public static void startByLink(Context context, String link) {
        Log.d("UtiSuperLink", "startPageByUrlType link:" + link);
        if (!TextUtils.isEmpty(link)) {
            if (link.indexOf("filetype=weex") > 0)
                startActivityByType(context, 30, link);//weex
            else
                startActivityByType(context, 3, link);//h5
        }
    }

    public static void startActivityByType(Context context, int linktype, String link) {
        Log.d("UtiSuperLink", "startActivity linktype:" + linktype + " link:" + link);
        // Types other than 1, 2, 3, 4 and 30 fall through the switch and open nothing.
        switch (linktype) {
            case 1://商品详情
                UIGoodDetailsFour.startDetails(context, link);
                break;
            case 2://分类结果
                CategoryResultAndSearchResultActivity.startCategory(context, link);
                break;
            case 3://H5
                UIWebPage.startActivityByLoadURL(context, link);
                break;
            case 4://搜索
                CategoryResultAndSearchResultActivity.startSearch(context, link);
                break;
            case 30://weex
                WeexBlockModelPage.startByReqURL(context, link, null);
                break;
        }
    }

    /**
     * 根据不同的跳转类型 跳转相应页面
     */
    public static void startActivityByBanner(Context context, EHomeBannerItem item) {
        if (item == null) return;
        String linkType;
        int linktypeVal = -1;
        Log.d("UtiSuperLink", "startActivity " + item.toString());
        linkType = item.getLinkType();
        // A null link type skips everything, including the update prompt. A non-numeric value such
        // as "abc" fails to parse, leaves linktypeVal at -1 and so reaches the default case.
        if (linkType != null) {
            try {
                linktypeVal = Integer.valueOf(linkType);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            switch (linktypeVal) {
                case 1://商品详情
                {
                    // Writes tracking keys 0, 1 and 5 into the current tracking entry ahead of
                    // starting the detail screen.
                    BaseEplusUtils.getInstance().current().put(0, "ygm.home").put(1, item.getAdDetailsId()).put(5, item.getActivityId());
                    UIGoodDetailsFour.startDetails(context, item.getLinkCode());
                }
                break;
                case 2://分类结果
                {
                    CategoryResultAndSearchResultActivity.startCategory(context, item.getLinkCode());
                    // The category screen is started first and the view event is tracked
                    // afterward, with the home view as referrer.
                    EPlus ePlus = EPlusTracker.createEvent("ygm.commditylist.view")
                            .setYgm_action_referrer("ygm.home.view").setYgm_action_type("0");
                    ePlus.setReferrer("ygm.home.view");
                    EPlusTracker.track(ePlus);
                }
                break;
                case 3://H5
                    UIWebPage.startActivityByLoadURL(context, item.getLinkUrl());
                    break;
                case 4://搜索
                    CategoryResultAndSearchResultActivity.startSearch(context, item.getLinkCode());
                    break;
                case 5://我的订单和优惠券列表
                    String url = item.getLinkUrl();
                    if (url != null) {
                        // Flags for which list the URL names. If both appear, the coupon list
                        // wins; if neither appears, or the URL is null, nothing opens.
                        int flg1 = url.indexOf("couponlist") > -1 ? 1 : 0;
                        int flg2 = url.indexOf("orderlist") > -1 ? 1 : 0;
                        if (flg1 != 0 || flg2 != 0) {
                            // Shared login guard for both lists: when not logged in, only the
                            // login screen opens, and return skips the rest.
                            if (!Session.getInstance().isLogin()) {
                                context.startActivity(new Intent(context, UILogin.class));
                                return;
                            }
                            if (flg1 != 0) {
                                CouponList4AllActivity.start(context, 0);
                            } else
                                OrderListActivity.launch(context, 0);
                        }
                    }
                    break;
                case 6://升级
                    new UpdateDialog(context).show();
                    break;
                case 7://Ebox首页
                    // Types 7 and 19 start the login screen directly, while 8, 9, 12 and 15 use
                    // startPage with no bundle, which builds the same intent.
                    if (!Session.getInstance().isLogin()) {
                        context.startActivity(new Intent(context, UILogin.class));
                        return;
                    }
                    context.startActivity(new Intent(context, EboxHomeActivity.class));
                    break;
                case 8://地址管理
                    if (!Session.getInstance().isLogin())
                        startPage(UILogin.class, null, context);
                    else {
                        Intent intent = new Intent();
                        intent.setClass(context, UISettlementAddress.class);
                        intent.putExtra("IsAddressManager", true);
                        context.startActivity(intent);
                    }
                    break;
                case 9://充值
                    if (Session.getInstance().isLogin()) {
                        Intent intent = new Intent();
                        // The link URL is passed as the CardDesc extra, and only when logged in.
                        intent.putExtra("CardDesc", item.getLinkUrl());
                        intent.setClass(context, UIRecharge.class);
                        context.startActivity(intent);
                    } else
                        startPage(UILogin.class, null, context);
                    break;
                case 10://常见问题
                    startPage(UIAccountFAQ.class, null, context);
                    break;
                case 11://客服对话
                    context.startActivity(new Intent(context, CustomService.class));
                    break;
                case 12://我的订单
                    if (Session.getInstance().isLogin())
                        OrderListActivity.launch(context, 0);
                    else
                        startPage(UILogin.class, null, context);
                    break;
                case 13://电话客服
                    showServiceCallDialog(context);
                    break;
                case 14: {//切换主界面tab 0
                    // The tab switch takes effect only if a receiver is registered for the
                    // "change_activity" action; ActivityCode selects the tab, here 0, and types 17
                    // and 18 send 3 and 4.
                    Intent intent = new Intent("change_activity");
                    Bundle bundle = new Bundle();
                    bundle.putInt("ActivityCode", 0);
                    bundle.putBoolean("IsFromMain", true);
                    intent.putExtras(bundle);
                    context.sendBroadcast(intent);
                }
                break;

                case 15://登录
                    // Already logged-in users get nothing for this type.
                    if (!Session.getInstance().isLogin())
                        startPage(UILogin.class, null, context);
                    break;
                case 16://注册
                    startPage(UIRegister.class, null, context);
                    break;
                case 17: {//切换主界面tab 3
                    Intent intent = new Intent("change_activity");
                    Bundle bundle = new Bundle();
                    bundle.putInt("ActivityCode", 3);
                    bundle.putBoolean("IsFromMain", true);
                    intent.putExtras(bundle);
                    context.sendBroadcast(intent);
                }
                break;
                case 18: {//切换主界面tab 4
                    Intent intent = new Intent("change_activity");
                    Bundle bundle = new Bundle();
                    bundle.putInt("ActivityCode", 4);
                    bundle.putBoolean("IsFromMain", true);
                    intent.putExtras(bundle);
                    context.sendBroadcast(intent);
                }
                break;
                case 19://优惠券
                    if (!Session.getInstance().isLogin())
                        context.startActivity(new Intent(context, UILogin.class));
                    else
                        CouponList4AllActivity.start(context, 0);
                    break;
                case 24:
                    // Unlike the other account screens, this one has no login check.
                    context.startActivity(new Intent(context, BoxCouponListActivity.class));
                    break;
                case 27: {//订单详情
                    Bundle mBundle = new Bundle();
                    // The link code is passed as the OrderId extra.
                    mBundle.putString("OrderId", item.getLinkCode());
                    startPage(UIOrderDetails.class, mBundle, context);
                }
                break;
                case 30://weex
                    WeexBlockModelPage.startByReqURL(context, item.getLinkUrl(), null);
                    break;
                default://提示升级
                    // Any other number shows a confirm dialog: confirming opens the update dialog,
                    // and the cancel listener does nothing.
                    LoadingDialog2.showConfirm(context, "更新提示", "您当前使用的客户端版本暂不支持该功能，请及时更新最新版客户端。", "立即更新", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            new UpdateDialog(context).show();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Adds the bundle as extras only when it is non-null. No FLAG_ACTIVITY_NEW_TASK is set, so the
     * context passed in should be an Activity.
     */
    protected static void startPage(Class<?> tarActivityClass, Bundle tranBundle, Context context) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, tarActivityClass);
        if (tranBundle != null)
            mIntent.putExtras(tranBundle);
        context.startActivity(mIntent);
    }

    /**
     * The confirm button is passed null for its second label. Confirming builds an ACTION_DIAL
     * intent, which only opens the dialer with the number filled in, dismisses the current
     * DialogHelper dialog, then starts the dialer. Any exception, such as no app handling the
     * intent, is swallowed, so the tap then only closes the dialog.
     */
    private static void showServiceCallDialog(final Context context) {
        LoadingDialog2.showConfirm(
                context,
                context.getString(R.string.dialog_tips),
                context.getString(R.string.dialog_tip_phone),
                "拨打", null, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:4001234567"));
                            DialogHelper.getInstance().dismiss();
                            context.startActivity(callIntent);
                        } catch (Exception e) {

                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    }
                });
    }
}
