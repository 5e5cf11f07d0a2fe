/*
 * Robolectric tests of the login screen UILogin against the shop server that each test starts and
 * the @After method stops. They cover logging in from the account tab, the empty-name check, the
 * register offer after the third wrong password, an account not yet activated, and a login whose
 * push-device request fails. That last test swaps OkHttpUtils' client for one with a failing
 * interceptor and restores it in finally.
 */
package com.norterix.honor.login;

import android.app.Activity;
import android.content.Intent;

import com.norterix.entity.Session;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.activity.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.OkHttpClient;

import static com.norterix.honor.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UILoginTest {

    @After
    public void stopShop() {
        TestShop.stop();
    }

    @Test
    public void logInFromTheAccountTab() {
        TestShop.start();
        ActivityController<MainActivity> main = accountTab();
        // Logged out, the name field shows the login prompt, and tapping it starts UILogin.
        assertEquals("登录/注册", text(main.get(), R.id.activity_my_account_head_main_userName));
        Intent intent = tap(main.get(), R.id.activity_my_account_head_main_userName);
        UILogin login = open(UILogin.class, intent);
        submitLogin(login, "test", "123456");
        waitToFinish(login);
        assertTrue(Session.getInstance().isLogin());
        // The caller gets RESULT_OK back once the screen has finished.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The tab reloads on resume, and settle lets the account request answer.
        main.pause().resume();
        TestShop.settle();
        assertEquals("测试用户", text(main.get(), R.id.activity_my_account_head_main_userName));
        // startsWith, because the balance line also carries its label after the amount.
        assertTrue(text(main.get(), R.id.activity_my_account_balance).startsWith("50.00"));
        // The user name stored through the codec pair fills the next login screen.
        assertEquals("test", text(Robolectric.buildActivity(UILogin.class).setup().get(), R.id.edtUer_login));
    }

    @Test
    public void theThirdWrongPasswordOffersRegistering() {
        TestShop.start();
        UILogin login = Robolectric.buildActivity(UILogin.class).setup().get();
        // The empty name is refused at once, so the toast is checked without waiting.
        submitLogin(login, "", "x");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // The first two wrong passwords each end in a toast that must show before the next submit.
        for (int i = 0; i < 2; i++) {
            submitLogin(login, "test", "wrong");
            waitForToast("用户名或密码错误");
        }
        submitLogin(login, "test", "wrong");
        // The third wrong password brings a dialog instead, and confirming it starts UIRegister.
        assertEquals("仅需30秒即可完成示例商城的注册哦~", confirm());
        assertEquals(UIRegister.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Session.getInstance().isLogin());
    }

    @Test
    public void anAccountNotActivatedOpensTheActivationPage() {
        TestShop.start();
        UILogin login = Robolectric.buildActivity(UILogin.class).setup().get();
        submitLogin(login, "wait", "123456");
        // Accepting the inactive-account alert starts UIWebPage with an Activate page, and the
        // session stays logged out.
        assertEquals("您的账户尚未激活", acceptAlert());
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(UIWebPage.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("PageUrl").contains("Activate"));
        assertFalse(Session.getInstance().isLogin());
    }

    @Test
    public void aLoginWhosePushRegistrationFailsStillFinishes() {
        TestShop.start();
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        // The interceptor fails only the request whose URL carries the msgdevice.put apicode,
        // throwing IOException as a dropped network would; every other call proceeds.
        OkHttpUtils.initClient(client.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().toString().contains("apicode=norterix.mapi.user.msgdevice.put"))
                throw new IOException("no network");
            return chain.proceed(chain.request());
        }).build());
        try {
            UILogin login = Robolectric.buildActivity(UILogin.class).setup().get();
            submitLogin(login, "test", "123456");
            waitToFinish(login);
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        } finally {
            // Restoring the old client in finally keeps the failing interceptor out of later tests
            // even when an assertion fails.
            OkHttpUtils.initClient(client);
        }
    }
}
