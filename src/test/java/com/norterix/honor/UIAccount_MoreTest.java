/*
 * Exercises the settings screen reached from the account tab, signed in as the seeded user against
 * a fresh shop. Each row must start its own screen, the static pages must come from the shop under
 * their titles, and the service row must dial the number it shows. Logout must clear the session
 * on the device and on the server. openSettings() is reused by the phone-change and
 * account-completion tests, which reach settings the same way.
 */
package com.norterix.honor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterix.entity.Session;
import com.norterix.honor.activity.MainActivity;
import com.norterix.net.ApiClient2;
import com.norterix.utils.UserPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.norterix.honor.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UIAccount_MoreTest {

    @After
    public void stopShop() {
        // Stops the shop after every test and puts back the app's HTTP client if a test replaced
        // it.
        TestShop.stop();
    }

    /** Settings, opened from the account tab's 设置 as the app does. */
    static UIAccount_More openSettings() {
        Activity main = accountTab().get();
        UIAccount_More more = open(UIAccount_More.class, tap(main, R.id.activity_my_account_head_set_btn));
        // settle() returns only once no app thread or HTTP call is running, twice in a row, so the
        // screen has filled its rows from the shop before any check reads them.
        TestShop.settle();
        return more;
    }

    static String opened(Activity a, int id) {
        // Returns the class name of the screen a tap starts, so a row can be checked without
        // opening its screen.
        return tap(a, id).getComponent().getClassName();
    }

    @Test
    public void settingsRowsAndLogout() throws Exception {
        TestShop.start();
        logIn("test", "123456");
        final UIAccount_More more = openSettings();
        // The bound phone is shown masked, with only its first three and last four digits visible.
        assertEquals("138****0000", text(more, R.id.tv_account_more_bind_phone));
        assertEquals("更改手机号码", text(more, R.id.tv_account_more_bind_phone_alert));
        assertEquals(UIEditPwd.class.getName(), opened(more, R.id.account_more_personal_modify_pwd));
        assertEquals(UIPhoneVerification.class.getName(), opened(more, R.id.account_more_personal_modify_paypwd));
        assertEquals(UIChangeTelephone1.class.getName(), opened(more, R.id.account_more_personal_bind_phone));
        // The developer row becomes visible only later, so the test waits for it before tapping.
        TestShop.waitUntil(() -> more.findViewById(R.id.developer_options).getVisibility() == View.VISIBLE);
        assertEquals(UIDeveloperOptions.class.getName(), opened(more, R.id.developer_options));
        // the static pages come from the shop, each under its title
        for (int row : new int[]{R.id.account_more_about_us, R.id.setting_privacystate, R.id.account_more_about_delivery_info,
                R.id.account_more_about_refund_info}) {
            Intent web = tap(more, row);
            // Each row's Intent carries a PageTitle, and the shop's page for that row repeats the
            // same title inside an h3.
            assertTrue(page(web).contains("<h3>" + web.getStringExtra("PageTitle") + "</h3>"));
        }
        // 客服电话 dials the number its row shows
        more.findViewById(R.id.account_more_call).performClick();
        confirm();
        // The number is read from the row's second child, and its dashes are dropped before it is
        // compared with the tel: URI.
        String shown = ((TextView) ((ViewGroup) more.findViewById(R.id.account_more_call)).getChildAt(1)).getText().toString();
        assertEquals("tel:" + shown.replace("-", ""), shadowOf(more).getNextStartedActivity().getDataString());

        // The token is kept so the old session can be tried against the server after logout.
        String token = Session.getInstance().getToken();
        more.findViewById(R.id.btnLogout_account).performClick();
        confirm();
        assertFalse(Session.getInstance().isLogin());
        // Logout also clears the saved phone, leaving the empty string.
        assertEquals("", UserPrefs.getPhone(more));
        assertEquals(MainActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        assertTrue(more.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast switches the main screen to ActivityCode 0, which is read with -1 as
        // the default so a missing extra fails.
        assertEquals("change_activity", sent.get(sent.size() - 1).getAction());
        assertEquals(0, sent.get(sent.size() - 1).getIntExtra("ActivityCode", -1));
        // The server forgets the session too.
        Session.getInstance().setToken(token);
        // With the old token put back, putMsgDevice is retried until the shop answers code 2001
        // for it.
        TestShop.waitUntil(() -> "2001".equals(ApiClient2.putMsgDevice("", 0).getHead().getCode()));
    }
}
