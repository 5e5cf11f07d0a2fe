/*
 * Hosts a web page inside a tab. initViews sets up a BridgeWebView, loads the page URL with city,
 * city id and, for trusted URLs, the token appended, and registers named JavaScript handlers
 * through registerJsHandlers. Pages call those handlers to read cart and device data, fill the
 * cart, open native screens, change the title, header and back behaviour, start downloads or start
 * a payment. Some handlers answer through the JsCallback with a JSON string. Lifecycle callbacks
 * keep the page in step with the app: resuming reloads or redirects when Session marks a pending
 * web return, showing the tab reloads when Session asks for it, and pause and resume notify the
 * page. State shared across handlers lives in fields (back action, refresh flag, payment task) and
 * in the Session singleton.
 */
package com.norterix.honor.fragment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.norterix.EPlus.BaseEplusUtils;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.MimeTypeResolver;
import com.norterix.entity.Session;
import com.norterix.entity.model.EAddToCartSuccess;
import com.norterix.entity.model.EPlus;
import com.norterix.entity.model.EProduct;
import com.norterix.entity.model.GetcartCommodityCount;
import com.norterix.honor.MyWebClient;
import com.norterix.honor.R;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.activity.BackCartActivity;
import com.norterix.honor.activity.CategoryResultAndSearchResultActivity;
import com.norterix.honor.activity.CouponList4AllActivity;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.activity.OrderListActivity;
import com.norterix.honor.base.BaseFragment;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.honor.jsbridge.BridgeHandler;
import com.norterix.honor.jsbridge.BridgeWebView;
import com.norterix.honor.jsbridge.DefaultJsHandler;
import com.norterix.honor.jsbridge.JsCallback;
import com.norterix.honor.login.UILogin;
import com.norterix.honor.login.UIRegister;
import com.norterix.honor.pay.PaymentManager;
import com.norterix.net.ApiClient2;
import com.norterix.utils.AddressParser;
import com.norterix.utils.CartManager;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.Logger;
import com.norterix.utils.ShareHelper;
import com.norterix.utils.ValidateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own header buttons and on the retry button of the failure layout. It
 * must be created through newInstance so that readArguments finds the url argument.
 */
public class ThreeTabFragment extends BaseFragment implements View.OnClickListener {

    private TextView titleText, closeText;
    private LinearLayout headerLayout;
    /**
     * Page address from the arguments. It is replaced by the Session tab URL on pull-to-refresh or
     * when Session requests a reload. When it is null, initViews shows a toast and sets up no page
     * at all.
     */
    private String url = "";
    private ImageView backButton, shareButton;
    private BridgeWebView webView;
    private AlertDialog dialog;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The share button does nothing while this is null.
     */
    private JSONObject shareInfo;
    /**
     * Chrome client built in initViews. onActivityResult forwards results to it only while it
     * exists.
     */
    private MyWebClient webClient;
    /**
     * Umeng social service. share uses it, and onActivityResult uses it to find the single sign-on
     * handler for a request code.
     */
    private UMSocialService shareService = UMServiceFactory
            .getUMSocialService("myshare");

    // 返回按钮显示处理类
    private String backAction = "normal";
    /**
     * Target that handleBackPressed loads when backAction is "1". It is cleared after that one
     * use.
     */
    private String backActionUrl = "";
    /**
     * Created by the gotopay handler and null until a page asks to pay. onResume and
     * onActivityResult read its pay state.
     */
    private PaymentManager payTask;
    /**
     * When false, the scroll listener turns pull-to-refresh on whenever the page is scrolled to
     * the top. When true, the listener keeps it off. The setpageproperty handler changes it.
     */
    private boolean refreshEnabled = true;


    /**
     * Makes the first onResume skip the reload logic, because initViews has just loaded the page.
     */
    private boolean firstLoad = true;

    /**
     * Stores the URL in the arguments bundle so the framework can recreate the fragment with the
     * same page. readArguments reads it back under the same "url" key.
     */
    public static ThreeTabFragment newInstance(String url) {
        ThreeTabFragment threeTabFragment = new ThreeTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        threeTabFragment.setArguments(bundle);
        return threeTabFragment;
    }

