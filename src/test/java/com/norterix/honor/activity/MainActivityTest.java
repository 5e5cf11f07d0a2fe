package com.norterix.honor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norterix.entity.Session;
import com.norterix.entity.model.BottomIcons;
import com.norterix.entity.model.EHomeBannerItem;
import com.norterix.entity.model.MsgEntity;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.cartfour.CartFragment;
import com.norterix.honor.fragment.GoodsCategoryListFragment;
import com.norterix.honor.fragment.HomeFragment;
import com.norterix.honor.fragment.MyAccountFragment;
import com.norterix.honor.login.UILogin;
import com.norterix.utils.CartManager;
import com.norterix.utils.SuperLinkNavigator;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import shopserver.ShopServer;

import static com.norterix.honor.CheckoutFlow.find;
import static com.norterix.honor.cartfour.CartScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: MainActivity on the home tab with the shop's blocks, tab switching by the
 * bar and by "change_activity", and the message centre reached from the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ShopServer shop;

    @Before
    public void setUp() {
        shop = TestShop.start();
    }

    @After
    public void tearDown() {
        TestShop.stop();
    }

    static MainActivity start(ActivityController<MainActivity> controller) {
        final MainActivity main = controller.setup().get();
        TestShop.waitUntil(() -> texts(main).contains("限时抢购"));
        return main;
    }

    /** The bottom icons the shop sends. */
    private JsonObject shopIcons() throws Exception {
        Field seed = shop.store().getClass().getDeclaredField("seed");
        seed.setAccessible(true);
        return ((JsonObject) seed.get(shop.store())).getAsJsonObject("bottomIcons");
    }

    /** The bottom icons as the bar cached them on an earlier start. */
    private static void cacheIcons(String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences("icon_info", Context.MODE_PRIVATE).edit().putString("icon_json", json).commit();
    }

    /** The user's finger goes down on the view at y 10 and lifts at toY. */
    private static void drag(View view, int toY) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : toY, 0));
    }

    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible())
                return f;
        }
        return null;
    }

    @Test
    public void startsOnTheHomeTabWithTheShopsBlocksAndBar() {
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        assertEquals(0, main.currentIndex);
        assertTrue(shown(main) instanceof HomeFragment);
        String texts = texts(main);
        for (String s : new String[]{"水果", "快报", "限时抢购", "— 精选推荐 —", "今日推荐", "烟台红富士苹果", "热销商品", "赤霞珠干红葡萄酒"})
            assertTrue(s, texts.contains(s));
        // a nav icon follows its link (type 2: a category's goods)
        View fruit = find(main.findViewById(R.id.main_content), "水果");
        while (fruit.getId() != R.id.item_home_nav_icon)
            fruit = (View) fruit.getParent();
        fruit.performClick();
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryResultAndSearchResultActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("c11", category.getStringExtra("category_result_category_id"));
        // the title bar's search box opens the search page
        main.findViewById(R.id.home_title_bar_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the bar's colours come from the shop's bottom icons: home selected
        TestShop.waitUntil(() -> main.getSharedPreferences("icon_info", 0).contains("icon_json"));
        assertEquals(Color.parseColor("#FB3D3D"), ((TextView) main.findViewById(R.id.bottom_bar_tv1)).getCurrentTextColor());
        assertEquals(Color.parseColor("#666666"), ((TextView) main.findViewById(R.id.bottom_bar_tv5)).getCurrentTextColor());
        assertTrue(Session.getInstance().getAttribute("cstBottomBar") == main.findViewById(R.id.main_bottom_bar));
        // the cart badge follows the cart ("refresh_cart")
        CartManager.getInstance().addCommodityLocally("1001", 3, 12.8f, 20, "1001", "水果");
        main.sendBroadcast(new Intent("refresh_cart"));
        TestShop.settle();
        assertEquals("3", ((TextView) main.findViewById(R.id.txt5CartNum_bottom_bar)).getText().toString());
    }

    @Test
    public void switchesTabsByTheBarAndByTheBroadcast() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = start(controller);
        main.findViewById(R.id.bottom_bar_linear2).performClick();
        TestShop.settle();
        assertEquals(1, main.currentIndex);
        assertTrue(shown(main) instanceof GoodsCategoryListFragment);
        assertEquals(Color.parseColor("#FB3D3D"), ((TextView) main.findViewById(R.id.bottom_bar_tv2)).getCurrentTextColor());
        assertEquals(Color.parseColor("#666666"), ((TextView) main.findViewById(R.id.bottom_bar_tv1)).getCurrentTextColor());

        // a link inside the main screen (type 17: the cart tab) switches at once
        EHomeBannerItem toCart = new EHomeBannerItem();
        toCart.setLinkType("17");
        SuperLinkNavigator.startActivityByBanner(main, toCart);
        TestShop.settle();
        assertEquals(3, main.currentIndex);
        assertTrue(shown(main) instanceof CartFragment);

        // sent from another screen (IsFromMain false) it switches at once while the main screen is in front
        Intent intent = new Intent("change_activity");
        intent.putExtra("ActivityCode", 1);
        intent.putExtra("IsFromMain", false);
        main.sendBroadcast(intent);
        TestShop.settle();
        assertEquals(1, main.currentIndex);
        // while a screen above shows, the tab waits until the main screen is back
        controller.pause().stop();
        intent.putExtra("ActivityCode", 4);
        main.sendBroadcast(intent);
        TestShop.settle();
        assertEquals(1, main.currentIndex);
        controller.restart().resume();
        TestShop.settle();
        assertEquals(4, main.currentIndex);
        assertTrue(shown(main) instanceof MyAccountFragment);
    }

    /** Five icons were cached; the shop now sends four: the bar still switches tabs. */
    @Test
    public void barSwitchesWhenTheShopSendsAnotherNumberOfIcons() throws Exception {
        JsonObject icons = shopIcons();
        cacheIcons(icons.toString());
        icons.getAsJsonArray("Icons").remove(2);
        final MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        TestShop.waitUntil(() -> !main.getSharedPreferences("icon_info", 0).getString("icon_json", "").contains("发现"));
        main.findViewById(R.id.bottom_bar_linear5).performClick();
        TestShop.settle();
        assertEquals(4, main.currentIndex);
        assertEquals(Color.parseColor("#FB3D3D"), ((TextView) main.findViewById(R.id.bottom_bar_tv5)).getCurrentTextColor());
    }

    /** A cached icon without a name: its label hides and the icon is as high as the bar. */
    @Test
    public void aCachedIconWithoutANameFillsItsSlot() throws Exception {
        JsonObject icons = shopIcons();
        JsonObject home = icons.getAsJsonArray("Icons").get(0).getAsJsonObject();
        home.addProperty("IconName", "");
        home.addProperty("ActiveIconUrl", shop.url() + "img/home.png");
        home.addProperty("UnActiveIconUrl", shop.url() + "img/home.png");
        cacheIcons(new Gson().toJson(new Gson().fromJson(icons, BottomIcons.class)));
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        TestShop.settle();
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar_tv1).getVisibility());
        assertEquals(main.findViewById(R.id.bottom_bar_linear1).getHeight(), main.findViewById(R.id.img1Home_bottom_bar).getHeight());
        assertTrue(main.findViewById(R.id.img1Home_bottom_bar).getHeight() > 0);
    }

    @Test
    public void homeMessageIconCountsUnreadAndOpensTheMessageList() throws Exception {
        final MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        // logged out the icon leads to the login page
        main.findViewById(R.id.home_msg_iv).performClick();
        assertEquals(UILogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TestShop.login("test", "123456");
        main.sendBroadcast(new Intent(MainActivity.ACTION_REFRESH_NEWS));
        TestShop.waitUntil(() -> MainActivity.getMsgCount(Session.getInstance()) == 3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.account_indicate).getVisibility());

        main.findViewById(R.id.home_msg_iv).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgListActivity.class.getName(), open.getComponent().getClassName());
        final MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class, open).setup().get();
        TestShop.waitUntil(() -> texts(list).contains("鲜果季开始啦"));
        String texts = texts(list);
        // newest first
        assertTrue(texts.indexOf("配送说明") < texts.indexOf("鲜果季开始啦") && texts.indexOf("鲜果季开始啦") < texts.indexOf("欢迎来到示例商城"));
        assertTrue(texts.contains("不满99元收取8元运费"));
        // shown messages are read
        assertEquals(0, MainActivity.getMsgCount(Session.getInstance()));

        // pulled down at its top, the list loads again: the new order's message comes first
        OrdersShop.order(true, "1001", "1");
        View messages = list.findViewById(R.id.msglist_listview);
        drag(messages, 400);
        TestShop.waitUntil(() -> texts(list).contains("订单已提交"));
        assertTrue(texts(list).indexOf("订单已提交") < texts(list).indexOf("配送说明"));
        // the list is one short page: a drag too short to refresh asks the shop for no further page
        TestShop.settle();
        AtomicInteger asked = new AtomicInteger();
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        OkHttpUtils.initClient(client.newBuilder().addInterceptor(chain -> {
            asked.incrementAndGet();
            return chain.proceed(chain.request());
        }).build());
        drag(messages, 50);
        TestShop.settle();
        OkHttpUtils.initClient(client);
        assertEquals(0, asked.get());

        // a message opens its link: HrefType 3, a web page
        View row = find(list.findViewById(R.id.msglist_listview), "配送说明");
        while (!(row.getTag() instanceof MsgEntity))
            row = (View) row.getParent();
        row.performClick();
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(UIWebPage.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("PageUrl").contains("DeliveryNotes"));
    }
}
