/*
 * Shows an in-app web page in a JavaScript-bridged web view and lets page scripts drive native
 * screens, the cart, payment, sharing and downloads. A caller starts it with a "PageUrl" extra.
 * initData reads that URL, configures the view, adds city and token parameters through
 * getFullAddress, loads the page and then registers every bridge handler through webCallNative.
 * Handlers change shared fields (typePage, typeUrl, lock_Scroll, the payment manager) that
 * webgoBack, the scroll listener, onResume and onActivityResult read later. Lifecycle hooks tell
 * the page about stop, show and load events through callHandler, and onResume also reloads a
 * pending return URL and reports payment state.
 */
package com.norterix.honor;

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
import android.view.View;
import android.view.WindowManager;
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
import com.norterix.honor.activity.BackCartActivity;
import com.norterix.honor.activity.CategoryResultAndSearchResultActivity;
import com.norterix.honor.activity.CouponList4AllActivity;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.activity.OrderListActivity;
import com.norterix.honor.base.BaseUI;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.honor.pay.PaymentManager;
import com.norterix.honor.jsbridge.BridgeHandler;
import com.norterix.honor.jsbridge.BridgeWebView;
import com.norterix.honor.jsbridge.DefaultJsHandler;
import com.norterix.honor.jsbridge.JsCallback;
import com.norterix.honor.login.UILogin;
import com.norterix.honor.login.UIRegister;
import com.norterix.net.ApiClient2;
import com.norterix.utils.AddressParser;
import com.norterix.utils.Logger;
import com.norterix.utils.CartManager;
import com.norterix.utils.LoadingDialog2;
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
 * Activity that hosts one bridged web page; it also handles its own header buttons and the failure
 * overlay's refresh button as a click listener.
 */
public class UIWebPage extends BaseUI implements View.OnClickListener {

    private TextView txttitle, txtclose;
    private ImageView imgback, imgset;
    private LinearLayout layheader;
    private AlertDialog progressDialog;
    /**
     * Bridge-capable web view; everything in initData, the handlers and the lifecycle methods goes
     * through this single instance.
     */
    private BridgeWebView webView;
    /**
     * Page address from the "PageUrl" extra; stays the raw address without the appended parameters
     * and is recorded as tracking context by the detail and cart handlers.
     */
    private String url = "";
    /**
     * Chrome client built in initData; onActivityResult forwards results to it when it is
     * non-null.
     */
    private MyWebClient mWebChromeClient;
    /**
     * Umeng share service under the "myshare" descriptor; umengShare passes it to ShareHelper, and
     * onActivityResult asks its config for an SSO handler.
     */
    private UMSocialService mController = UMServiceFactory
            .getUMSocialService("myshare");
    // Js分享接口处理
    private JSONObject jsShare;
    /**
     * Back-button mode set by the "setbackbuttonaction" handler: "normal" uses web history, "0"
     * closes, "1" loads typeUrl once, and any other value goes to the main screen; webgoBack reads
     * both fields.
     */
    private String typePage = "normal", typeUrl = "";
    private SwipeRefreshLayout web_view_swipe_refresh_layout;
    /**
     * Starts true, so pull-to-refresh stays off until a page sends "setpageproperty" with refresh
     * "1"; the scroll listener enables refresh only when this is false.
     */
    private boolean lock_Scroll = true;// 根据返回值来确定网页是否有锁，有锁就不占用网页的touch事件
    /**
     * Read from the "ISHOME" extra; when true, onResume skips the pending-return reload and the
     * "onpageshow" notification.
     */
    private boolean isHome = false;
    /**
     * Payment manager created anew on each "gotopay" call; it stays null until the first payment,
     * and onResume and onActivityResult check for null before using it.
     */
    private PaymentManager norterix;

