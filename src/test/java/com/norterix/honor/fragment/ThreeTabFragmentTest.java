/*
 * Robolectric tests of the web page that MainActivity shows as tab 2. A "change_activity"
 * broadcast with ActivityCode 2 switches the tab, TestShop.settle() lets it load, and the
 * ThreeTabFragment is picked from the fragment manager's list. UIWebPageTest's web, call and next
 * then read its WebView, call its JavaScript bridge and fetch the next started Intent. The tests
 * check the loaded URL, that a returnurl given to the login or register bridge call is loaded once
 * the activity resumes, and that a return to another host leaves the token out.
 */
package com.norterix.honor.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.norterix.entity.Session;
import com.norterix.honor.TestShop;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.login.UILogin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import shopserver.ShopServer;

import static com.norterix.honor.AccountSteps.submitLogin;
import static com.norterix.honor.UIWebPageTest.call;
import static com.norterix.honor.UIWebPageTest.next;
import static com.norterix.honor.UIWebPageTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Tab 2 of MainActivity, the same bridge as a tab. */
@RunWith(RobolectricTestRunner.class)
public class ThreeTabFragmentTest {

    @After
    public void stopShop() {
        TestShop.stop();
    }

    @Test
    public void tabLoadsItsPageAndReturnsToItAfterLogin() throws Exception {
        ShopServer shop = TestShop.start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The switch arrives as a broadcast, so the fragment only exists and has loaded after
        // TestShop.settle().
        Intent tab = new Intent("change_activity").putExtra("ActivityCode", 2).putExtra("IsFromMain", true);
        main.get().sendBroadcast(tab);
        TestShop.settle();
        ThreeTabFragment fragment = null;
        // The last matching fragment wins; if none is attached, fragment stays null and getView()
        // below throws NullPointerException.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ThreeTabFragment) {
                fragment = (ThreeTabFragment) f;
            }
        }
        View root = fragment.getView();
        // With no city chosen and no token, the city, cityid and token parameters are still added,
        // each with an empty value.
        assertEquals(shop.url() + "page/Discover.html?1=1&city=&cityid=&token=", web(root).getLastLoadedUrl());
        // The bridge answers with a JSON envelope whose Data.Count is the cart size, 0 before
        // anything is added.
        assertEquals(0, new JSONObject(call(root, "getcartcommoditycount", "")).getJSONObject("Data").getInt("Count"));

        // Logged out, gotologin starts UILogin; next() hands its Intent to the login activity
        // built below.
        call(root, "gotologin", "{\"returnurl\":\"" + shop.url() + "page/Newcomer.html\"}");
        UILogin login = Robolectric.buildActivity(UILogin.class, next()).setup().get();
        submitLogin(login, "lily", "abc123");
        // The test waits for the Session's pending web return before resuming, because the return
        // page is loaded only after pause and resume.
        TestShop.waitUntil(() -> Session.getInstance().isWebReturnPending());
        main.pause().resume();
        TestShop.settle();
        assertTrue(web(root).getLastLoadedUrl().startsWith(shop.url() + "page/Newcomer.html?1=1&city="));
        // After the reload the page also gets an onpageshow message through _handleMessage.
        assertTrue(web(root).getLastEvaluatedJavascript().contains("_handleMessage(\"onpageshow\""));

        // logged in, the page's login link goes to the account tab
        call(root, "gotologin", "");
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        main.pause().resume();
        TestShop.settle();
        // The tab switch shows in currentIndex only after resume and settle; 4 is the index the
        // account tab has here.
        assertEquals(4, main.get().currentIndex);
    }

    @Test
    public void returnToAnotherHostLoadsWithoutTheToken() throws Exception {
        TestShop.start();
        // With a non-empty token t1, a "token=" would be visible in the URL if it were added.
        Session.getInstance().setToken("t1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().sendBroadcast(new Intent("change_activity").putExtra("ActivityCode", 2).putExtra("IsFromMain", true));
        TestShop.settle();
        View root = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ThreeTabFragment) {
                root = f.getView();
            }
        }
        // gotoregister takes a returnurl too; this one points at a host other than the shop
        // server.
        call(root, "gotoregister", "{\"returnurl\":\"https://www.example.com/about.html\"}");
        main.pause().resume();
        TestShop.settle();
        String loaded = web(root).getLastLoadedUrl();
        // The city parameters are still added; only the token is dropped for this host.
        assertTrue(loaded.startsWith("https://www.example.com/about.html?1=1&city="));
        assertFalse(loaded.contains("token="));
    }
}