    private void readArguments() {
        // getArguments is null if the fragment was not built by newInstance, and this line would
        // then throw.
        url = getArguments().getString("url");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The url must be read before initViews, because initViews
        // decides everything from it.
        rootView = LayoutInflater.from(activity).inflate(R.layout.web_page_for_threetab, null);
        readArguments();
        initViews();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView first, then tells the page through its onpagestop handler. The reply
        // is ignored.
        webView.onPause();
        webView.callHandler("onpagestop", "页面已停止", new JsCallback() {
            @Override
            public void onCallBack(String result) {
            }
        });
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Other screens use Session's reload flag to ask this tab to switch pages. The flag is
        // only acted on when the tab becomes visible, and it is cleared even when the WebView does
        // not exist yet. The new URL is loaded as is, without appendUserParams.
        if (Session.getInstance().isThreeTabReload() && !hidden) {
            url = Session.getInstance().getThreeTabUrl();
            if(webView != null) {
                webView.loadUrl(url);
            }
            Session.getInstance().setThreeTabReload(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();

        // The first resume comes straight after initViews loaded the page, so nothing is reloaded.
        // Later resumes come back from other screens, such as login or register.
        if (firstLoad) {
            firstLoad = false;
        } else {
            // gotoregister sets this pending flag. With a stored return URL, that URL is loaded
            // with user parameters appended, since the session may now hold a token. Otherwise the
            // current page reloads. Both the URL and the flag are then cleared, so this happens
            // once.
            if (Session.getInstance().isWebReturnPending()) {
                if (!Session.getInstance().getWebReturnUrl().equals("")) {
                    webView.loadUrl(appendUserParams(Session.getInstance().getWebReturnUrl()));
                    Session.getInstance().setWebReturnUrl("");
                } else {
                    webView.reload();
                }
                Session.getInstance().setWebReturnPending(false);
            }

            // Sent on every resume except the first, so the page can react to coming back into
            // view. The reply is ignored.
            webView.callHandler("onpageshow", "页面加载开始", new JsCallback() {
                @Override
                public void onCallBack(String result) {
                }
            });
        }

        // Pay state 2 triggers reportResult. Separately, reportProcessing runs on every resume
        // while any payment task exists.
        if (payTask != null && payTask.getPayState() == 2) {
            payTask.reportResult();
        }

        if (payTask != null) {
            payTask.reportProcessing();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the WebView together with the view hierarchy. A later createView builds a new
        // one and reloads the page.
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Resolves a VIEW intent for the alipays scheme. A null component means no installed activity
     * can handle it.
     */
    public static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the chrome client: through onActivityResult below API 21, and through
        // onActivityResultInternal from 21 on.
        if (webClient != null) {
            if (Build.VERSION.SDK_INT < 21) {
                webClient.onActivityResult(resultCode, data);
            } else {
                webClient.onActivityResultInternal(resultCode, data);
            }
        }

        // The social SDK returns a handler only for the request codes it knows. Other results pass
        // by without being handled here.
        UMSsoHandler uMsso = shareService.getConfig().getSsoHandler(requestCode);
        if (uMsso != null) {
            uMsso.authorizeCallBack(requestCode, resultCode, data);
        }

        // Only a payment task in state 0 receives activity results.
        if (payTask != null && payTask.getPayState() == 0) {
            payTask.handleActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers every named handler the page can call. Each handler gets the page's data string,
     * and only some of them reply through jsCallback. This is called at the end of initViews,
     * after titleText, headerLayout and refreshLayout exist, because several handlers use them.
     */
    public void registerJsHandlers(final BridgeWebView bridgeWebView) {

        bridgeWebView.registerHandler("getcartcommoditycount", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                // Always replies with code 1 and the badge count. Numeric badge text is used as
                // is, empty or null text counts as 0, and any other text counts as 99. For
                // example, a badge of "5" replies with a count of 5.
                try {
                    GetcartCommodityCount getcartCommodityCount = new GetcartCommodityCount();
                    getcartCommodityCount.setCode(1);
                    getcartCommodityCount.setMsg("获取购物车商品总数成功");
                    try {
                        getcartCommodityCount.setData(new GetcartCommodityCount.Count(Integer.parseInt(CartManager.getInstance().getCartBadgeText())));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        if (TextUtils.isEmpty(CartManager.getInstance().getCartBadgeText())) {
                            getcartCommodityCount.setData(new GetcartCommodityCount.Count(0));
                        } else {
                            getcartCommodityCount.setData(new GetcartCommodityCount.Count(99));
                        }
                    }
                    // The model goes through Gson and then through JSONObject, so the page
                    // receives Gson's field layout as a JSON string.
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(getcartCommodityCount));
                    jsCallback.onCallBack(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("addcartlist", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                Logger.log(data);
                try {
                    // Expects a JSON array of product objects with id, name, price, categoryname,
                    // maxlimit, num and commoditycode. Ids are lower-cased with the default
                    // locale.
                    JSONArray jsonArray = new JSONArray(data);
                    ArrayList<EProduct> eProducts = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject param = (JSONObject) jsonArray.get(i);
                        EProduct eProduct = new EProduct();
                        eProduct.setCommodityId(param.optString("id").toLowerCase(Locale.getDefault()));
                        eProduct.setCommodityName(param.optString("name"));
                        // price and maxlimit are parsed from strings. A missing or non-numeric
                        // value throws NumberFormatException, which the outer catch turns into a
                        // failure reply.
                        eProduct.setPrice(Float.valueOf(param.optString("price")));
                        eProduct.setCategoryName(param.optString("categoryname"));
                        eProduct.setMaxCount(Integer.valueOf(param.optString("maxlimit")));
                        eProduct.setCount(param.optInt("num"));
                        eProduct.setCommodityCode(param.optString("commoditycode"));
                        // Every product is checked before any is added. The first product
                        // CartManager refuses ends the handler with a failure reply, so a refused
                        // product leaves the cart unchanged by this call.
                        if (CartManager.getInstance().canAddCount(eProduct.getCommodityId(), eProduct.getCount(), eProduct.getMaxCount())) {
                            eProducts.add(eProduct);
                        } else {
                            EAddToCartSuccess eAddToCartSuccess = new EAddToCartSuccess();
                            eAddToCartSuccess.setCode(0);
                            eAddToCartSuccess.setMsg("加入购物车失败");
                            JSONObject jsonObject = new JSONObject(new Gson().toJson(eAddToCartSuccess));
                            jsCallback.onCallBack(jsonObject.toString());
                            return;
                        }
                    }
                    // The second pass adds the checked products. The error strings returned by
                    // addCommodityToCart are not examined, so success is reported once all calls
                    // have run.
                    for (EProduct eProduct : eProducts) {
                        CartManager.getInstance().addCommodityToCart(eProduct.getCommodityId(), eProduct.getCount(), eProduct.getPrice(), eProduct.getMaxCount(), eProduct.getCommodityCode(), eProduct.getCategoryName());
                    }
                    EAddToCartSuccess eAddToCartSuccess = new EAddToCartSuccess();
                    eAddToCartSuccess.setCode(1);
                    eAddToCartSuccess.setMsg("加入购物车成功");
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(eAddToCartSuccess));
                    jsCallback.onCallBack(jsonObject.toString());

                } catch (Exception e) {
                    // Any parse or cart failure ends here with code 0. This reply is the Gson
                    // string itself, which carries the same fields as the JSONObject form used
                    // above.
                    e.printStackTrace();
                    EAddToCartSuccess eAddToCartSuccess = new EAddToCartSuccess();
                    eAddToCartSuccess.setCode(0);
                    eAddToCartSuccess.setMsg("加入购物车失败");
                    jsCallback.onCallBack(new Gson().toJson(eAddToCartSuccess));
                }
            }
        });

        bridgeWebView.registerHandler("downloadupdate", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                try {
                    // Reads downloadUrl from the data. Invalid JSON returns silently, and a
                    // missing key throws JSONException, which is only logged. The page gets no
                    // reply either way.
                    JSONObject jsonObject = parseJson(data);
                    if (jsonObject == null) {
                        return;
                    }
                    final String downloadUrl = jsonObject.getString("downloadUrl");
                    // On a non-WiFi connection the user must confirm before the APK is queued.
                    // Cancelling queues nothing.
                    if (!AddressParser.isWifi(getActivity())) {
                        LoadingDialog2.showConfirm(getActivity(), "提示", "下载安装包将产生流量，建议您在WiFi环境下操作", "继续下载", "取消", new View.OnClickListener() {
                            @Override

                            public void onClick(View v) {
                                downloadApk(downloadUrl);
                            }
                        }, null);
                    } else {
                        downloadApk(downloadUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("addcart", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                try {
                    // parseJson returns null for invalid data. The optInt that follows then
                    // throws, and the outer catch logs it without replying.
                    JSONObject jsonObject = parseJson(data);
                    int num = jsonObject.optInt("num");
                    float price = Float.valueOf(jsonObject.optString("price"));
                    String id = jsonObject.optString("id").toLowerCase(Locale.getDefault());
                    String productName = jsonObject.optString("name");
                    String categoryName = jsonObject.optString("categoryname");
                    int maxLimit = Integer.valueOf(jsonObject.optString("maxlimit"));
                    String activityId = jsonObject.optString("activityid");
                    String commodityCode = jsonObject.optString("commoditycode");

                    // A num of zero or less, including a missing num (optInt reads it as 0), does
                    // nothing and sends no reply.
                    if (num > 0) {
                        EProduct product = new EProduct();
                        product.setCommodityCode(commodityCode);
                        product.setCommodityId(id);
                        product.setCommodityName(productName);
                        product.setPrice(price);
                        product.setCategoryName(categoryName);


                        // The analytics event is tracked before the cart call, so it is recorded
                        // even when the cart refuses the item. A missing activityid reads as an
                        // empty string through optString.
                        EPlus plus = EPlusTracker.createEvent("ygm.activity.commdity.addcart")
                                .setYgm_action_commdity_id(product.getCommodityId())
                                .setYgm_action_tag(product.getCommodityId())
                                .setYgm_action_type("2")
                                .setYgm_action_referrer(activityId == null ? "" : activityId);
                        plus.setReferrer("");
                        plus.setExt_5(activityId == null ? "" : activityId);
                        EPlusTracker.track(plus);

                        String errorString = CartManager.getInstance().addCommodityToCart(id, num, price, maxLimit, commodityCode, categoryName);
                        // An empty error string means the item was added: the user sees a toast
                        // and the page gets code 1. Any other string is shown as a toast, and the
                        // page gets no reply.
                        if (errorString.equals("")) {
                            showToastRes(R.string.all_addcartsuccess);
                            EAddToCartSuccess eAddToCartSuccess = new EAddToCartSuccess();
                            eAddToCartSuccess.setCode(1);
                            eAddToCartSuccess.setMsg("加入购物车成功");
                            JSONObject jsonObject1 = new JSONObject(new Gson().toJson(eAddToCartSuccess));
                            jsCallback.onCallBack(jsonObject1.toString());
                        } else {
                            showToast(errorString);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bridgeWebView.registerHandler("showcommoditylist", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                try {
                    // Opens the category screen when an id is given and tracks a list view event.
                    // Otherwise it opens the search screen with the keyword and sort. A sort that
                    // is missing or not a number stays 0.
                    JSONObject jsonObject = parseJson(data);
                    String categoryId = jsonObject.optString("id");
                    String searchKey = jsonObject.optString("keyword");
                    int sortType = 0;
                    try {
                        sortType = Integer.parseInt(jsonObject.optString("sort"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    jsonObject.optString("name");

                    // For example, {"id":"12"} opens category 12, while
                    // {"keyword":"apple","sort":"2"} starts a search for apple with sort 2.
                    if (!categoryId.equals("")) {
                        CategoryResultAndSearchResultActivity.startCategory(activity, categoryId);
                        EPlus plus = EPlusTracker.createEvent("ygm.commditylist.view")
                                .setYgm_action_referrer("ygm.web.view")
                                .setYgm_action_type("0");
                        plus.setReferrer("ygm.web.view");
                        EPlusTracker.track(plus);
                    } else if (TextUtils.isEmpty(categoryId)) {
                        CategoryResultAndSearchResultActivity.startSearchSorted(activity, searchKey, sortType);
                    } else {
                        CategoryResultAndSearchResultActivity.startCategorySorted(activity, searchKey, sortType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bridgeWebView.registerHandler("showcommoditydetail", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                JSONObject jsonObject = parseJson(data);
                if (jsonObject == null) {
                    return;
                }
                String commodityid = jsonObject.optString("id");
                // Before the details screen opens, the page URL and the data's categoryid and
                // activityid go into the current BaseEplusUtils record under keys 0, 3 and 5.
                BaseEplusUtils.getInstance().current().put(0, url).put(3, jsonObject.optString("categoryid")).put(5, jsonObject.optString("activityid"));
                UIGoodDetailsFour.startDetails(activity, commodityid);
                EPlus plus = EPlusTracker.createEvent("ygm.activity.commdity.item.click")
                        .setYgm_action_type("2")
                        .setYgm_action_referrer(jsonObject.optString("categoryid"))
                        .setYgm_action_commdity_id(commodityid);
                plus.setExt_5(jsonObject.optString("categoryid"));
                EPlusTracker.track(plus);
            }
        });

        bridgeWebView.registerHandler("gotocart", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                // Records the page URL under the same key 0 as the details handler, then opens the
                // cart.
                BaseEplusUtils.getInstance().current().put(0, url);
                BackCartActivity.start(activity);
            }
        });

        bridgeWebView.registerHandler("gotologin", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                // A login counts only when the token is also non-empty. Users who are already
                // logged in go to tab 4 instead of the login screen.
                if (Session.getInstance().isLogin() && !Session.getInstance().getToken().equals("")) {
                    switchTab(4);
                } else {
                    String projectId = "";

                    // Only the return URL is stored here. This handler does not set the pending
                    // flag that onResume checks, while gotoregister does. Invalid data makes
                    // optString throw, and the catch only logs it.
                    if (data != null) {

                        // 读取returnurl返回地址，如果存在则处理
                        try {
                            JSONObject jsonObject = parseJson(data);
                            String returnUrl = jsonObject.optString("returnurl");
                            projectId = jsonObject.optString("projectid");
                            if (!returnUrl.equals("")) {
                                Session.getInstance().setWebReturnUrl(returnUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A missing projectid defaults to "app". The login screen receives it under
                    // the key projectId, together with WebLogin set to true.
                    if (TextUtils.isEmpty(projectId)) {
                        projectId = "app";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("WebLogin", true);
                    bundle.putString("projectId", projectId);
                    openActivity(UILogin.class, bundle);
                }
            }
        });

        bridgeWebView.registerHandler("gotoorderlist", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                // Logged-in users with a token go to the order list. Everyone else gets the plain
                // login screen, without any return data.
                if (Session.getInstance().isLogin() && !Session.getInstance().getToken().equals("")) {
                    OrderListActivity.launch(activity, 0);
                } else {
                    openActivity(UILogin.class);
                }
            }
        });

        bridgeWebView.registerHandler("gotousercenter", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                switchTab(4);
            }
        });
        bridgeWebView.registerHandler("gotohome", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                switchTab(0);
            }
        });

        bridgeWebView.registerHandler("openwindow", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                try {
                    // Opens the data's url in a separate web page activity. Invalid data is
                    // ignored without a reply.
                    JSONObject jsonObject = parseJson(data);
                    Bundle bundle = new Bundle();
                    bundle.putString("PageUrl", jsonObject.optString("url"));
                    openActivity(UIWebPage.class, bundle);
                } catch (Exception e) {
                }
            }
        });

        bridgeWebView.registerHandler("closewindow", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                // Finishes the whole host activity, not just this fragment.
                activity.finish();
            }
        });

        bridgeWebView.registerHandler("gototopwindow", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                switchTab(0);
            }
        });

        bridgeWebView.registerHandler("setpageproperty", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                JSONObject jsonObject = parseJson(data);
                if (jsonObject == null) {
                    return;
                }
                // A refresh of "1" sets refreshEnabled to false and turns pull-to-refresh on. Any
                // other non-empty value sets it to true and turns it off. An absent value leaves
                // both unchanged. A non-empty title replaces the header title.
                String refresh = jsonObject.optString("refresh");
                if (!refresh.equals("")) {
                    if (refresh.equals("1")) {
                        //允许刷新
                        refreshEnabled = false;
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshEnabled = true;
                        refreshLayout.setEnabled(false);
                    }
                }
                if (!jsonObject.optString("title").equals("")) {
                    titleText.setText(jsonObject.optString("title"));
                }
            }
        });

        bridgeWebView.registerHandler("getdeviceinfo", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                // Replies with the string from getDeviceInfoJson, which is empty if building it
                // failed.
                jsCallback.onCallBack(getDeviceInfoJson());
            }
        });

        bridgeWebView.registerHandler("hidenavigationbar", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                // Visibility set here lasts only until the next URL change, when onUrlChanged sets
                // it again from the hidenavbar=1 marker.
                headerLayout.setVisibility(View.GONE);
            }
        });

