/*
 * Changes the bound phone in two steps against a fresh shop. Step one verifies the current phone
 * with an SMS code and finishes into step two. Step two checks that a code was requested, that the
 * number is well formed and that the shop does not already know it, and only then binds the new
 * number. The end checks both sides: the phone the app saved, and the shop now reporting the new
 * number as registered.
 */
package com.norterix.honor;

import android.content.Intent;
import android.view.View;

import com.norterix.entity.Session;
import com.norterix.net.ApiClient2;
import com.norterix.utils.UserPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static com.norterix.honor.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UIChangeTelephoneTest {

    @After
    public void stopShop() {
        TestShop.stop();
    }

    @Test
    public void changeTheBoundPhone() {
        ShopServer shop = TestShop.start();
        logIn("test", "123456");
        UIAccount_More more = UIAccount_MoreTest.openSettings();
        UIChangeTelephone1 step1 = open(UIChangeTelephone1.class, tap(more, R.id.account_more_personal_bind_phone));
        // Step one shows only the last four digits of the bound phone, and its OK button stays
        // disabled until a code is entered.
        assertTrue(text(step1, R.id.verifiPhone_4end_text).contains("0000"));
        assertFalse(step1.findViewById(R.id.verification_phone_btn_ok).isEnabled());
        step1.findViewById(R.id.verifiPhone_txt_getviald).performClick();
        type(step1, R.id.verifiPhone_edt_viald, sms(shop, "13800000000", "5"));
        step1.findViewById(R.id.verification_phone_btn_ok).performClick();
        waitToFinish(step1);
        // The Intent left behind by the finished step one must open step two.
        Intent next = shadowOf(step1).getNextStartedActivity();
        assertEquals(UIChangeTelephone2.class.getName(), next.getComponent().getClassName());

        UIChangeTelephone2 step2 = open(UIChangeTelephone2.class, next);
        step2.findViewById(R.id.verification_phone_btn_ok).performClick();
        // Pressing OK before any code was requested is refused at once: the toast is checked right
        // after the click, with no wait.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.new_telephone_edit, "1361234");
        step2.findViewById(R.id.verifiPhone_txt_getviald).performClick();
        // A seven-digit number fails the format check with an immediate toast.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.new_telephone_edit, "13900000000");
        step2.findViewById(R.id.verifiPhone_txt_getviald).performClick();
        // This number is already registered at the shop, so its answer comes back asynchronously
        // and the test waits for the toast.
        waitForToast("该手机号已注册");

        type(step2, R.id.new_telephone_edit, "13612345678");
        step2.findViewById(R.id.verifiPhone_txt_getviald).performClick();
        type(step2, R.id.verifiPhone_edt_viald, sms(shop, "13612345678", "3"));
        // Binding waits for the app to take in the sent code: its countdown starts then.
        final View getCode = step2.findViewById(R.id.verifiPhone_txt_getviald);
        TestShop.waitUntil(() -> !getCode.isEnabled());
        step2.findViewById(R.id.verification_phone_btn_ok).performClick();
        // The success toast is awaited because binding goes through the shop before step two
        // finishes.
        waitForToast("更改成功");
        assertTrue(step2.isFinishing());
        assertEquals("13612345678", UserPrefs.getPhone(Session.getInstance()));
        // The shop itself now treats the new number as registered.
        assertEquals("该手机号已注册", ApiClient2.checkPhone("13612345678").getHead().getMessage());
    }
}
