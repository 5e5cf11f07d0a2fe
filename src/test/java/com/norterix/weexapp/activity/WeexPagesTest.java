/*
 * Tests the weex page that a weex link opens, and the modules that the page's script calls. Before
 * each test the test shop starts, the bundle url is pointed at its orderdetail.js, and Session
 * gets an empty cart. openFromLink follows the bundle url from a bare Activity, builds
 * WeexBlockModelPage from the Intent this starts, and idles the main looper. The tests then call
 * NorterixEvent, UtiGoodOP, UtiHttp, UtiOrderOP and UtiSuperLink through the page's
 * WXSDKInstance.callModule. They check the intents started (read with next and nextScreen),
 * broadcasts, toasts and whether the page is finishing.
 */
package com.norterix.weexapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterix.entity.Session;
import com.norterix.entity.model.ECart;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.UIOrderEdit;
import com.norterix.honor.UIOrderSuccee;
import com.norterix.honor.UITrack;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.activity.RefundResultActivity;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.honor.login.UILogin;
import com.norterix.huanxin.CustomService;
import com.norterix.utils.CartManager;
import com.norterix.utils.SuperLinkNavigator;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopserver.ShopServer;

import static com.norterix.honor.UIWebPageTest.next;
import static com.norterix.honor.UIWebPageTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weex pages opened by their links, and their modules called as a page's script calls them. */
@RunWith(RobolectricTestRunner.class)
public class WeexPagesTest {
    private ShopServer shop;
    private String bundle;

    @Before
    public void startShop() {
        shop = TestShop.start();
        // The filetype=weex query is part of the link that startByLink receives.
        bundle = shop.url() + "weex/orderdetail.js?filetype=weex";
        // A new empty cart means commodity 1001 is only present after addCart.
        Session.getInstance().setCart(new ECart());
    }

    @After
    public void stopShop() {
        TestShop.stop();
    }

