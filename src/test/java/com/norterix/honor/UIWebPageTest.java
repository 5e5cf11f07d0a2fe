/*
 * Drives UIWebPage against a fresh shop. Each test opens the page with the Intent the app sends.
 * It then plays the page's script by calling the bridge's native interface and reading back the
 * JavaScript the bridge evaluates, or plays the user by clicking views and calling the
 * WebViewClient. A new shop is started and an empty cart set before every test, and the shop is
 * stopped after. Handler checks go through call(), and next() and nextScreen() read the Intents
 * those handlers start.
 */
package com.norterix.honor;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norterix.entity.Session;
import com.norterix.entity.model.ECart;
import com.norterix.honor.activity.BackCartActivity;
import com.norterix.honor.activity.CategoryResultAndSearchResultActivity;
import com.norterix.honor.activity.CouponList4AllActivity;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.activity.OrderListActivity;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.honor.jsbridge.BridgeWebView;
import com.norterix.honor.login.UILogin;
import com.norterix.utils.CartManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.List;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page with its JS bridge, as a page's script and the user use it. */
@RunWith(RobolectricTestRunner.class)
public class UIWebPageTest {
    /**
     * Counter shared by all tests, so each call() uses an id never used before. A script left over
     * from an earlier call then cannot match the new id, and is read as no answer.
     */
    private static int callbackIds;
    private ShopServer shop;
    /**
     * URL of the shop's About page, built from the port the fresh shop got; loaded URLs are
     * compared against it.
     */
    private String page;

    @Before
    public void startShop() {
        // start() stops any earlier shop first and points Session at the new one.
        shop = TestShop.start();
        page = shop.url() + "page/About.html";
        // Each test begins with an empty cart, so the count handler's first answer is 0.
        Session.getInstance().setCart(new ECart());
    }

    @After
    public void stopShop() {
        TestShop.stop();
    }

    /** Opens the page with the Intent UIWebPage.startActivityByLoadURL sends. */
    private ActivityController<UIWebPage> start(String url) {
        // Only PageUrl is set; city, city id and token are added by the activity from Session, as
        // the URL checks show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIWebPage.class).putExtra("PageUrl", url);
        ActivityController<UIWebPage> controller = Robolectric.buildActivity(UIWebPage.class, intent).setup();
        // Runs queued main-looper work so the page load and the onpageshow message are done before
        // a test looks at the WebView.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private UIWebPage open(String url) {
        return start(url).get();
    }

    public static ShadowWebView web(View root) {
        // The shadow records the last loaded URL, the last evaluated script and the registered
        // JavaScript interface.
        return shadowOf((WebView) root.findViewById(R.id.webpage_webview));
    }

    /**
     * What a page's script does with WebViewJavascriptBridge.callHandler(handler, data, callback):
     * returns the answer the bridge hands back to that callback, or null when there is none.
     */
    public static String call(View root, String handler, String data) throws Exception {
        ShadowWebView web = web(root);
        // An id such as cb_3, which the bridge echoes back as the first argument of
        // _handleResponse.
        String id = "cb_" + (++callbackIds);
        ((BridgeWebView.NativeBridge) web.getJavascriptInterface(BridgeWebView.JS_INTERFACE)).callHandler(handler, data, id);
        // Lets any answer queued on the main looper be evaluated before the last script is read.
        ShadowLooper.idleMainLooper();
        String js = web.getLastEvaluatedJavascript();
        String head = "window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleResponse(";
        // No script, or a script for another id or another kind of message, means the handler sent
        // nothing back to this callback.
        if (js == null || !js.startsWith(head + "\"" + id + "\"")) {
            return null;
        }
        // Cuts the arguments out of the call, e.g. "cb_3","{...}" without the closing parenthesis,
        // wraps them as a JSON array and returns the second element, the answer string.
        return new JSONArray("[" + js.substring(head.length(), js.length() - 1) + "]").getString(1);
    }

