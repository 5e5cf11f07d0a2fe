/*
 * Robolectric tests of the home tab against the local test shop, counting home.get requests with
 * an OkHttp interceptor that setUp adds to the shared OkHttpUtils client and tearDown removes.
 * start and awaitCalls wait until a given number of home requests have been sent and all answered,
 * so a test can assert that an action did or did not reload the page. Before starting
 * MainActivity, tests change the shop's seed data or replies, the location client or stored
 * preferences. Some set private fields by reflection to move time.
 */
package com.norterix.honor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.JsonObject;
import com.norterix.entity.Session;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.UISelectSites;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.dialog.CstConfirmDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's rules: the located and the chosen delivery city, the reload after
 * 120 s or a site change, the seckill countdown, the popup and bottom ad frequencies, and the
 * error toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    // home.get requests sent and answered
    private final AtomicInteger homeCalls = new AtomicInteger();
    /**
     * Counted after the reply returns, so it equals homeCalls only while no home request is in
     * flight.
     */
    private final AtomicInteger homeAnswers = new AtomicInteger();

    private OkHttpClient client;

    @Before
    public void setUp() {
        TestShop.start();
        // The shown-banner map is process-wide; clearing it lets each test start as a new process
        // for the bottom ad.
        Session.getShownBannerIds().clear();
        client = OkHttpUtils.getInstance().getOkHttpClient();
        // The interceptor wraps the current client and lets every other request pass untouched;
        // tearDown puts the original client back.
        OkHttpUtils.initClient(client.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                if (!chain.request().url().toString().contains("apicode=norterix.mapi.v4.app.home.get"))
                    return chain.proceed(chain.request());
                // Counting before proceed and again after it lets awaitCalls tell a sent request
                // from an answered one.
                homeCalls.incrementAndGet();
                Response response = chain.proceed(chain.request());
                homeAnswers.incrementAndGet();
                return response;
            }
        }).build());
    }

    @After
    public void tearDown() {
        TestShop.stop();
        OkHttpUtils.initClient(client);
        // Clears the location a test may have set, so the next test starts without a located city.
        AMapLocationClient.setLocation(null, null, null);
    }

    /** Starts the main screen and lets its home page requests be answered. */
    private MainActivity start(ActivityController<MainActivity> controller) {
        // The count is taken before setup, because setup sends the first home request.
        final int before = homeCalls.get();
        MainActivity main = controller.setup().get();
        awaitCalls(before + 1);
        return main;
    }

    private void awaitCalls(final int calls) {
        // Waits for at least calls sent with every sent one answered, then settles so the reply's
        // UI work is done before assertions.
        TestShop.waitUntil(() -> homeCalls.get() >= calls && homeAnswers.get() == homeCalls.get());
        TestShop.settle();
    }

    private static HomeFragment home(MainActivity main) {
        // The home fragment is taken to be the first in the support fragment list.
        return (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    private static String siteLabel(Activity main) {
        return ((TextView) main.findViewById(R.id.txtSite_top_bar)).getText().toString().trim();
    }

    private static Dialog shownDialogWith(int viewId) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count; the view id picks out the wanted one.
            if (d.isShowing() && d.findViewById(viewId) != null)
                return d;
        }
        return null;
    }

    @Test
    public void locatedCityBecomesTheDeliveryCityOnConfirm() {
        AMapLocationClient.setLocation("广东省", "广州市", "天河区");
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        // The prompt for the located city appears some time after startup, so it is polled for.
        TestShop.waitUntil(() -> shownDialogWith(R.id.dialog_confirm_ok) != null);
        Dialog prompt = shownDialogWith(R.id.dialog_confirm_ok);
        assertTrue(prompt instanceof CstConfirmDialog);
        assertEquals("您当前在 广州市 天河区 ，是否设为收货城市？",
                ((TextView) prompt.findViewById(R.id.dialog_confirm_message)).getText().toString());
        // Baseline for showing that the confirm reloads the page exactly once.
        int calls = homeCalls.get();
        prompt.findViewById(R.id.dialog_confirm_ok).performClick();
        awaitCalls(calls + 1);
        SharedPreferences setting = main.getSharedPreferences("Setting", 0);
        assertEquals("广州市", setting.getString("city", ""));
        assertEquals("440100", setting.getString("Cguid", ""));
        assertEquals("020", setting.getString("cityCode", ""));
        assertEquals("440106", setting.getString("distristId", ""));
        assertEquals("440100", Session.getInstance().getCityId());
        assertEquals("广州市", siteLabel(main));
        // Exactly one reload: the count did not pass calls + 1.
        assertEquals(calls + 1, homeCalls.get());
    }

    @Test
    public void siteChosenInTheSitePickerIsSavedAndReloadsHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = start(controller);
        main.findViewById(R.id.txtSite_top_bar).performClick();
        // The site label starts the picker for a result; that intent is used to build
        // UISelectSites by hand.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UISelectSites.class.getName(), pick.getComponent().getClassName());
        UISelectSites sites = Robolectric.buildActivity(UISelectSites.class, pick).setup().get();
        // a failed load of the cities leaves the picker on the provinces
        String server = Session.getInstance().getServerUrl();
        // Nothing listens on port 1 of localhost, so loading the province's cities fails; the loop
        // below still finds 广东省, which shows that the picker stayed on the provinces.
        Session.getInstance().setServerUrl("http://127.0.0.1:1/");
        choose(sites, "广东省");
        TestShop.settle();
        Session.getInstance().setServerUrl(server);
        // Province, city and district are chosen in turn, and each choose waits for its level to
        // load.
        for (String area : new String[]{"广东省", "广州市", "天河区"})
            choose(sites, area);
        assertTrue(sites.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sites).getResultCode());
        Intent result = shadowOf(sites).getResultIntent();
        assertEquals("广州市", result.getStringExtra("city"));
        // The picker itself saves the district in the Setting preferences, before MainActivity
        // gets the result.
        assertEquals("440106", main.getSharedPreferences("Setting", 0).getString("distristId", ""));

        // receiveResult hands the picker's result to MainActivity, as the system would.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("广州市", siteLabel(main));
        // back on the home tab, the changed site loads the page again
        int calls = homeCalls.get();
        // A pause and resume stands for coming back to the home tab; the changed site makes it
        // reload, and the flag is then cleared.
        controller.pause().resume();
        awaitCalls(calls + 1);
        assertFalse(Session.getInstance().isSiteChanged());
    }

    private static void choose(final UISelectSites sites, final String name) {
        final ListView list = (ListView) sites.findViewById(R.id.select_sites_list);
        // Waits until the list holds an item equal to name, since each level loads after the
        // previous click.
        TestShop.waitUntil(() -> list.getAdapter() != null && position(list, name) >= 0);
        int position = position(list, name);
        // The position is passed as the item id too.
        list.performItemClick(null, position, position);
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i)))
                return i;
        }
        // -1 means no item equals the name.
        return -1;
    }

    @Test
    public void reloadsOnResumeOnlyAfter120Seconds() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = start(controller);
        int calls = homeCalls.get();
        // A resume right after startup is inside the 120 s window, so no home request is sent.
        controller.pause().resume();
        TestShop.settle();
        assertEquals(calls, homeCalls.get());

        Field last = HomeFragment.class.getDeclaredField("lastRequestTime");
        last.setAccessible(true);
        // The field holds seconds as an int; now − 121 s puts the last request just past the 120 s
        // limit, so the next resume reloads.
        last.setInt(home(main), (int) (System.currentTimeMillis() / 1000) - 121);
        controller.pause().resume();
        awaitCalls(calls + 1);
    }

    @Test
    public void popupOncePerDayAndBottomAdOncePerProcess() {
        // first start: the day's popup shows; the bottom ad counts as shown for this process
        start(Robolectric.buildActivity(MainActivity.class));
        // The popup is found by its picture view.
        Dialog popup = shownDialogWith(R.id.home_page_popup_pic);
        assertNotNull(popup);
        popup.findViewById(R.id.home_page_popup_close).performClick();
        assertFalse(popup.isShowing());
        // The bottom ad's banner id is already recorded in the process-wide map after the first
        // start.
        assertTrue(Session.getShownBannerIds().containsKey("b-bottom-ad"));

        // the same day the popup stays away; a process that has not shown the ad shows it
        Session.getShownBannerIds().clear();
        // With the map cleared as for a new process, the second start shows the bottom ad and
        // records it, so the third start hides it.
        MainActivity second = start(Robolectric.buildActivity(MainActivity.class));
        assertNull(shownDialogWith(R.id.home_page_popup_pic));
        assertEquals(View.VISIBLE, second.findViewById(R.id.activity_home_page_bottom_ad).getVisibility());
        MainActivity third = start(Robolectric.buildActivity(MainActivity.class));
        assertEquals(View.GONE, third.findViewById(R.id.activity_home_page_bottom_ad).getVisibility());

        // another day: the popup again
        SharedPreferences homeInfo = third.getSharedPreferences("home_info", 0);
        // Dropping every key with the popup's prefix from home_info stands for a new day, so the
        // fourth start shows the popup again.
        for (String key : homeInfo.getAll().keySet()) {
            if (key.startsWith("home_popup_ad_idb-popup-new"))
                homeInfo.edit().remove(key).commit();
        }
        start(Robolectric.buildActivity(MainActivity.class));
        assertNotNull(shownDialogWith(R.id.home_page_popup_pic));
    }

    @Test
    @Config(qualifiers = "h2000dp") // tall enough for the list to show the seckill block
    public void seckillCountdownReloadsTheHomePageAtZero() throws Exception {
        // The shop's seed JSON is reached by reflection on shopserver.Store; changes to it show up
        // in the next home reply.
        Field seed = Class.forName("shopserver.Store").getDeclaredField("seed");
        seed.setAccessible(true);
        JsonObject shop = (JsonObject) seed.get(TestShop.start().store());
        // 8 seconds starts the countdown below ten seconds, so its text begins 00:00:0.
        shop.addProperty("secKillSeconds", 8);
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        TestShop.waitUntil(() -> main.findViewById(R.id.home_banner_1000001_time) != null);
        TextView time = (TextView) main.findViewById(R.id.home_banner_1000001_time);
        assertTrue(time.getText().toString().startsWith("00:00:0"));
        int calls = homeCalls.get();
        // the shop's clock is real: end the seckill there too, so a reload can't restart the count
        shop.addProperty("secKillSeconds", 0);
        // Nine seconds of looper time run the 8 s count past zero.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("00:00:00", time.getText().toString());
        awaitCalls(calls + 1);
    }

    @Test
    public void aHomeResponseWithoutTheMessageFlagStillShowsTheBanners() {
        // The reply text loses its IsShowMessage field before the app parses it.
        TestShop.answers("norterix.mapi.v4.app.home.get", text -> text.replace("\"IsShowMessage\":\"1\",", ""));
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        assertNotNull(main.findViewById(R.id.home_banner_1000000_CarouselPictures));
    }

    @Test
    @Config(qualifiers = "h2000dp") // tall enough for the list to show the single picture
    public void aSinglePictureWithAnEmptyWidthKeepsItsHeight() throws Exception {
        Field seed = Class.forName("shopserver.Store").getDeclaredField("seed");
        seed.setAccessible(true);
        JsonObject shop = (JsonObject) seed.get(TestShop.start().store());
        // Banner 3's settings get an empty PicWidth; the image is then expected to keep a height
        // of 120.
        shop.getAsJsonObject("home").getAsJsonArray("Banners").get(3).getAsJsonObject()
                .getAsJsonObject("Settings").addProperty("PicWidth", "");
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        TestShop.waitUntil(() -> main.findViewById(R.id.home_banner_1000002_img) != null);
        assertEquals(120, main.findViewById(R.id.home_banner_1000002_img).getLayoutParams().height);
    }

    @Test
    public void errorsAreToasted() {
        // a stale login: the server's 2001 message, and the stored login is cleared
        Session.getInstance().getSharedPreferences("user", 0).edit()
                .putString("username", Base64.encodeToString("test".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .putString("LoginToken", "stale").commit();
        start(Robolectric.buildActivity(MainActivity.class));
        TestShop.waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The default "x" shows that the token key is still there, set to an empty string.
        assertEquals("", Session.getInstance().getSharedPreferences("user", 0).getString("LoginToken", "x"));

        // no server: the network error with its code
        TestShop.stop();
        // A new activity with the shop stopped fails its home request, which toasts the network
        // error with code 10001.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestShop.waitUntil(() -> "网络连接失败，请检查网络:10001".equals(ShadowToast.getTextOfLatestToast()));
    }
}