    /** A weex link, as the account page follows it; the page renders into its container. */
    private WeexBlockModelPage openFromLink() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SuperLinkNavigator.startByLink(host, bundle);
        Intent intent = next();
        // The bundle url travels to the page in the pageurl extra.
        assertEquals(bundle, intent.getStringExtra("pageurl"));
        WeexBlockModelPage page = Robolectric.buildActivity(WeexBlockModelPage.class, intent).setup().get();
        // Queued main-looper work runs here so the page has rendered before any module is called.
        ShadowLooper.idleMainLooper();
        return page;
    }

    /**
     * Keeps the last value passed to the callback; it stays null until invoked, which is what the
     * http test waits on.
     */
    private static class Answer implements JSCallback {
        Object value;

        @Override
        public void invoke(Object data) {
            value = data;
        }
    }

    @Test
    public void weexLinkOpensARenderedPageAndEventModuleDoesItsJobs() throws Exception {
        WeexBlockModelPage page = openFromLink();
        // One child in the container means the bundle rendered.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.container)).getChildCount());
        WXSDKInstance weex = page.mWXSDKInstance;

        weex.callModule("NorterixEvent", "setTitle", "订单详情");
        assertEquals("订单详情", ((TextView) page.findViewById(R.id.txt_main)).getText().toString());
        Answer back = new Answer();
        weex.callModule("NorterixEvent", "setBackButtonTarget", back);
        page.findViewById(R.id.imgview_back).performClick();
        // With a back target set, the back button calls the target with "" instead of finishing
        // the page.
        assertEquals("", back.value);
        assertFalse(page.isFinishing());

        weex.callModule("NorterixEvent", "openURL", shop.url() + "page/About.html");
        assertEquals(shop.url() + "page/About.html", next().getStringExtra("PageUrl"));
        weex.callModule("NorterixEvent", "gotoWeexPage", bundle);
        assertEquals(WeexBlockModelPage.class.getName(), nextScreen());
        weex.callModule("NorterixEvent", "gotoOrderSuccssPage", "o1");
        Intent paid = next();
        assertEquals(UIOrderSuccee.class.getName(), paid.getComponent().getClassName());
        assertEquals("o1", paid.getStringExtra("OrderId"));
        weex.callModule("NorterixEvent", "gotoLoginPage");
        assertEquals(UILogin.class.getName(), nextScreen());
        weex.callModule("NorterixEvent", "showDial", "tel:4001234567");
        assertEquals(Intent.ACTION_DIAL, next().getAction());
        weex.callModule("NorterixEvent", "gotoMainPage");
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // gotoMainPage sends a broadcast with ActivityCode 0 as well as opening MainActivity.
        assertEquals(0, broadcasts.get(broadcasts.size() - 1).getIntExtra("ActivityCode", -1));
        assertEquals(MainActivity.class.getName(), nextScreen());
        weex.callModule("NorterixEvent", "closePage");
        assertTrue(page.isFinishing());
    }

    @Test
    public void goodsModuleAddsToTheCartAndOpensTheGoods() throws Exception {
        WXSDKInstance weex = openFromLink().mWXSDKInstance;
        // addCart takes the goods as a JSON string with id, price and name.
        weex.callModule("UtiGoodOP", "addCart", "{\"CommodityId\":\"1001\",\"CommodityPrice\":\"12.5\",\"CommodityName\":\"苹果\"}");
        assertTrue(CartManager.getInstance().containsCommodity("1001"));
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Adding to the cart is followed by a refresh_cart broadcast.
        assertEquals("refresh_cart", broadcasts.get(broadcasts.size() - 1).getAction());

        // LinkType 1 with a commodity id as LinkCode opens the goods detail screen.
        weex.callModule("UtiGoodOP", "viewDetail", "{\"LinkType\":\"1\",\"LinkCode\":\"1001\"}");
        assertEquals(UIGoodDetailsFour.class.getName(), nextScreen());
    }

    @Test
    public void httpModulePassesRequestsToTheShop() throws Exception {
        WXSDKInstance weex = openFromLink().mWXSDKInstance;
        final Answer ok = new Answer();
        Answer error = new Answer();
        // The ok callback gets the shop's whole reply as JSON text with Head and Body.
        weex.callModule("UtiHttp", "requestData", "norterix.mapi.v4.commodity.detail.get", "{\"CommodityId\":\"1001\"}", ok, error);
        TestShop.waitUntil(() -> ok.value != null);
        JSONObject reply = new JSONObject((String) ok.value);
        assertEquals("1", reply.getJSONObject("Head").getString("RspCode"));
        assertEquals("烟台红富士苹果", reply.getJSONObject("Body").getString("CommodityName"));

        // Params that are not JSON give error code 10004 with an errMsg. The error is read without
        // waiting, so it is reported during the call.
        weex.callModule("UtiHttp", "requestDataByPageNo", "norterix.mapi.v4.commodity.detail.get", 2, "not json", ok, error);
        assertEquals(10004, new JSONObject((String) error.value).getInt("errCode"));
        assertTrue(new JSONObject((String) error.value).has("errMsg"));
        // isLogin answers directly, and no user is logged in during this test.
        assertEquals(false, weex.callModule("UtiHttp", "isLogin"));
    }

    @Test
    public void orderAndLinkModulesOpenTheirScreens() throws Exception {
        WeexBlockModelPage page = openFromLink();
        WXSDKInstance weex = page.mWXSDKInstance;
        String order = "{\"OrderId\":\"o1\",\"IS_FROM_SETTLEMENT\":true}";
        // goPay carries IS_FROM_SETTLEMENT from the order JSON into the Intent for UIOrderSuccee.
        weex.callModule("UtiOrderOP", "goPay", order);
        Intent pay = next();
        assertEquals(UIOrderSuccee.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("IS_FROM_SETTLEMENT", false));
        weex.callModule("UtiOrderOP", "modify", order);
        assertEquals(UIOrderEdit.class.getName(), nextScreen());
        weex.callModule("UtiOrderOP", "track", order);
        assertEquals(UITrack.class.getName(), nextScreen());
        weex.callModule("UtiOrderOP", "refund", order);
        assertEquals(RefundResultActivity.class.getName(), nextScreen());
        weex.callModule("UtiOrderOP", "viewGood", "{\"CommodityId\":\"1001\"}");
        assertEquals("1001", next().getStringExtra("CommodityId"));

        // LinkType 3 with a LinkUrl opens the url in UIWebPage.
        weex.callModule("UtiSuperLink", "go", "{\"LinkType\":\"3\",\"LinkUrl\":\"" + shop.url() + "page/About.html\"}");
        assertEquals(UIWebPage.class.getName(), nextScreen());
        weex.callModule("UtiSuperLink", "goCustomService");
        assertEquals(CustomService.class.getName(), nextScreen());
        // UtiSuperLink can also close the page that hosts it.
        weex.callModule("UtiSuperLink", "closePage");
        assertTrue(page.isFinishing());
    }
}