    /**
     * Entry point for other screens: puts the address under "PageUrl", the extra that initData
     * reads back.
     */
    public static void startActivityByLoadURL(Context context, String PageUrl) {
        Intent intent = new Intent(context, UIWebPage.class);
        intent.putExtra("PageUrl", PageUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view setup happens here, after the base onCreate, which is assumed to have set the
        // layout through getLayoutResId so that the findViewById calls succeed.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the web view, then sends the page an "onpagestop" event; the empty callback
        // ignores any reply.
        webView.onPause();
        webView.callHandler("onpagestop", "页面已停止",
                new JsCallback() {

                    @Override
                    public void onCallBack(String data) {
                    }
                });
    }

    /**
     * Sets up views, web settings, clients and listeners, loads the page, and registers the bridge
     * handlers last. The handlers are registered after loadUrl in the same call on the main
     * thread, before the page can run script.
     */
    public void initData() {
        try {
            txttitle = (TextView) findViewById(R.id.txt_titmain);
            imgback = (ImageView) findViewById(R.id.imgview_back);
            imgset = (ImageView) findViewById(R.id.imgview_set);
            layheader = (LinearLayout) findViewById(R.id.webpage_layheader);
            webView = (BridgeWebView) findViewById(R.id.webpage_webview);
            findViewById(R.id.failed_refresh).setOnClickListener(this);
            // Downloads started by the page go through the system DownloadManager. Off WiFi the
            // user must confirm first, and cancelling (null listener) drops the download.
            webView.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(final String url, String userAgent,
                                            String contentDisposition, final String mimetype, long contentLength) {
                    if (!AddressParser.isWifi(UIWebPage.this)) {
                        LoadingDialog2.showConfirm(UIWebPage.this, "提示", "下载安装包将产生流量，建议您在WiFi环境下操作", "继续下载", "取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        downloadFile(url, mimetype);
                                    }
                                }, null);
                    } else {
                        downloadFile(url, mimetype);
                    }
                }
            });
            txtclose = (TextView) findViewById(R.id.webpage_txtclose);
            web_view_swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.web_view_swipe_refresh_layout);
            imgset.setImageResource(R.drawable.im_goods_detail_share2);
            txttitle.setTextSize(17);
            imgback.setOnClickListener(this);
            imgset.setOnClickListener(this);
            txtclose.setOnClickListener(this);
            txttitle.setText(R.string.app_name);

            // Home mode only changes onResume behaviour.
            isHome = getIntent().getBooleanExtra("ISHOME", false);

            url = getIntent().getStringExtra("PageUrl");

            if (url == null) {
                showShortText("地址信息有误");
                finish();
            }

            Logger.log("UIWebPage:" + url);
            // A "hidenavbar=1" fragment anywhere in the address hides the native header;
            // onUrlChanged repeats this check for later navigation.
            if (url.contains("hidenavbar=1")) {
                layheader.setVisibility(View.GONE);
            } else {
                layheader.setVisibility(View.VISIBLE);
            }
            // 硬件加速
            if (url.contains("isopenhwa")) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                Logger.debug("Jordan UIWebPage:", "硬件加速已经开启");
            }
            // 网页自动加载图片
            if (Build.VERSION.SDK_INT >= 19) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            } else {
                webView.getSettings().setLoadsImagesAutomatically(false);
            }

            webView.setOnWebViewScrollChangedListener(new BridgeWebView.OnScrollChangedListener() {

                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {

                    // Pull-to-refresh is enabled only while the page is scrolled to the very top
                    // and the page has unlocked refresh; any other scroll position disables it so
                    // the swipe does not take the page's touches.
                    if (webView.getScrollY() == 0 && !lock_Scroll) {
                        web_view_swipe_refresh_layout.setEnabled(true);
                    } else {
                        web_view_swipe_refresh_layout.setEnabled(false);
                    }

                }
            });
            webView.setOnWebViewClientListener(new BridgeWebView.OnWebViewClientListener() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if ((url.startsWith("alipay") || url
                            .startsWith("alipays:")) && checkAliPayInstalled(mActivity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mActivity.startActivity(intent);
                    } else if (url.startsWith("alipays:") && !checkAliPayInstalled(mActivity)) {
                        showShortText("请先安装支付宝客户端！");
                    } else if (url.startsWith("tel:")) {
                        // The number is everything after the first colon; the dialer opens only
                        // when ValidateUtils.isNumericCode rejects it, and the address counts as
                        // handled either way.
                        String num = url.substring((url.indexOf(":") + 1));
                        if (!ValidateUtils.isNumericCode(num)) {
                            Uri uri = Uri.parse("tel:" + num);
                            Intent it = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(it);
                        }
                    } else if (url.startsWith("mbspay:")) {
                        // 判断是否安装了银行客户端
                        if (getPackageManager().getLaunchIntentForPackage("com.chinamworld.main") != null) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        }
                    } else {
                        // false lets the web view load the address itself; every branch above
                        // returns true and so keeps the web view from navigating.
                        return false;
                    }
                    return true;
                }

                @Override
                public void onPageFinished(final WebView view, final String url) {
                    final String key_confit = "app_yiguotransform:";
                    // Runs an alert whose text is the prefix followed by document.title; onJsAlert
                    // below intercepts that alert and uses it to set the native title instead of
                    // showing a dialog.
                    webView.loadUrl("javascript:alert(\"" + key_confit
                            + "\"+document.title);");// document.title
                    // 网页自动加载图片
                    if (!webView.getSettings().getLoadsImagesAutomatically()) {
                        webView.getSettings().setLoadsImagesAutomatically(true);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Each new page load stops any refresh spinner left running by a
                    // pull-to-refresh.
                    web_view_swipe_refresh_layout.setRefreshing(false);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Shows the failure overlay; it stays visible until the failed_refresh button
                    // reloads and hides it in onClick.
                    findViewById(R.id.webpage_failed_layout).setVisibility(View.VISIBLE);

                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    findViewById(R.id.webpage_failed_layout).setVisibility(View.VISIBLE);
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later, mixed HTTP content on HTTPS pages is allowed in
                // compatibility mode.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            WebSettings set = webView.getSettings();
            set.setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            set.setDatabaseEnabled(true);
            // Geolocation permissions are stored under the app-private "database" directory.
            set.setGeolocationDatabasePath(getApplicationContext().getDir(
                    "database", Context.MODE_PRIVATE).getPath());
            set.setGeolocationEnabled(true);
            set.setDomStorageEnabled(true);
            set.setAllowFileAccess(true);

            // 在 userAgent 后追加版本号
            String userAgent = webView.getSettings().getUserAgentString();
            // Appends " NorteRixAppVip/" and the app version to the default user agent so served
            // pages can detect the app and its version.
            webView.getSettings().setUserAgentString(
                    userAgent + " NorteRixAppVip/" + Session.getInstance().getAppVersion());

            // Back dismisses this dialog; the search key is consumed so it cannot open search
            // while the dialog is up.
            progressDialog = new AlertDialog.Builder(this).create();
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击后退按钮取消对话框
                        dialog.dismiss();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {// 屏蔽搜索键
                        return true;
                    }
                    return false;
                }
            });

            webView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean isGoBack = false;
                    // Acts only on ACTION_DOWN, so one back press runs webgoBack once rather than
                    // again on key up; returning true keeps the default back handling from also
                    // closing the activity.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            webgoBack();
                            isGoBack = true;
                        }
                    }
                    return isGoBack;
                }
            });

            // Messages from the page with no matching registered handler go to DefaultJsHandler.
            webView.setDefaultHandler(new DefaultJsHandler());
            // Loads the address with the city and token parameters added; see getFullAddress for
            // how they are appended.
            String strUrl = getFullAddress(url);

            webView.loadUrl(strUrl);
            web_view_swipe_refresh_layout
                    .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                        @Override
                        public void onRefresh() {
                            // Pull-to-refresh reloads the current page; onPageStarted then clears
                            // the spinner.
                            webView.reload();
                        }
                    });
            web_view_swipe_refresh_layout.setColorScheme(
                    R.color.base_green, R.color.base_green,
                    R.color.base_green);
            // Starts disabled to match the initial lock_Scroll value of true.
            web_view_swipe_refresh_layout.setEnabled(false);

            mWebChromeClient = new MyWebClient(UIWebPage.this) {
                @Override
                public boolean onJsAlert(WebView view, String url, String message,
                                         JsResult result) {
                    boolean isOver;
                    final String key_confit = "app_yiguotransform:";
                    // Handles the title alert injected in onPageFinished. For the message
                    // "app_yiguotransform:Sale" the text after the first colon, "Sale", becomes
                    // the title. A bare prefix leaves the title unchanged, and confirm() closes
                    // the alert without a dialog.
                    if (message.contains(key_confit)) {
                        if (message.length() > key_confit.length()) {
                            String title = message.substring(message.indexOf(':') + 1);
                            txttitle.setText(title);
                        }
                        result.confirm();
                        isOver = true;
                    } else {
                        // Any other alert gets the parent client's default handling.
                        isOver = super.onJsAlert(view, url, message, result);
                    }
                    return isOver;
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(final String origin,
                                                               final GeolocationPermissions.Callback callback) {
                    // Asks the user before granting location to the requesting origin; both
                    // buttons pass retain=false, so the answer lasts only for this request.
                    LoadingDialog2.showConfirm(UIWebPage.this, null, origin + " 请求获取您的位置信息，是否允许？", "允许", "拒绝",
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
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return super.onConsoleMessage(consoleMessage);
                }
            };
            webView.setWebChromeClient(mWebChromeClient);


            webView.setPageState(new BridgeWebView.OnPageStateListener() {

                // The value the bridge passes here is checked like an address: one containing
                // "hidenavbar=1" hides the header, while any other value, including null, shows
                // it.
                @Override
                public void onUrlChanged(String webTitle) {
                    if (webTitle != null) {
                        if (webTitle.contains("hidenavbar=1")) {
                            layheader.setVisibility(View.GONE);
                        } else {
                            layheader.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layheader.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageLoaded() {
                    // Tells the page it has finished loading through the "onpageloaded" handler;
                    // the reply is ignored.
                    webView.callHandler("onpageloaded", "页面加载完成", new JsCallback() {

                        @Override
                        public void onCallBack(String data) {
                        }
                    });
                }
            });

            webCallNative(webView);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Registers every named handler the page can call. Each handler receives the page's data
     * string and may answer through jsCallback; handlers that never call it leave the page without
     * a reply.
     */
    public void webCallNative(final BridgeWebView webView) {
        webView.registerHandler("getcartcommoditycount", new BridgeHandler() {

            public void handle(String data, JsCallback jsCallback) {

                String strJs = "";
                try {
                    GetcartCommodityCount gcc = new GetcartCommodityCount();
                    gcc.setCode(1);
                    gcc.setMsg("获取购物车商品总数成功");
                    try {
                        // The cart badge text is parsed as the count. Text that is not a plain
                        // integer falls back to 0 when empty and 99 otherwise; for example "99+"
                        // fails to parse, is not empty, and reports 99.
                        gcc.setData(new GetcartCommodityCount.Count(Integer.parseInt(CartManager.getInstance().getCartBadgeText())));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        if (TextUtils.isEmpty(CartManager.getInstance().getCartBadgeText())) {
                            gcc.setData(new GetcartCommodityCount.Count(0));
                        } else {
                            gcc.setData(new GetcartCommodityCount.Count(99));
                        }
                    }

                    String json = new Gson().toJson(gcc);
                    // Re-parsing the Gson output only normalizes it, and the reply has the form
                    // {code:1, msg, data}.
                    strJs = new JSONObject(json).toString();
                    jsCallback.onCallBack(strJs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        webView.registerHandler("addcartlist", new BridgeHandler() {

            @Override
            public void handle(String data, JsCallback jsCallback) {
                Logger.log(data);
                try {
                    // Expects a JSON array of product objects. Ids are lowercased with the default
                    // locale, as in "addcart", so both handlers give the cart the same form of id.
                    JSONArray array = new JSONArray(data);
                    EProduct ep;
                    ArrayList<EProduct> list = new ArrayList<EProduct>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = (JSONObject) array.get(i);
                        ep = new EProduct();
                        ep.setCommodityId(o.optString("id").toLowerCase(Locale.getDefault()));
                        ep.setCommodityName(o.optString("name"));
                        // Float.valueOf and Integer.valueOf throw on a missing or non-numeric
                        // "price" or "maxlimit", which ends in the failure reply of the catch
                        // block below.
                        ep.setPrice(Float.valueOf(o.optString("price")));
                        ep.setCategoryName(o.optString("categoryname"));
                        ep.setMaxCount(Integer.valueOf(o.optString("maxlimit")));
                        ep.setCount(o.optInt("num"));
                        ep.setCommodityCode(o.optString("commoditycode"));

                        // 首先判断是否可以成功添加到购物车，验证，如果全部均通过，则添加，然后给出添加成功的提示；如果有一件商品没验证通过，则全部不添加，然后提示添加失败；
                        if(CartManager.getInstance().canAddCount(ep.getCommodityId(),ep.getCount(),ep.getMaxCount())){
                            list.add(ep);
                        }else {
                            EAddToCartSuccess ed = new EAddToCartSuccess();
                            ed.setCode(0);
                            ed.setMsg("加入购物车失败");
                            jsCallback.onCallBack(new JSONObject(new Gson().toJson(ed)).toString());
                            return;
                        }
                    }
                    // 将商品加入到购物车中
                    for (EProduct product : list) {
                        // Runs only after every item has passed, so the cart receives the whole
                        // list or nothing.
                        CartManager.getInstance().addCommodityToCart(product.getCommodityId(), product.getCount(), product.getPrice(), product.getMaxCount(), product.getCommodityCode(), product.getCategoryName());
                    }
                    EAddToCartSuccess ed = new EAddToCartSuccess();
                    ed.setCode(1);
                    ed.setMsg("加入购物车成功");
                    jsCallback.onCallBack(new JSONObject(new Gson().toJson(ed)).toString());
                } catch (Exception e) {
                    // Bad input such as non-array data or unparsable numbers also ends here and
                    // replies with code 0.
                    e.printStackTrace();
                    EAddToCartSuccess ed = new EAddToCartSuccess();
                    ed.setCode(0);
                    ed.setMsg("加入购物车失败");
                    jsCallback.onCallBack(new Gson().toJson(ed));
                }
            }
        });
        // 加入购物车(单个商品)
        webView.registerHandler("addcart", new BridgeHandler() {

            public void handle(String data, JsCallback jsCallback) {
                try {
                    JSONObject json = getJson(data);
                    int count = json.optInt("num");// 数量
                    // A missing price gives an empty string, which Float.valueOf rejects; the
                    // catch at the end only prints it, and the page gets no reply.
                    float price = Float.valueOf(json.optString("price"));// 价格
                    String commoditId = json.optString("id").toLowerCase(Locale.getDefault());// ID
                    String commoditName = json.optString("name");// 名称
                    String commoditCategoryName = json.optString("categoryname");//商品所属的类别
                    int maxLimit = Integer.valueOf(json.optString("maxlimit"));//商品最大限额
                    String activityId = json.optString("activityid");// 统计需要的activityid
                    String commodityCode = json.optString("commoditycode");
                    // A quantity of zero or less, including a missing "num" that optInt reads as
                    // 0, does nothing and sends no reply.
                    if (count > 0) {
                        // 统计
                        EProduct product = new EProduct();
                        product.setCommodityId(commoditId);
                        product.setCommodityName(commoditName);
                        product.setPrice(price);
                        product.setCategoryName(commoditCategoryName);
                        // The tracking event is recorded before the add and whatever the add's
                        // result; a missing activity id is sent as an empty string.
                        EPlus eplus = EPlusTracker.createEvent("ygm.activity.commdity.addcart").setYgm_action_commdity_id(product.getCommodityId()).setYgm_action_tag(product.getCommodityId()).setYgm_action_type("2").setYgm_action_referrer(activityId == null ? "" : activityId);
                        eplus.setExt_5(activityId == null ? "" : activityId);
                        EPlusTracker.track(eplus);
                        String strMsg = CartManager.getInstance().addCommodityToCart(commoditId, count, price, maxLimit, commodityCode, commoditCategoryName);
                        // An empty message from addCommodityToCart means success, which shows a
                        // toast and replies with code 1. Any other message is shown as a toast and
                        // the page gets no reply.
                        if (strMsg.equals("")) {
                            showShortText(R.string.all_addcartsuccess);
                            EAddToCartSuccess ed = new EAddToCartSuccess();
                            ed.setCode(1);
                            ed.setMsg("加入购物车成功");

                            String json1 = new Gson().toJson(ed);
                            String strJs = new JSONObject(json1).toString();
                            jsCallback.onCallBack(strJs);
                        } else {
                            showShortText(strMsg);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // 更新客户端
        webView.registerHandler("downloadupdate", new BridgeHandler() {

            public void handle(String data, JsCallback jsCallback) {
                try {
                    JSONObject json = getJson(data);
                    // getString throws when "downloadUrl" is missing, so nothing downloads. Off
                    // WiFi the user must confirm first, as with page downloads.
                    final String downloadUrl = json.getString("downloadUrl");
                    if (!AddressParser.isWifi(UIWebPage.this)) {
                        LoadingDialog2.showConfirm(UIWebPage.this, "提示", "下载安装包将产生流量，建议您在WiFi环境下操作", "继续下载", "取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        downloadInstall(downloadUrl);
                                    }
                                }, null);
                    } else {
                        downloadInstall(downloadUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // 打开商品列表
        webView.registerHandler("showcommoditylist", new BridgeHandler() {

            public void handle(String data, JsCallback jsCallback) {
                try {
                    JSONObject json = getJson(data);
                    String categoryId = json.optString("id");
                    String keyword = json.optString("keyword");

                    // "sort" defaults to 0 when missing or not an integer.
                    int sort = 0;
                    try {
                        sort = Integer.parseInt(json.optString("sort"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    String categoryName = json.optString("name");
                    // A non-empty "id" opens the category screen and records a view event; an
                    // empty "id" opens keyword search with the parsed sort.
                    if (!categoryId.equals("")) {
                        // 跳转专题列表
                        CategoryResultAndSearchResultActivity.startCategory(mActivity, categoryId);
                        EPlus eplus = EPlusTracker.createEvent("ygm.commditylist.view").setYgm_action_referrer("ygm.web.view").setYgm_action_type("0");
                        eplus.setReferrer("ygm.web.view");
                        EPlusTracker.track(eplus);
                    } else if (TextUtils.isEmpty(categoryId)) {
                        CategoryResultAndSearchResultActivity.startSearchSorted(mActivity, keyword, sort);
                    } else {
                        CategoryResultAndSearchResultActivity.startCategorySorted(mActivity, keyword, sort);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // 打开商品详情
        webView.registerHandler("showcommoditydetail", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                JSONObject json = getJson(data);
                String id = json.optString("id");// 商品ID
                // Records this page's address and the product's category and activity ids in the
                // current tracking record before the detail screen opens.
                BaseEplusUtils.getInstance().current().put(0, url).put(3, json.optString("categoryid")).put(5, json.optString("activityid"));
                UIGoodDetailsFour.startDetails(mActivity, id);
                EPlus builder = EPlusTracker.createEvent("ygm.activity.commdity.item.click").setYgm_action_type("2").setYgm_action_referrer(json.optString("categoryid")).setYgm_action_commdity_id(id);
                builder.setExt_5(json.optString("categoryid"));
                EPlusTracker.track(builder);

            }
        });
        // 打开购物车
        webView.registerHandler("gotocart", new BridgeHandler() {

            public void handle(String data, JsCallback jsCallback) {
                BaseEplusUtils.getInstance().current().put(0, url);
                // Opens the cart and closes this page, so returning from the cart does not come
                // back here.
                BackCartActivity.start(mActivity);
                finish();
            }
        });
        // 转跳到登录页面
        webView.registerHandler("gotologin", new BridgeHandler() {

            @Override
            public void handle(String data, JsCallback jsCallback) {
                // Counts as logged in only with both the login flag and a non-empty token; a
                // logged-in user is sent to main tab 4, the same index "gotousercenter" uses.
                if (Session.getInstance().isLogin()
                        && !Session.getInstance().getToken().equals("")) {
                    goMain(4);
                } else {
                    String projectId = "";
                    if (data != null) {
                        try {
                            JSONObject json = getJson(data);
                            // 传递到登陆页面中
                            String returnurl = json.optString("returnurl");// 返回url
                            projectId = json.optString("projectid");
                            if (!returnurl.equals("")) {
                                // Stores the return address but does not set the pending flag;
                                // onResume reloads only when that flag is set.
                                Session.getInstance().setWebReturnUrl(returnurl);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Missing data, unparsable JSON or an empty "projectid" all end with the
                    // project id "app".
                    if (TextUtils.isEmpty(projectId)) {
                        projectId = "app";
                    }
                    Bundle bud = new Bundle();
                    bud.putBoolean("WebLogin", true);
                    bud.putString("projectId", projectId);
                    Redirect(UILogin.class, bud);
                }
            }
        });
        // 转跳到订单页面
        webView.registerHandler("gotoorderlist", new BridgeHandler() {

            @Override
            public void handle(String data, JsCallback jsCallback) {
                if (Session.getInstance().isLogin()
                        && !Session.getInstance().getToken().equals("")) {
                    // Logged-in users see the order list and this page closes; others go to login
                    // and this page stays.
                    OrderListActivity.launch(mActivity, 0);
                    finish();
                } else {
                    Redirect(UILogin.class);
                }
            }
        });

        // 转跳到个人中心
        webView.registerHandler("gotousercenter", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                goMain(4);
            }
        });
        // 转跳到主页面
        webView.registerHandler("gotohome", new BridgeHandler() {

            public void handle(String data, JsCallback jsCallback) {
                goMain(0);
            }
        });
        // 转跳到APP中的WEBPAGE页面
        webView.registerHandler("openwindow", new BridgeHandler() {

            @Override
            public void handle(String data, JsCallback jsCallback) {
                try {
                    JSONObject json = getJson(data);
                    Bundle bud = new Bundle();
                    bud.putString("PageUrl", json.optString("url"));
                    // Opens another instance of this activity; a missing "url" becomes an empty
                    // address, and any exception is ignored.
                    Redirect(UIWebPage.class, bud);
                } catch (Exception e) {
                }
            }
        });

        // 关闭WEB页面
        webView.registerHandler("closewindow", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                finish();
            }
        });
        // 转跳到主页面
        webView.registerHandler("gototopwindow", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback jsCallback) {
                goMain(0);
            }
        });
        //设置网页是否可以刷新
        webView.registerHandler("setpageproperty", new BridgeHandler() {

            @Override
            public void handle(String data, JsCallback jsCallback) {
                //[{"title": ""标题:如果传空则取网页加载title","refresh ":"设置网页是否可以刷新：1：刷新，0:不刷新"}]
                JSONObject json = getJson(data);
                // An empty or missing "refresh" leaves the refresh state as it is. "1" unlocks
                // refresh, and any other value locks it and disables the refresh layout at once.
                String refresh = json.optString("refresh");
                if (!refresh.equals("")) {
                    if (refresh.equals("1")) {
                        lock_Scroll = false;
                        web_view_swipe_refresh_layout.setEnabled(true);
                    } else {
                        lock_Scroll = true;
                        web_view_swipe_refresh_layout.setEnabled(false);
                    }
                }
                // An empty title keeps the current one, which is usually the document title set
                // through the alert in onJsAlert.
                if (!json.optString("title").equals("")) {
                    txttitle.setText(json.optString("title"));
                }
            }
        });


        //获取设备的信息
        webView.registerHandler("getdeviceinfo", new BridgeHandler() {


            @Override
            public void handle(String data, JsCallback jsCallback) {
                // Replies with the hand-built JSON from getDeviceInfo, which is an empty string if
                // building it failed.
                jsCallback.onCallBack(getDeviceInfo());
            }
        });

        //隐藏自定义导航栏
        webView.registerHandler("hidenavigationbar", new BridgeHandler() {


            @Override
            public void handle(String data, JsCallback jsCallback) {
                layheader.setVisibility(View.GONE);
            }
        });


        //显示自定义导航栏
        webView.registerHandler("shownavigationbar", new BridgeHandler() {


            @Override
            public void handle(String data, JsCallback jsCallback) {
                layheader.setVisibility(View.VISIBLE);
            }
        });


        //显示分享按钮
        webView.registerHandler("showsharebutton", new BridgeHandler() {


            @Override
            public void handle(String data, JsCallback jsCallback) {
            }
        });


        //分享内容
        webView.registerHandler("sharecontent", new BridgeHandler() {


            @Override
            public void handle(String data, JsCallback jsCallback) {
            }
        });

        //设置返回按钮触发的事件
        webView.registerHandler("setbackbuttonaction", new BridgeHandler() {


            @Override
            public void handle(String data, JsCallback jsCallback) {
                JSONObject json = getJson(data);
                // Stores the mode and address that webgoBack uses on the next back press; a
                // missing "type" stores an empty string, which webgoBack treats as going to the
                // main screen.
                typePage = json.optString("type");// 0就是指关闭当前页面，1：重新加载一个URL,
                typeUrl = json.optString("url");
            }
        });

        // 跳转到注册页面
        webView.registerHandler("gotoregister", new BridgeHandler() {

            @Override
            public void handle(String data, JsCallback jsCallback) {
                // Acts only when the user is not logged in. Unlike "gotologin", a return address
                // here also sets the pending flag, so onResume reloads it after registration.
                if (!Session.getInstance().isLogin()
                        || Session.getInstance().getToken().equals("")) {
                    JSONObject json = getJson(data);
                    // 传递到注册页面
                    String returnurl = json.optString("returnurl");// 返回url
                    String projectId = json.optString("projectid");
                    if (!returnurl.equals("")) {
                        Session.getInstance().setWebReturnUrl(returnurl);
                        Session.getInstance().setWebReturnPending(true);
                    }
                    if (TextUtils.isEmpty(projectId)) {
                        projectId = "app";
                    }
                    Bundle bud = new Bundle();
                    bud.putBoolean("WebLogin", true);
                    bud.putString("projectid", projectId);
                    Redirect(UIRegister.class, bud);
                    //添加统计:访问注册页
                    EPlus eplus = EPlusTracker.createEvent("ygm.register").setYgm_action_type("1").setYgm_action_referrer(projectId);
                    eplus.setReferrer(projectId);
                    EPlusTracker.track(eplus);
                }
            }
        });
        // 跳转到优惠券列表页面
        webView.registerHandler("gotocoupon", new BridgeHandler() {

            @Override
            public void handle(String data, JsCallback jsCallback) {

                try {
                    CouponList4AllActivity.start(mActivity, 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        //调起支付
        webView.registerHandler("gotopay", new BridgeHandler() {


            @Override
            public void handle(String data, JsCallback jsCallback) {
                try {
                    JSONObject json = getJson(data);
                    // The order id is trimmed for the emptiness check, but the untrimmed value
                    // from the JSON is passed to startPayment.
                    String mOrderId = json.optString("orderid").trim();
                    if (mOrderId.equals("")) {
                        showShortText("OrderId cannot be empty");
                    } else {
                        // Keeps the page callback in the session under "PayFunction" so it can be
                        // reached after the payment flow leaves this screen.
                        Session.getInstance().setAttribute("PayFunction", jsCallback);
                        norterix = new PaymentManager(mActivity);

                        // 设置支付回调，返回的地址在网页中加载
                        norterix.setCallback(new PaymentManager.PayCallback() {
                            @Override
                            public void onPayResult(String json) {
                                if (json != null && !json.isEmpty()) {
                                    webView.loadUrl(json);
                                }
                            }
                        });

                        // Replacing the field means onResume and onActivityResult see only the
                        // most recent payment.
                        norterix.startPayment(json.optString("orderid"), json.optString("returnurl"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showShortText("支付失败");
                }
            }

        });
    }


    /**
     * Builds a flat JSON object by string concatenation from session values. The stored OS string
     * is split on commas into name and version, so a non-empty value without a comma throws on the
     * second index and the method returns an empty string.
     */
    public String getDeviceInfo() {
        String strResult = "";
        try {
            String strMobileOSName = "";
            String strMobileOSVer = "";
            if (!Session.getInstance().getMobileOS().equals("")) {
                String strOS[] = Session.getInstance().getMobileOS().split(",");
                strMobileOSName = strOS[0];
                strMobileOSVer = strOS[1];
            }
            StringBuilder sb = new StringBuilder(500);
            sb.append("{");
            sb.append("\"Token\":\"" + Session.getInstance().getToken()
                    + "\",");
            sb.append("\"AppVersion\":\"" + Session.getInstance().getAppVersion() + "\",");
            sb.append("\"MobileOSVer\":\"" + strMobileOSVer + "\",");
            sb.append("\"MobileOSName\":\"" + strMobileOSName + "\",");
            sb.append("\"NetworkType\":\"" + Session.getInstance().getNetworkType() + "\",");
            // The UID is encoded with AddressParser.encode before it goes into the JSON.
            sb.append("\"UID\":\"" + AddressParser.encode(Session.getInstance().getUid()) + "\",");
            sb.append("\"DeviceId\":\"" + Session.getInstance().getImei() + "\",");
            sb.append("\"CityCode\":\"" + Session.getInstance().getCityCode() + "\",");
            sb.append("\"DistrictId\":\"" + Session.getInstance().getDistrictId() + "\",");
            sb.append("\"CityId\":\"" + Session.getInstance().getCityId() + "\"");
            sb.append("}");
            strResult = sb.toString();
        } catch (Exception er) {
            er.printStackTrace();
        }

        return strResult;
    }

    /**
     * Returns an empty JSONObject when the text is not valid JSON, so handlers that use optString
     * get empty strings instead of an exception.
     */
    public JSONObject getJson(String strJson) {

        JSONObject jsonTemp = new JSONObject();
        try {
            jsonTemp = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonTemp;

    }

    /**
     * Adds city code, city id and, for addresses BridgeWebView.isTrustedUrl accepts, the UTF-8
     * URL-encoded token. An address without "?" gets "?1=1" first so the following "&" parameters
     * are valid, for example "page" becomes "page?1=1&city=C&cityid=I".
     */
    public String getFullAddress(String url) {
        String strUrl = "";
        try {
            String strAdd = "&city=" + Session.getInstance().getCityCode()
                    + "&cityid=" + Session.getInstance().getCityId() + (BridgeWebView.isTrustedUrl(url) ? "&token="
                    + URLEncoder.encode(Session.getInstance().getToken(), "utf-8") : "");
            strUrl = url
                    + (!url.contains("?") ? ("?1=1" + strAdd) : strAdd);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns an empty string only if UTF-8 encoding is unsupported.
        return strUrl;
    }

    /**
     * Broadcasts "change_activity" with the tab index under "ActivityCode" and IsFromMain false,
     * then opens MainActivity; indexes 0 and 4 are the ones the handlers here use.
     */
    public void goMain(int index) {
        Intent it = new Intent("change_activity");
        Bundle bud = new Bundle();
        bud.putInt("ActivityCode", index);
        bud.putBoolean("IsFromMain", false);
        it.putExtras(bud);
        sendBroadcast(it);
        Redirect(MainActivity.class);
    }

    /**
     * Chooses the back action from the mode set by "setbackbuttonaction". Mode "1" loads typeUrl
     * once and then goes back to "normal", so the next back press uses web history again.
     */
    public void webgoBack() {
        if (typePage.equals("normal")) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else if (typePage.equals("0")) {
            finish();
        } else if (typePage.equals("1")) {
            webView.loadUrl(typeUrl);
            typePage = "normal";
            typeUrl = "";
        } else {
            goMain(0);
        }
    }

    @Override
    public void onAsyncTaskStart(String taskname, Object[] params) {
        super.onAsyncTaskStart(taskname, params);
    }

    /**
     * Only the "addToCart" task does work, sending the single EProduct from params[0] to
     * ApiClient2. The result is always null, and onAsyncTaskEnd ignores it.
     */
    @Override
    public Object onAsyncTaskInBackground(String taskname, Object[] params) {
        if (taskname.equals("addToCart")) {
            List<EProduct> list = new ArrayList<EProduct>();
            list.add((EProduct) params[0]);
            ApiClient2.addToCart(list);
        }
        return null;
    }

    @Override
    public void onAsyncTaskEnd(String resultCode, String taskName,
                               Object[] params, Object result) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgview_set:
                try {
                    // The share button does nothing until jsShare holds an object, and missing
                    // fields are passed as empty strings.
                    if (jsShare != null) {
                        umengShare(jsShare.optString("title"),
                                jsShare.optString("content"),
                                jsShare.optString("imgurl"),
                                jsShare.optString("linkurl"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imgview_back:
                webgoBack();
                break;
            case R.id.failed_refresh:
                // Reloads the page, hides the failure overlay shown by the error callbacks, and
                // tracks the current page event again.
                webView.reload();
                findViewById(R.id.webpage_failed_layout).setVisibility(View.GONE);
                EPlusTracker.track(EPlusTracker.currentPageEvent());
                break;
            case R.id.webpage_txtclose:
                finish();
                break;
        }
    }

    // 分享：分享标题，分享内容，图片地址，分享地址
    public void umengShare(String titile, String content, String imgurl,
                           String linkurl) {

        ShareHelper shareHelper = new ShareHelper(
                mController, UIWebPage.this, webView, "");
        try {
            shareHelper.share(titile, content, imgurl, linkurl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 分享：分享标题，分享内容，图片地址，分享地址，分享类型
    public void umengShare(String titile, String content, String imgurl,
                           String linkurl, String shareType) {

        ShareHelper shareHelper = new ShareHelper(
                mController, UIWebPage.this, webView, "");
        try {
            shareHelper.shareWithType(titile, content, imgurl, linkurl, shareType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onResume() {
        super.onResume();
        // The web view must be resumed to undo the pause in onPause.
        webView.onResume();
        if (!isHome) {
            // When a login or registration flow left a pending return, the stored address loads
            // with the city and token parameters added, so a fresh token is included. With no
            // address, the current page reloads. Both the address and the flag are cleared so this
            // happens only once.
            if (Session.getInstance().isWebReturnPending()) {
                if (!Session.getInstance().getWebReturnUrl().equals("")) {
                    webView.loadUrl(getFullAddress(Session.getInstance()
                            .getWebReturnUrl()));
                    Session.getInstance().setWebReturnUrl("");
                } else {
                    webView.reload();
                }
                Session.getInstance().setWebReturnPending(false);
            }
            // Tells the page it is visible again through "onpageshow"; pages in home mode do not
            // get this event.
            webView.callHandler("onpageshow", "页面加载开始", new JsCallback() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
        // When the payment manager is in state 2, its result is reported; any existing manager
        // then also reports processing on every resume.
        if (norterix != null && norterix.getPayState() == 2) {
            norterix.reportResult();
        }

        if (norterix != null) {
            norterix.reportProcessing();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results to the chrome client through one of two entry points, picked by whether
        // the device is below Lollipop.
        if (mWebChromeClient != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mWebChromeClient.onActivityResult(resultCode, data);
            } else {
                mWebChromeClient.onActivityResultInternal(resultCode, data);
            }
        }

        // 获取授权登陆返回给Activity
        UMSsoHandler ssoHandler = mController
                .getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // The payment manager gets activity results only while it is in state 0.
        if (norterix != null && norterix.getPayState() == 0) {
            norterix.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutResId() {
        // The hardware-acceleration window flag is set before setContentView, and this method sets
        // the layout itself. Returning 0 passes no layout id back, and any exception is ignored.
        try {
            // 开启硬件加速
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            setContentView(R.layout.webpage);
        } catch (Exception e) {
        }
        return 0;
    }

    /***
     * 检测是否安装了支付宝（能否处理 alipays:// 开头的地址）
     */
    public static boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context
                .getPackageManager());
        return componentName != null;
    }

    /**
     * Queues a system download into the app's external Downloads folder. The name is the current
     * time in milliseconds plus the extension MimeTypeResolver gives for the MIME type; for
     * example, millis 123 and an extension of "pdf" give "123.pdf".
     */
    private void downloadFile(String downloadUrl, String mimetype) {
        DownloadManager downloadManager = (DownloadManager) UIWebPage.this
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(
                uri);

        // 在通知栏中显示下载进度，下载完成后通知仍保留
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // 下载的文件显示在下载管理界面中
        request.setVisibleInDownloadsUi(true);

        request.setMimeType(mimetype);

        // The timestamp is read once so that the title and the file name match.
        long d = System.currentTimeMillis();// 系统当前时间
        request.setTitle(d + "." + MimeTypeResolver.getInstance().getExtension(mimetype));
        request.setDestinationInExternalFilesDir(UIWebPage.this,
                Environment.DIRECTORY_DOWNLOADS, d + "."
                        + MimeTypeResolver.getInstance().getExtension(mimetype));
        downloadManager.enqueue(request);
    }

    /**
     * Like downloadFile, but always marks the file as an Android package and names it "install_"
     * plus the current millis and ".apk"; the file is queued for download, and nothing here
     * installs it.
     */
    private void downloadInstall(String downloadUrl) {
        DownloadManager downloadManager = (DownloadManager) UIWebPage.this
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(
                uri);

        // 在通知栏中显示下载进度，下载完成后通知仍保留
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // 下载的文件显示在下载管理界面中
        request.setVisibleInDownloadsUi(true);

        request.setMimeType("application/vnd.android.package-archive");

        long d = System.currentTimeMillis();// 系统当前时间
        request.setTitle("install_" + d + ".apk");
        request.setDestinationInExternalFilesDir(UIWebPage.this,
                Environment.DIRECTORY_DOWNLOADS, "install_" + d
                        + ".apk");
        downloadManager.enqueue(request);
    }

}