        bridgeWebView.registerHandler("shownavigationbar", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                headerLayout.setVisibility(View.VISIBLE);
            }
        });

        // Both of these handlers have empty bodies: they do nothing and send no reply.
        bridgeWebView.registerHandler("showsharebutton", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
            }
        });

        bridgeWebView.registerHandler("sharecontent", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
            }
        });

        bridgeWebView.registerHandler("setbackbuttonaction", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                // A missing type or url reads as an empty string. An empty type is not "normal",
                // "0" or "1", so the next handleBackPressed would switch to tab 0.
                JSONObject jsonObject = parseJson(data);
                if (jsonObject == null) {
                    return;
                }
                backAction = jsonObject.optString("type");
                backActionUrl = jsonObject.optString("url");
            }
        });

        bridgeWebView.registerHandler("gotoregister", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                // Acts only when there is no usable login. A return URL also sets the pending
                // flag, so the next onResume loads it with user parameters. The register screen
                // gets WebLogin true and the project id under the key projectid, defaulting to
                // "app", and a register event is tracked.
                if (!Session.getInstance().isLogin() || Session.getInstance().getToken().equals("")) {
                    String returnUrl = "";
                    String projectId = "";
                    JSONObject jsonObject = parseJson(data);
                    if (jsonObject != null) {
                        returnUrl = jsonObject.optString("returnurl");
                        projectId = jsonObject.optString("projectid");
                    }

                    if (!returnUrl.equals("")) {
                        Session.getInstance().setWebReturnUrl(returnUrl);
                        Session.getInstance().setWebReturnPending(true);
                    }

                    if (TextUtils.isEmpty(projectId)) {
                        projectId = "app";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("WebLogin", true);
                    bundle.putString("projectid", projectId);
                    openActivity(UIRegister.class, bundle);
                    EPlus plus = EPlusTracker.createEvent("ygm.register")
                            .setYgm_action_type("1")
                            .setYgm_action_referrer(projectId);
                    plus.setReferrer(projectId);
                    EPlusTracker.track(plus);
                }
            }
        });


        bridgeWebView.registerHandler("gotocoupon", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                try {
                    // Opens the coupon list with argument 0. Any exception from starting it is
                    // only logged.
                    CouponList4AllActivity.start(activity, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        bridgeWebView.registerHandler("gotopay", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                try {
                    // An orderid that is missing or only whitespace ends with a toast and creates
                    // no payment task. Invalid JSON throws, and the catch shows a failure toast.
                    JSONObject jsonObject = parseJson(data);
                    String orderId = jsonObject.optString("orderid");
                    if (orderId.trim().equals("")) {
                        showToast("OrderId cannot be empty");
                        return;
                    }


                    // The page's callback is kept in Session under PayFunction, so it outlives
                    // this handler call.
                    Session.getInstance().setAttribute("PayFunction", jsCallback);

                    // Each call replaces payTask with a new PaymentManager, so onResume and
                    // onActivityResult work on the newest one. A non-empty result from its
                    // callback is loaded into the WebView as a URL.
                    payTask = new PaymentManager(activity);
                    payTask.setCallback(new PaymentManager.PayCallback() {
                        @Override
                        public void onPayResult(String result) {
                            if (result != null && !result.isEmpty()) {
                                bridgeWebView.loadUrl(result);
                            }
                        }
                    });
                    // The untrimmed orderid and the returnurl are passed on. returnurl may be
                    // empty.
                    payTask.startPayment(jsonObject.optString("orderid"), jsonObject.optString("returnurl"));
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("支付失败");
                }


            }
        });
    }


    /**
     * Builds the JSON by joining strings from Session values, with the UID passed through
     * AddressParser.encode. MobileOS is split on commas: "Android,9" gives MobileOSName Android
     * and MobileOSVer 9. An empty MobileOS leaves both fields empty. A value without a comma
     * throws on the second index, and the method then returns an empty string.
     */
    public String getDeviceInfoJson() {
        try {

            String version = "";
            String platform = "";

            if (!Session.getInstance().getMobileOS().equals("")) {
                String[] vifo = Session.getInstance().getMobileOS().split(",");
                platform = vifo[0];
                version = vifo[1];
            }

            return "{" +
                    "\"Token\":\"" + Session.getInstance().getToken() + "\"," +
                    "\"AppVersion\":\"" + Session.getInstance().getAppVersion() + "\"," +
                    "\"MobileOSVer\":\"" + version + "\"," +
                    "\"MobileOSName\":\"" + platform + "\"," +
                    "\"NetworkType\":\"" + Session.getInstance().getNetworkType() + "\"," +
                    "\"DeviceId\":\"" + Session.getInstance().getImei() + "\"," +
                    "\"UID\":\"" + AddressParser.encode(Session.getInstance().getUid()) + "\"," +
                    "\"CityCode\":\"" + Session.getInstance().getCityCode() + "\"," +
                    "\"DistrictId\":\"" + Session.getInstance().getDistrictId() + "\"," +
                    "\"CityId\":\"" + Session.getInstance().getCityId() + "\"" +
                    "}";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Returns null instead of throwing for invalid JSON. Callers either check for null or let the
     * NullPointerException that follows land in their own catch.
     */
    public JSONObject parseJson(String jsonStr) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Appends the city code, the city id and, only for URLs that BridgeWebView.isTrustedUrl
     * accepts, the URL-encoded token. A URL without a question mark first gets "?1=1" so that
     * every added pair can start with an ampersand. For example, "page" becomes
     * "page?1=1&city=C&cityid=I", while "page?a=b" becomes "page?a=b&city=C&cityid=I". If UTF-8
     * encoding fails, the result is an empty string.
     */
    public String appendUserParams(String url) {
        String finalUrl = "";
        try {
            String fmt = "&city=" + (Session.getInstance().getCityCode()) + "&cityid=" + (Session.getInstance().getCityId()) + (BridgeWebView.isTrustedUrl(url) ? "&token=" + URLEncoder.encode(Session.getInstance().getToken(), "utf-8") : "");
            if (!url.contains("?")) {
                fmt = "?1=1" + fmt;
            }
            finalUrl = url + fmt;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return finalUrl;
    }

    /**
     * Applies the back behaviour set by setbackbuttonaction. "normal" steps back in WebView
     * history when there is any, "0" ignores the press, "1" loads backActionUrl once and then
     * returns to normal, and any other type switches to tab 0.
     */
    public void handleBackPressed() {
        if (backAction.equals("normal")) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else {
            if (backAction.equals("0")) {

            } else if (backAction.equals("1")) {
                webView.loadUrl(backActionUrl);
                backAction = "normal";
                backActionUrl = "";
            } else {
                switchTab(0);
            }
        }
    }

    public void switchTab(int code) {
        // Broadcasts change_activity with the tab code and IsFromMain set to false, then starts
        // MainActivity. This class uses the codes 0 and 4.
        Intent intent = new Intent("change_activity");
        Bundle bundle = new Bundle();
        bundle.putInt("ActivityCode", code);
        bundle.putBoolean("IsFromMain", false);
        intent.putExtras(bundle);
        activity.sendBroadcast(intent);
        openActivity(MainActivity.class);
    }

    @Override
    public void onFragmentVisible() {

    }

    @Override
    public void onFragmentHidden() {

    }

    @Override
    public void onAsyncTaskStart(String tag, Object[] params) {
        super.onAsyncTaskStart(tag, params);
    }

    @Override
    public Object onAsyncTaskInBackground(String tag, Object[] params) {
        // For the addToCart tag, wraps the single product in params[0] in a list and sends it
        // through ApiClient2. Every tag returns null.
        if (tag.equals("addToCart")) {
            List<EProduct> products = new ArrayList<EProduct>();
            products.add((EProduct) params[0]);
            ApiClient2.addToCart(products);
        }
        return null;
    }

    @Override
    public void onAsyncTaskEnd(String resultCode, String taskName, Object[] params,
                               Object result) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The share button acts only when shareInfo is set, and sharing errors are only
            // logged.
            case R.id.imgview_set:
                try {
                    if (shareInfo != null) {
                        share(shareInfo.optString("title"), shareInfo.optString("content"), shareInfo.optString("imgurl"), shareInfo.optString("linkurl"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.imgview_back:
                handleBackPressed();
                break;

            // Tracks the current page event, reloads, and hides the failure layout that the
            // WebView error callbacks showed.
            case R.id.failed_refresh:
                EPlusTracker.track(EPlusTracker.currentPageEvent());
                webView.reload();
                rootView.findViewById(R.id.webpage_failed_layout).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void share(String title, String content, String imgUrl, String targetUrl) {
        // A new ShareHelper is built for each share from the shared service, the activity and the
        // WebView. Exceptions from sharing are only logged.
        ShareHelper shareHelper = new ShareHelper(shareService, activity, webView, "");
        try {
            shareHelper.share(title, content, imgUrl, targetUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the views and wires the header buttons. Only when a url exists does it configure the
     * WebView, load the page with user parameters and register the JavaScript handlers. With a
     * null url it stops after a toast, and the WebView stays blank and without handlers.
     */
    public void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.txt_titmain);
        backButton = (ImageView) rootView.findViewById(R.id.imgview_back);
        shareButton = (ImageView) rootView.findViewById(R.id.imgview_set);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.webpage_layheader);
        webView = (BridgeWebView) rootView.findViewById(R.id.webpage_webview);
        rootView.findViewById(R.id.failed_refresh).setOnClickListener(this);
        closeText = (TextView) rootView.findViewById(R.id.webpage_txtclose);
        progressBar = (ProgressBar) rootView.findViewById(R.id.webView_progress);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.web_view_swipe_refresh_layout);

        shareButton.setImageResource(R.drawable.im_goods_detail_share2);
        titleText.setTextSize(17);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        closeText.setOnClickListener(this);

        titleText.setText(R.string.app_name);


        if (url == null) {
            showToast("地址信息有误");
        } else {
            Logger.log("UIWebPage:" + url);

            // hidenavbar=1 anywhere in the URL hides the header. onUrlChanged repeats this check
            // on later navigations.
            if (url.contains("hidenavbar=1")) {
                headerLayout.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
            }

            // Any URL containing isopenhwa gives the WebView a hardware layer.
            if (url.contains("isopenhwa")) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                Logger.debug("Blin UIWebPage:", "硬件加速已经开启");
            }

            // Below KitKat, images are held back until onPageFinished turns automatic loading on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            } else {
                webView.getSettings().setLoadsImagesAutomatically(false);
            }

            if (Build.VERSION.SDK_INT >= 21) {
                // The compatibility mode set further down replaces this one before the page loads.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            webView.setOnWebViewScrollChangedListener(new BridgeWebView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {
                    // Pull-to-refresh is on only at the top of the page while refreshEnabled is
                    // false. Any scroll away from the top turns it off again.
                    if (webView.getScrollY() == 0 && !refreshEnabled) {
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
            });

            webView.setOnWebViewClientListener(new BridgeWebView.OnWebViewClientListener() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 如果是自定义支付协议，监听
                    if ((url.startsWith("alipay") || url.startsWith("alipays:"))
                            && isAlipayInstalled(activity)) {
                        // alipay and alipays links go to the installed app. An alipays link
                        // without the app is stopped with a toast. A plain alipay link without the
                        // app falls through to the checks below and, if it matches none, is loaded
                        // by the WebView.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                        return true;
                    } else {
                        if ((url.startsWith("alipays:")) && !isAlipayInstalled(activity)) {
                            showToast("请先安装支付宝客户端！");
                            return true;
                        } else if (url.startsWith("tel:")) {
                            // tel links are always consumed here and are never loaded by the
                            // WebView.
                            String x = url.substring(url.indexOf(":") + 1);
                            if (!ValidateUtils.isNumericCode(x)) {
                                Uri uri = Uri.parse("tel:" + x);
                                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                startActivity(intent);
                            }
                            return true;
                        } else if (url.startsWith("mbspay:")) {
                            // mbspay links are opened only when a launch intent exists for the
                            // package named here. They are consumed either way.
                            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.chinamworld.main");

                            if (launchIntent != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }
                            return true;
                        } else {
                            // Every other URL stays inside the WebView.
                            return false;
                        }
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Sends document.title back through an alert prefixed with
                    // app_yiguotransform:, which onJsAlert intercepts to set the header title.
                    webView.loadUrl("javascript:alert(\"app_yiguotransform:\"+document.title);");

                    if (!webView.getSettings().getLoadsImagesAutomatically()) {
                        webView.getSettings().setLoadsImagesAutomatically(true);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // A new page start ends any pull-to-refresh spinner.
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Load errors show the failure layout and turn pull-to-refresh on, so the user
                    // can retry by pulling or with the failed_refresh button. HTTP errors below do
                    // the same.
                    refreshLayout.setEnabled(true);
                    rootView.findViewById(R.id.webpage_failed_layout).setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    refreshLayout.setEnabled(true);
                    rootView.findViewById(R.id.webpage_failed_layout).setVisibility(View.VISIBLE);
                }

            });
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(final String url, String userAgent, String contentDisposition, final String mimetype, long contentLength) {
                    // Downloads started by the page get the same WiFi confirmation as
                    // downloadupdate, then go to downloadFile with the server's MIME type.
                    if (!AddressParser.isWifi(getActivity())) {
                        LoadingDialog2.showConfirm(getActivity(), "提示", "下载安装包将产生流量，建议您在WiFi环境下操作", "继续下载", "取消", new View.OnClickListener() {
                            @Override

                            public void onClick(View v) {
                                downloadFile(url, mimetype);
                            }
                        }, null);
                    } else {
                        downloadFile(url, mimetype);
                    }
                }
            });
            if (Build.VERSION.SDK_INT >= 21) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            WebSettings ws = webView.getSettings();

            ws.setJavaScriptEnabled(true);
            ws.setDatabaseEnabled(true); // 开启 database storage API 功能
            // The geolocation database path is set only below Android N, where that setting still
            // applies.
            String cacheDirPath = activity.getApplicationContext().getDir("database",
                    Context.MODE_PRIVATE).getPath();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                ws.setGeolocationDatabasePath(cacheDirPath);
            }
            ws.setGeolocationEnabled(true);
            ws.setDomStorageEnabled(true);

            // Pages see the app marker and version at the end of the user agent string.
            String userAgent = webView.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(
                    userAgent + " NorteRixAppVip/" + Session.getInstance().getAppVersion());

            dialog = new AlertDialog.Builder(activity)
                    .create();

            // Back dismisses the dialog and search is swallowed. All other keys keep their default
            // handling.
            DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        result = true;
                    } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        result = true;
                    }
                    return result;
                }

            };
            dialog.setOnKeyListener(keylistener);

            webView.setDefaultHandler(new DefaultJsHandler());
            // This first load is the only one that gets user parameters. Pull-to-refresh and
            // Session reloads use the tab URL unchanged.
            String currentUrl = appendUserParams(url);
            webView.loadUrl(currentUrl);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Loads the Session tab URL rather than reloading the current page, and stores
                    // it in url.
                    url = Session.getInstance().getThreeTabUrl();
                    webView.loadUrl(url);
                }
            });

            refreshLayout.setColorSchemeResources(R.color.base_green,
                    R.color.base_green,
                    R.color.base_green);
            // Starts off. Only the scroll listener, setpageproperty and the error callbacks turn
            // it on.
            refreshLayout.setEnabled(false);

            // Extends MyWebClient with title capture, a location prompt and a progress display. It
            // serves both as the chrome client and as the target of forwarded activity results.
            webClient = new MyWebClient(getActivity()) {

                @Override
                public boolean onJsAlert(WebView view, String url,
                                         String message, JsResult result) {

                    // Alerts carrying the marker are never shown; the text after the first colon
                    // becomes the title, so "app_yiguotransform:Cart" sets "Cart". A marker with
                    // an empty title leaves the title unchanged. Both cases confirm the alert so
                    // the page's script goes on.
                    if (message.contains("app_yiguotransform:")) {
                        if (message.length() > "app_yiguotransform:".length()) {
                            String value = message.substring(message.indexOf(':') + 1);
                            titleText.setText(value);
                        }
                        result.confirm();
                        return true;
                    }
                    return super.onJsAlert(view, url, message, result);
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(final String origin,
                                                               final GeolocationPermissions.Callback callback) {
                    // 定位信息
                    LoadingDialog2.showConfirm(getActivity(), null, origin + " 请求获取您的位置信息，是否允许？", "允许", "拒绝",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    callback.invoke(origin, true, false);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    callback.invoke(origin, false, false);
                                }
                            });
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // The bar hides at 100 and shows the current value for any lower progress.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                    return super.onConsoleMessage(consoleMessage);
                }
            };
            webView.setWebChromeClient(webClient);

            webView.setPageState(new BridgeWebView.OnPageStateListener() {
                @Override
                public void onUrlChanged(String url) {
                    // Header visibility follows every URL change, and a null URL shows the header.
                    if (url != null) {
                        if (url.contains("hidenavbar=1")) {
                            headerLayout.setVisibility(View.GONE);
                        } else {
                            headerLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        headerLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageLoaded() {
                    // Notifies the page through its onpageloaded handler. The reply is ignored.
                    webView.callHandler("onpageloaded", "页面加载完成", new JsCallback() {
                        @Override
                        public void onCallBack(String result) {
                        }
                    });
                }
            });

            // Registered last, after all the views the handlers use have been found.
            registerJsHandlers(webView);
        }
    }

    /**
     * Queues the APK in the app's external files Downloads directory as install_<millis>.apk; at
     * millisecond 12345 that is install_12345.apk. A notification stays after completion, and the
     * file appears in the downloads UI.
     */
    private void downloadApk(final String downloadUrl) {
        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(downloadUrl);

        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setVisibleInDownloadsUi(true);

        request.setMimeType("application/vnd.android.package-archive");

        long id = System.currentTimeMillis();
        request.setTitle("install_" + id + ".apk");
        request.setDestinationInExternalFilesDir(getActivity(), Environment.DIRECTORY_DOWNLOADS, "install_" + id + ".apk");
        downloadManager.enqueue(request);
    }

    /**
     * Works like downloadApk, but the MIME type comes from the page. The file name is the current
     * millis plus the extension MimeTypeResolver returns for that type: if it returns pdf at
     * millisecond 12345, the file is 12345.pdf.
     */
    private void downloadFile(final String downloadUrl, String mimeType) {
        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(downloadUrl);

        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setVisibleInDownloadsUi(true);

        request.setMimeType(mimeType);

        // The next setTitle overwrites this title before the request is queued.
        request.setTitle("Downloading...");

        long id = System.currentTimeMillis();
        request.setTitle(id + "." + MimeTypeResolver.getInstance().getExtension(mimeType));
        request.setDestinationInExternalFilesDir(getActivity(), Environment.DIRECTORY_DOWNLOADS, id + "." + MimeTypeResolver.getInstance().getExtension(mimeType));
        downloadManager.enqueue(request);
    }
}
