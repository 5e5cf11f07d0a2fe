/*
 * Robolectric tests of the account tab in MainActivity, driven through the AccountSteps helpers
 * against the shop server that TestShop.start() brings up and the @After method stops after each
 * test. The first test checks which screen each entry starts, first logged out and then logged in.
 * The second checks that a destroyed tab leaves HuanXinHelper's listener list as it found it. The
 * third makes the app's token stale by logging in again through the API, then checks the forced
 * logout.
 */
package com.norterix.honor.fragment;

import android.app.Activity;
import android.content.Intent;

import com.norterix.entity.Session;
import com.norterix.entity.model.EUserBaseInfo;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.UIAccountFAQ;
import com.norterix.honor.UIAccountInfo;
import com.norterix.honor.UIAccount_More;
import com.norterix.honor.UIExchangeClause;
import com.norterix.honor.UIExchangeListPager;
import com.norterix.honor.UIRecharge;
import com.norterix.honor.UISettlementAddress;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.login.UILogin;
import com.norterix.huanxin.CustomService;
import com.norterix.huanxin.HuanXinHelper;
import com.norterix.net.ApiClient2;
import com.norterix.utils.UserPrefs;
import com.norterix.weexapp.activity.WeexBlockModelPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import static com.norterix.honor.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccountFragmentTest {

    @After
    public void stopShop() {
        TestShop.stop();
    }

    /**
     * Class name of the component an Intent is addressed to, compared below with Class.getName();
     * an implicit Intent has no component, so this throws NullPointerException for it.
     */
    static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void theCentreOpensItsTargets() {
        TestShop.start();
        // Logged out, the balance line holds a dash above its label, and an entry that needs an
        // account starts UILogin.
        Activity main = accountTab().get();
        assertEquals("-\n账户余额", text(main, R.id.activity_my_account_balance));
        assertEquals(UILogin.class.getName(), target(tap(main, R.id.activity_my_account_head_main_daizhifu)));
        assertEquals(UIAccount_More.class.getName(), target(tap(main, R.id.activity_my_account_head_set_btn)));
        Intent ad = tap(main, R.id.activity_my_account_head_main_end_ad);
        assertEquals(UIWebPage.class.getName(), target(ad));
        // Only "Newcomer" must appear in the page URL, so host and query parameters may vary.
        assertTrue(ad.getStringExtra("PageUrl").contains("Newcomer"));
        // Tiles are picked by their label text, and tap returns the Intent the tap started.
        Intent weex = tap(main, tile(main, "本周精选"));
        assertEquals(WeexBlockModelPage.class.getName(), target(weex));
        // The expected URL is built from the Session's server URL, so it follows whichever server
        // the test runs against.
        assertEquals(Session.getInstance().getServerUrl() + "page/Discover.html", weex.getStringExtra("pageurl"));

        // main is read again from accountTab() so the checks see the screen in its logged-in
        // state.
        logIn("test", "123456");
        main = accountTab().get();
        // the delivered order waits for its comment
        assertEquals("1", text(main, R.id.activity_my_account_head_main_pingjia_num));
        Intent info = tap(main, R.id.activity_my_account_head_main_user_hd);
        assertEquals(UIAccountInfo.class.getName(), target(info));
        // The profile goes to UIAccountInfo as a Serializable extra; its nickname comes from the
        // test account on the server.
        assertEquals("测试用户", ((EUserBaseInfo) info.getSerializableExtra("baseuserinfo")).getNickName());
        assertEquals(UIExchangeClause.class.getName(), target(tap(main, R.id.activity_my_account_head_main_zaixiantuihuanhuo)));
        // Order matters: the first exchange tap opens the clause, and only after the acceptance is
        // stored does the same tap open the exchange list.
        UserPrefs.setExchangeClauseAccepted(main, true);
        assertEquals(UIExchangeListPager.class.getName(), target(tap(main, R.id.activity_my_account_head_main_zaixiantuihuanhuo)));
        Intent address = tap(main, tile(main, "收货地址"));
        assertEquals(UISettlementAddress.class.getName(), target(address));
        assertTrue(address.getBooleanExtra("IsAddressManager", false));
        Intent recharge = tap(main, tile(main, "充值"));
        assertEquals(UIRecharge.class.getName(), target(recharge));
        assertTrue(recharge.getStringExtra("CardDesc").contains("CardRechargeDesc"));
        assertEquals(UIAccountFAQ.class.getName(), target(tap(main, tile(main, "常见问题"))));
        assertEquals(CustomService.class.getName(), target(tap(main, tile(main, "在线客服"))));
    }

    @Test
    public void aClosedCentreTakesItsServiceListenerOff() throws Exception {
        TestShop.start();
        // Reads the private smsListeners list of the HuanXinHelper singleton by reflection, so
        // renaming the field or changing its type breaks this test.
        Field field = HuanXinHelper.class.getDeclaredField("smsListeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(HuanXinHelper.getInstance());
        // before is counted ahead of accountTab() building the tab; after pause, stop and destroy
        // the count must match again, so any listener the tab adds has to come off.
        int before = listeners.size();
        accountTab().pause().stop().destroy();
        assertEquals(before, listeners.size());
    }

    @Test
    public void aStaleSessionIsLoggedOutWithTheServersMessage() {
        TestShop.start();
        logIn("test", "123456");
        // The phone is stored in UserPrefs at login; the forced logout must reset it to the empty
        // string.
        assertEquals("13800000000", UserPrefs.getPhone(Session.getInstance()));
        ActivityController<MainActivity> tab = accountTab();
        // Logging in elsewhere issues a new token: the app's one is stale when the tab shows again.
        ApiClient2.login("test", "123456", "other device");
        // Resuming makes the tab call the server with the stale token; confirm() returns the
        // dialog message that follows.
        tab.pause().resume();
        assertEquals("登录已失效，请重新登录", confirm());
        assertFalse(Session.getInstance().isLogin());
        assertEquals("", UserPrefs.getPhone(Session.getInstance()));
        // Once logged out, the tab starts UILogin.
        assertEquals(UILogin.class.getName(), target(shadowOf(tab.get()).getNextStartedActivity()));
    }
}