    public static Intent next() {
        // Robolectric hands out each started Intent once, so every check sees only what was
        // started since the last read; null when nothing was.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String nextScreen() {
        Intent intent = next();
        // Null when no activity was started, so a handler that opens nothing can be told apart.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void pageLoadsWithCityAndTokenAndTalksToTheBridge() throws Exception {
        Session.getInstance().setCityCode("010");
        Session.getInstance().setCityId("c1");
        Session.getInstance().setToken("a+b");
        ActivityController<UIWebPage> controller = start(page);
        UIWebPage activity = controller.get();
        View root = activity.findViewById(android.R.id.content);
        ShadowWebView web = web(root);
        // The token a+b is URL-encoded to a%2Bb. A page without a query gets 1=1 as its first
        // parameter, and the rest follow with &.
        assertEquals(page + "?1=1&city=010&cityid=c1&token=a%2Bb", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webpage_layheader).getVisibility());
        // Opening the page already told the script onpageshow through _handleMessage.
        assertTrue(web.getLastEvaluatedJavascript().contains("_handleMessage(\"onpageshow\""));

        // the WebView reports the page loaded
        BridgeWebView webView = (BridgeWebView) root.findViewById(R.id.webpage_webview);
        // The shadow WebView loads nothing by itself, so the client's start and finish callbacks
        // are called by hand.
        web.getWebViewClient().onPageStarted(webView, page, null);
        web.getWebViewClient().onPageFinished(webView, page);
        ShadowLooper.idleMainLooper();
        assertTrue(web.getLastEvaluatedJavascript().contains("_handleMessage(\"onpageloaded\",\"页面加载完成\""));
        // After the page finishes, the activity loads a javascript: URL that alerts the page title
        // with a prefix; it is the last URL the WebView saw.
        assertEquals("javascript:alert(\"app_yiguotransform:\"+document.title);", web.getLastLoadedUrl());

        // Pausing the activity tells the script onpagestop.
        controller.pause();
        ShadowLooper.idleMainLooper();
        assertTrue(web.getLastEvaluatedJavascript().contains("_handleMessage(\"onpagestop\""));

