/*
 * Robolectric tests of UIRegister, which serves both for registering and for finding a password,
 * against the shop server. openFromLogin reaches it through a link on UILogin. submit types the
 * phone, requests a code, types the one the server stored for that phone and the password twice,
 * then returns the alert's message. Other tests check the phone checks, mismatched passwords, the
 * resend countdown shared between screens, and the image-code dialog the server asks for when a
 * code went out within the last minute, also after a recreation.
 */
package com.norterix.honor.login;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.norterix.entity.Session;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.fragment.VerificationCodeDialogFragment;
import com.norterix.net.ApiClient2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

import static com.norterix.honor.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UIRegisterTest {

    @After
    public void stopShop() {
        TestShop.stop();
    }

    /** Opens the screen the way the login screen's link does. */
    static UIRegister openFromLogin(int linkId) {
        UILogin login = Robolectric.buildActivity(UILogin.class).setup().get();
        // tap returns the Intent the link starts, so the screen gets the same extras the link
        // gives it; the title checks below tell the two modes apart.
        return open(UIRegister.class, tap(login, linkId));
    }

    /** Types the phone, asks for the code, types the one the stand-in sent and the password twice, submits: the alert's message. */
    static String submit(ShopServer shop, UIRegister screen, String phone, String smsType, String password) {
        type(screen, R.id.regex_edt_phone, phone);
        screen.findViewById(R.id.regex_txt_getviald).performClick();
        // sms reads the code the server stored for that phone and type; the tests use type 1 for
        // registering and 2 for finding a password.
        type(screen, R.id.regex_edt_viald, sms(shop, phone, smsType));
        type(screen, R.id.regex_edt_pwd, password);
        type(screen, R.id.regex_edt_cofimpwd, password);
        screen.findViewById(R.id.regex_btn_ok).performClick();
        return acceptAlert();
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        ShopServer shop = TestShop.start();
        UIRegister register = openFromLogin(R.id.login_layregx);
        assertEquals("会员注册", text(register, R.id.txt_titmain));
        assertTrue(page(tap(register, R.id.register_agreement)).contains("<h3>注册协议</h3>"));
        assertEquals("恭喜你，注册成功", submit(shop, register, "13512345678", "1", "abc1234"));
        // A successful registration finishes the screen and leaves the new user logged in.
        assertTrue(register.isFinishing());
        assertTrue(Session.getInstance().isLogin());

        // The token is emptied first, so the logIn below must succeed on its own with the new
        // account.
        Session.getInstance().setToken("");
        logIn("13512345678", "abc1234");
        assertTrue(Session.getInstance().isLogin());
    }

    @Test
    public void findPasswordWithTheSmsCode() {
        ShopServer shop = TestShop.start();
        UIRegister find = openFromLogin(R.id.login_layfindpwd);
        assertEquals("找回密码", text(find, R.id.txt_titmain));
        assertEquals("恭喜你，密码找回成功！", submit(shop, find, "13900000000", "2", "newpass1"));
        // A head code of "1" from a fresh API login with the new password shows the change reached
        // the server.
        assertEquals("1", ApiClient2.login("lily", "newpass1", "d").getHead().getCode());
    }

    @Test
    public void phoneChecksAndTheCodeCountdown() throws Exception {
        ShopServer shop = TestShop.start();
        final UIRegister register = Robolectric.buildActivity(UIRegister.class).setup().get();
        final TextView getCode = (TextView) register.findViewById(R.id.regex_txt_getviald);
        // 12345678901 fails the format check before any request is made, so its toast is there at
        // once.
        type(register, R.id.regex_edt_phone, "12345678901");
        getCode.performClick();
        assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
        // Leaving the phone field checks that the number is still free.
        type(register, R.id.regex_edt_phone, "13800000000");
        // Focusing the phone field and then the password field is what triggers the check when the
        // phone field loses focus.
        register.findViewById(R.id.regex_edt_phone).requestFocus();
        register.findViewById(R.id.regex_edt_pwd).requestFocus();
        waitForToast("该手机号已注册");
        type(register, R.id.regex_edt_phone, "13512345678");
        type(register, R.id.regex_edt_viald, "1");
        type(register, R.id.regex_edt_pwd, "abc123");
        // With the passwords differing, the mismatch toast shows without waiting, even though the
        // typed code "1" is not the one sent.
        type(register, R.id.regex_edt_cofimpwd, "abc124");
        register.findViewById(R.id.regex_btn_ok).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        getCode.performClick();
        // first is the code sent by this click, kept to compare with the one sent later.
        String first = sms(shop, "13512345678", "1");
        // The countdown is detected by the button being disabled.
        Callable<Boolean> counting = () -> !getCode.isEnabled();
        TestShop.waitUntil(counting);
        // 59 or 60, since a second may already have passed when the text is read.
        assertTrue(getCode.getText().toString().matches("(59|60)s后重新发送"));
        // The send time is shared: a screen opened now goes on counting.
        assertFalse(Robolectric.buildActivity(UIRegister.class).setup().get().findViewById(R.id.regex_txt_getviald).isEnabled());
        // 61 seconds of looper time carry the countdown past zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals("重新发送", getCode.getText().toString());

        // Within a minute of the last code the stand-in asks for the image code first.
        getCode.performClick();
        TestShop.waitUntil(() -> register.getSupportFragmentManager().findFragmentByTag("VerificationCodeDialogFragment") != null);
        // No new SMS goes out until the image code is entered, so the stored code is still first.
        assertEquals(first, shop.store().smsCode("13512345678", "1"));
        DialogFragment captcha = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("VerificationCodeDialogFragment");
        // vCodeId is a private static field of the dialog fragment, hence get(null); the server's
        // store maps it to the image code to type.
        Field id = VerificationCodeDialogFragment.class.getDeclaredField("vCodeId");
        id.setAccessible(true);
        ((TextView) captcha.getDialog().findViewById(R.id.fragment_ver_code_et)).setText(shop.store().imageCode((String) id.get(null)));
        captcha.getDialog().findViewById(R.id.fragment_ver_code_ok_btn).performClick();
        TestShop.waitUntil(counting);
        // After the dialog's OK the countdown runs again and a new code replaces first.
        assertFalse(first.equals(shop.store().smsCode("13512345678", "1")));
    }

    @Test
    public void theImageCodeEnteredAfterARecreationStartsTheCountdown() throws Exception {
        ShopServer shop = TestShop.start();
        // A code went to this phone a moment ago, so the stand-in asks the screen for the image code.
        assertEquals("1", ApiClient2.sendSmsCode("13512345678", 1).getHead().getCode());
        // first is the code that API call stored, compared below with the one sent after the
        // dialog.
        String first = shop.store().smsCode("13512345678", "1");
        ActivityController<UIRegister> controller = Robolectric.buildActivity(UIRegister.class).setup();
        type(controller.get(), R.id.regex_edt_phone, "13512345678");
        controller.get().findViewById(R.id.regex_txt_getviald).performClick();
        TestShop.waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("VerificationCodeDialogFragment") != null);

        // The screen is rotated while the image code is asked for; the dialog comes back with it.
        UIRegister register = controller.recreate().get();
        DialogFragment captcha = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("VerificationCodeDialogFragment");
        Field id = VerificationCodeDialogFragment.class.getDeclaredField("vCodeId");
        id.setAccessible(true);
        ((TextView) captcha.getDialog().findViewById(R.id.fragment_ver_code_et)).setText(shop.store().imageCode((String) id.get(null)));
        captcha.getDialog().findViewById(R.id.fragment_ver_code_ok_btn).performClick();
        // A changed stored code shows the SMS went out from the recreated screen.
        TestShop.waitUntil(() -> !first.equals(shop.store().smsCode("13512345678", "1")));
        TestShop.settle();
        // The recreated screen's button is disabled, so the countdown runs on the new instance.
        assertFalse(register.findViewById(R.id.regex_txt_getviald).isEnabled());
    }
}
