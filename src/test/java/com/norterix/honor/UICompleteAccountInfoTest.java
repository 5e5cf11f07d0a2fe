/*
 * Follows a user who signs in through a third party and so has no phone. The login screen's union
 * sign-in is run directly, and settings then refuses to set a pay password until a phone is bound.
 * The completion screen checks the phone format, takes the SMS code from the shop and a repeated
 * password, and saves the phone. It then opens the pay password screen, which rejects entries that
 * don't match before it succeeds.
 */
package com.norterix.honor;

import android.content.Intent;

import com.norterix.honor.login.UILogin;
import com.norterix.utils.UserPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static com.norterix.honor.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UICompleteAccountInfoTest {

    @After
    public void stopShop() {
        TestShop.stop();
    }

    @Test
    public void aThirdPartyAccountCompletesItsInfoThenSetsThePayPassword() {
        ShopServer shop = TestShop.start();
        // What the login screen does once QQ has signed the user in.
        UILogin login = Robolectric.buildActivity(UILogin.class).setup().get();
        // The arguments are what the login screen passes for such a sign-in: the kind union, a
        // nickname, an open id and the provider.
        login.executeAsyncTask("union", "小明", "qq-openid-1", "qq", "");
        waitToFinish(login);
        // Such an account has no saved phone; the steps below depend on this empty value.
        assertEquals("", UserPrefs.getPhone(login));

        UIAccount_More more = UIAccount_MoreTest.openSettings();
        more.findViewById(R.id.account_more_personal_modify_paypwd).performClick();
        // confirm() returns the text of the dialog it answers, here the reason a phone must be
        // bound first.
        assertEquals("设置支付密码前,请先绑定手机号", confirm());
        Intent intent = shadowOf(more).getNextStartedActivity();
        // The Intent carries INTENT_TYPE 1; it is read with 0 as the default so a missing extra
        // fails.
        assertEquals(1, intent.getIntExtra("INTENT_TYPE", 0));
        UICompleteAccountInfo complete = open(UICompleteAccountInfo.class, intent);
        type(complete, R.id.et_complete_account_info_mobile, "1361234567");
        complete.findViewById(R.id.btn_complete_account_info_get_verify_code).performClick();
        // Ten digits fail the format check with a toast; the eleven-digit number below passes, and
        // a code is requested for it.
        assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
        type(complete, R.id.et_complete_account_info_mobile, "13612345678");
        complete.findViewById(R.id.btn_complete_account_info_get_verify_code).performClick();
        // The code typed is the one taken from the shop for that number.
        type(complete, R.id.et_complete_account_info_verify_code, sms(shop, "13612345678", "4"));
        type(complete, R.id.et_complete_account_info_pwd, "abc123");
        type(complete, R.id.et_complete_account_info_repwd, "abc123");
        complete.findViewById(R.id.btn_complete_account_info_submit).performClick();
        waitToFinish(complete);
        // On submit the phone is saved on the device and the screen finishes; the pay password
        // screen is opened from the Intent it started.
        assertEquals("13612345678", UserPrefs.getPhone(complete));

        UISettingPayPassword pay = open(UISettingPayPassword.class, shadowOf(complete).getNextStartedActivity());
        type(pay, R.id.pay_pwd_edit, "654321");
        type(pay, R.id.pay_pwd_confirm_edit, "654320");
        pay.findViewById(R.id.pay_pwd_submit).performClick();
        // The two entries differ only in their last digit, which is enough for an immediate
        // mismatch toast.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.pay_pwd_confirm_edit, "654321");
        pay.findViewById(R.id.pay_pwd_submit).performClick();
        waitForToast("支付密码设置成功");
        assertTrue(pay.isFinishing());
    }
}