        // a page asking to hide the bar, with its own query
        UIWebPage bare = open(page + "?hidenavbar=1");
        // A page's own query is kept, and the app's parameters are appended with & instead of 1=1.
        assertEquals(page + "?hidenavbar=1&city=010&cityid=c1&token=a%2Bb", web(bare.findViewById(android.R.id.content)).getLastLoadedUrl());
        assertEquals(View.GONE, bare.findViewById(R.id.webpage_layheader).getVisibility());
    }

    @Test
    public void cartHandlersCountAndAddAllOrNothing() throws Exception {
        View root = open(page).findViewById(android.R.id.content);
        // The count sits under Data in the answer.
        assertEquals(0, new JSONObject(call(root, "getcartcommoditycount", "")).getJSONObject("Data").getInt("Count"));

        String apple = "{\"id\":\"1001\",\"name\":\"苹果\",\"price\":\"12.5\",\"categoryname\":\"水果\",\"maxlimit\":\"2\",\"num\":1,"
                + "\"activityid\":\"a1\",\"commoditycode\":\"c1001\"}";
        // addcart answers Code 1 and shows a toast when the item goes in.
        assertEquals(1, new JSONObject(call(root, "addcart", apple)).getInt("Code"));
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new JSONObject(call(root, "getcartcommoditycount", "")).getJSONObject("Data").getInt("Count"));

        // over the list's limit: nothing is added and the page hears code 0
        String list = "[{\"id\":\"1002\",\"name\":\"梨\",\"price\":\"8\",\"categoryname\":\"水果\",\"maxlimit\":\"5\",\"num\":2,\"commoditycode\":\"c1002\"},"
                + "{\"id\":\"1001\",\"name\":\"苹果\",\"price\":\"12.5\",\"categoryname\":\"水果\",\"maxlimit\":\"2\",\"num\":2,\"commoditycode\":\"c1001\"}]";
        // The list would raise the apples from 1 to 3 against their maxlimit of 2, so the whole
        // list is refused: Code 0, and the pear is not added either.
        assertEquals(0, new JSONObject(call(root, "addcartlist", list)).getInt("Code"));
        assertFalse(CartManager.getInstance().containsCommodity("1002"));
        // With the apple's num at 1 the list fits: apples 1+1=2, at their limit, plus 2 pears.
        assertEquals(1, new JSONObject(call(root, "addcartlist", list.replace("\"num\":2,\"commoditycode\":\"c1001\"",
                "\"num\":1,\"commoditycode\":\"c1001\""))).getInt("Code"));
        // The badge counts units: 2 apples plus 2 pears make 4.
        assertEquals("4", CartManager.getInstance().getCartBadgeText());

        // addcart adds its num; at the limit the user hears why and the page gets no answer
        assertNull(call(root, "addcart", apple));
        assertEquals("最多购买2份", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageHandlersSetTheScreenAndAnswerDeviceInfo() throws Exception {
        Session.getInstance().setToken("t1");
        Session.getInstance().setCityId("c1");
        UIWebPage activity = open(page);
        View root = activity.findViewById(android.R.id.content);
        // A title sets the header text, and refresh 1 enables pull-to-refresh.
        call(root, "setpageproperty", "{\"title\":\"活动\",\"refresh\":\"1\"}");
        assertEquals("活动", ((TextView) activity.findViewById(R.id.txt_titmain)).getText().toString());
        assertTrue(activity.findViewById(R.id.web_view_swipe_refresh_layout).isEnabled());
        // a page that sends no data leaves the screen as it is
        call(root, "setpageproperty", "");
        assertEquals("活动", ((TextView) activity.findViewById(R.id.txt_titmain)).getText().toString());
        call(root, "hidenavigationbar", "");
        assertEquals(View.GONE, activity.findViewById(R.id.webpage_layheader).getVisibility());
        call(root, "shownavigationbar", "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webpage_layheader).getVisibility());

        // Device info answers with the Session's token and city id.
        JSONObject device = new JSONObject(call(root, "getdeviceinfo", ""));
        assertEquals("t1", device.getString("Token"));
        assertEquals("c1", device.getString("CityId"));
        // A handler name the bridge does not know still gets an answer, with Code 0.
        assertEquals(0, new JSONObject(call(root, "nosuchhandler", "")).getInt("Code"));

        // back: first the history, then "1" loads the page's url once, "0" closes
        call(root, "setbackbuttonaction", "{\"type\":\"1\",\"url\":\"" + page + "#back\"}");
        activity.findViewById(R.id.imgview_back).performClick();
        assertEquals(page + "#back", web(root).getLastLoadedUrl());
        // Type 0 replaces the earlier type 1 action, so the next back click finishes the activity
        // instead of loading a URL.
        call(root, "setbackbuttonaction", "{\"type\":\"0\"}");
        activity.findViewById(R.id.imgview_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageOfAnotherHostGetsNoAnswerFromTheBridge() throws Exception {
        Session.getInstance().setToken("t1");
        View root = open("https://www.example.com/about.html").findViewById(android.R.id.content);
        // On another host even a known handler gets no answer, and the unknown handler gets no
        // Code 0 either.
        assertNull(call(root, "getdeviceinfo", ""));
        assertNull(call(root, "nosuchhandler", ""));
    }

    @Test
    public void windowOfAnotherHostOpensWithoutTheToken() throws Exception {
        Session.getInstance().setToken("t1");
        View root = open(page).findViewById(android.R.id.content);
        // openwindow to another host starts a new UIWebPage whose URL carries the city parameters
        // but not the token.
        call(root, "openwindow", "{\"url\":\"https://www.example.com/about.html\"}");
        UIWebPage other = Robolectric.buildActivity(UIWebPage.class, next()).setup().get();
        String loaded = web(other.findViewById(android.R.id.content)).getLastLoadedUrl();
        assertTrue(loaded.startsWith("https://www.example.com/about.html?1=1&city="));
        assertFalse(loaded.contains("token="));
    }

    @Test
    public void linkHandlersOpenTheirScreens() throws Exception {
        UIWebPage activity = open(page);
        View root = activity.findViewById(android.R.id.content);
        call(root, "openwindow", "{\"url\":\"" + page + "\"}");
        Intent opened = next();
        assertEquals(UIWebPage.class.getName(), opened.getComponent().getClassName());
        // For the same host the new window gets the URL unchanged in PageUrl.
        assertEquals(page, opened.getStringExtra("PageUrl"));
        // Each link handler starts its screen, and nextScreen() takes one Intent per call, so each
        // check sees the one just started.
        call(root, "showcommoditydetail", "{\"id\":\"1001\",\"categoryid\":\"11\",\"activityid\":\"a1\"}");
        assertEquals(UIGoodDetailsFour.class.getName(), nextScreen());
        call(root, "showcommoditylist", "{\"id\":\"11\",\"sort\":\"1\",\"name\":\"水果\"}");
        assertEquals(CategoryResultAndSearchResultActivity.class.getName(), nextScreen());
        call(root, "gotocoupon", "");
        assertEquals(CouponList4AllActivity.class.getName(), nextScreen());

        // gotohome both broadcasts change_activity with ActivityCode 0 and starts MainActivity.
        call(root, "gotohome", "");
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent tab = broadcasts.get(broadcasts.size() - 1);
        assertEquals("change_activity", tab.getAction());
        assertEquals(0, tab.getIntExtra("ActivityCode", -1));
        assertEquals(MainActivity.class.getName(), nextScreen());

        // gotocart starts the cart screen and also finishes the page.
        call(root, "gotocart", "");
        assertEquals(BackCartActivity.class.getName(), nextScreen());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadUpdateAsksOffWifiThenEnqueues() throws Exception {
        View root = open(page).findViewById(android.R.id.content);
        String apk = shop.url() + "download/shop-9.0.0.apk";
        call(root, "downloadupdate", "{\"downloadUrl\":\"" + apk + "\"}");
        // The handler shows a confirm dialog before downloading; only its positive button enqueues
        // the request.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued, for the URL the page gave.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(apk, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void loginFromThePageReturnsToItsReturnUrl() throws Exception {
        ActivityController<UIWebPage> controller = start(page);
        View root = controller.get().findViewById(android.R.id.content);
        // While signed out, gotoorderlist opens the login screen instead of the order list.
        call(root, "gotoorderlist", "");
        assertEquals(UILogin.class.getName(), nextScreen());

        call(root, "gotologin", "{\"returnurl\":\"" + shop.url() + "page/Newcomer.html\",\"projectid\":\"p9\"}");
        Intent login = next();
        // gotologin marks the login as coming from the web and passes projectid on as projectId.
        assertTrue(login.getBooleanExtra("WebLogin", false));
        assertEquals("p9", login.getStringExtra("projectId"));
        UILogin screen = Robolectric.buildActivity(UILogin.class, login).setup().get();
        AccountSteps.submitLogin(screen, "test", "123456");
        // The test waits for both the signed-in session and the pending web return flag the login
        // leaves behind.
        TestShop.waitUntil(() -> Session.getInstance().isLogin() && Session.getInstance().isWebReturnPending());

        // Resuming the page uses up the pending return. It loads the return URL with the new
        // token, URL-encoded, and clears the flag.
        controller.pause().resume();
        String token = URLEncoder.encode(Session.getInstance().getToken(), "utf-8");
        assertTrue(web(root).getLastLoadedUrl().startsWith(shop.url() + "page/Newcomer.html?1=1&city="));
        assertTrue(web(root).getLastLoadedUrl().endsWith("&token=" + token));
        assertFalse(Session.getInstance().isWebReturnPending());

        // logged in, the order list opens directly
        call(root, "gotoorderlist", "");
        assertEquals(OrderListActivity.class.getName(), nextScreen());
    }

    /** gotopay without an order asks nothing (the payment itself: PaymentManagerTest). */
    @Test
    public void goToPayNeedsAnOrder() throws Exception {
        View root = open(page).findViewById(android.R.id.content);
        // An order id of a single space counts as empty: a toast, and no PayFunction stored in
        // Session.
        call(root, "gotopay", "{\"orderid\":\" \"}");
        assertEquals("OrderId cannot be empty", ShadowToast.getTextOfLatestToast());
        assertNull(Session.getInstance().getAttribute("PayFunction"));
    }

    @Test
    public void urlInterceptionsDialAndKeepPaySchemes() {
        UIWebPage activity = open(page);
        WebView webView = (WebView) activity.findViewById(R.id.webpage_webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A tel: link is overridden and opens the dialer with the same number.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:4001234567"));
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());

        // An app-payment scheme is overridden, and here the user is told by toast to install the
        // app.
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?x=1"));
        assertEquals("请先安装支付宝客户端！", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mbspay://pay?x=1"));
        // The second pay scheme is overridden too but starts nothing in this environment.
        assertNull(next());
        // The shop's own page is not overridden, so the WebView loads it normally.
        assertFalse(client.shouldOverrideUrlLoading(webView, page));
    }
}
