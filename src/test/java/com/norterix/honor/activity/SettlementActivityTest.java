/*
 * Robolectric tests for the settlement (checkout) screen against a test shop that is started and
 * signed in before each test. The ShopServer it returns is kept so a test can read the image code
 * it issued. CheckoutFlow helpers open the settlement from the cart or by buy-now, submit it to
 * get the payment sheet, and wait for text, dialogs and started intents. Each test then drives one
 * part of the screen: the address and its sheet, the delivery date, coupons, invoice rules, paying
 * by balance with the pay password and image code, and the errors that block submit. Several tests
 * reload the settlement by sending it a new intent, and some stop the shop partway through so that
 * calls fail.
 */
package com.norterix.honor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.norterix.entity.EAddressMod;
import com.norterix.entity.Session;
import com.norterix.entity.model.ECart;
import com.norterix.honor.CheckoutFlow;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.UIOrderSuccee;
import com.norterix.honor.UISettlementAddressNewEdit;
import com.norterix.honor.UISettlementAddressTest;
import com.norterix.honor.fragment.VerificationCodeDialogFragment2;
import com.norterix.honor.login.UILogin;
import com.norterix.net.ApiClient2;
import com.norterix.utils.BuyNowHelper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

import static com.norterix.honor.CheckoutFlow.advance;
import static com.norterix.honor.CheckoutFlow.buyNow;
import static com.norterix.honor.CheckoutFlow.find;
import static com.norterix.honor.CheckoutFlow.nextStarted;
import static com.norterix.honor.AccountSteps.text;
import static com.norterix.honor.AccountSteps.type;
import static com.norterix.honor.CheckoutFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettlementActivityTest {
    /**
     * Kept so the pay-password test can ask the shop's store for the image code it issued.
     */
    private ShopServer shop;

    @Before
    public void setUp() {
        shop = TestShop.start();
        // This account's default consignee is 张三; tests that need an account with no address sign
        // in as lily.
        TestShop.login("test", "123456");
    }

    @After
    public void tearDown() {
        TestShop.stop();
    }

    /** Adds an address as the address form sends it. */
    private static void addAddress(String name, String regionId, String type) {
        // Sends the same request the address form sends, straight through ApiClient2, so tests can
        // add addresses without driving the form.
        EAddressMod address = new EAddressMod();
        address.setAction("1");
        address.setConsignee(name);
        address.setConsigneeMobile("13900000000");
        address.setProvinceId("110000");
        address.setCityId("110100");
        address.setRegionId(regionId);
        address.setConsigneeAddress("中关村大街1号");
        address.setConsigneeType(type);
        // A null type makes the address the default, which is how the untyped-address test gets
        // the settlement to open with it; a typed address is added as a non-default one.
        address.setDefault(type == null);
        ApiClient2.send(address);
    }

    /** The cart's settle opens the settlement with the checked goods, the default address and the totals. */
    @Test
    public void cartSettleShowsSettlement() {
        // Settling 2 of commodity 1001 gives a goods total of 25.60 and a carriage of 8.00, and
        // the pay total adds them: 25.60 + 8.00 = 33.60.
        SettlementActivity settlement = CheckoutFlow.settleCart("1001", 2);
        assertEquals("张三", text(settlement, R.id.settlement_consignee_name));
        assertEquals("¥25.60", text(settlement, R.id.settlement_total_price_text));
        assertEquals("¥8.00", text(settlement, R.id.settlement_carriage_price_text));
        assertEquals("¥33.60", text(settlement, R.id.settlement_pay_price_bottom_text));
    }

    /** From the cart: its checked combo is settled at its price; the goods row lists it (OrderCommodityListActivity). */
    @Test
    public void cartComboIsSettled() throws Exception {
        TestShop.login("lily", "abc123");
        // The cart is synced with a single selected combo, key T1, amount 2.
        ApiClient2.syncCart(new Gson().fromJson("{\"ComboInfos\":[{\"ComboShoppingCartKey\":\"T1\",\"ComboAmount\":\"2\",\"Selected\":\"1\"}]}", ECart.class));
        addAddress("李四", "110108", "1");
        Activity cart = Robolectric.buildActivity(Activity.class).setup().get();
        // BuyNowHelper started from a plain activity is the cart's settle path; the intent it
        // starts is used to build the settlement.
        new BuyNowHelper(cart).start();
        SettlementActivity settlement = Robolectric.buildActivity(SettlementActivity.class, nextStarted(cart)).setup().get();
        // The settlement loads asynchronously, so the total is waited for rather than read at
        // once.
        waitFor(settlement.findViewById(R.id.settlement_total_price_text), "¥99.80");
        // The goods row opens the goods list, where the combo's name must appear.
        settlement.findViewById(R.id.settlement_product_layout).performClick();
        OrderCommodityListActivity goods = Robolectric.buildActivity(OrderCommodityListActivity.class, nextStarted(settlement)).setup().get();
        waitFor(goods.getWindow().getDecorView(), "早餐组合：纯牛奶+苏打饼干");
    }

    /** Submit opens the payment sheet; paying online creates the order and opens the cashier with it. */
    @Test
    public void submitCreatesOrderAndOpensCashier() {
        SettlementActivity settlement = buyNow("1003", 3);
        Dialog sheet = CheckoutFlow.submit(settlement);
        // The sheet repeats the settlement's bottom pay total; find returns null when that text is
        // absent.
        assertNotNull(find(sheet.findViewById(R.id.payment_deal_text), text(settlement, R.id.settlement_pay_price_bottom_text)));
        sheet.findViewById(R.id.payment_btn).performClick();
        Intent cashier = nextStarted(settlement);
        // Paying online opens the order success screen with the new order id, finishes the
        // settlement and clears the session's order info.
        assertEquals(UIOrderSuccee.class.getName(), cashier.getComponent().getClassName());
        assertTrue(cashier.getBooleanExtra("IS_FROM_SETTLEMENT", false));
        assertNotNull(cashier.getStringExtra("OrderId"));
        assertTrue(settlement.isFinishing());
        assertNull(Session.getInstance().getOrderInfo());
    }

    /** A reload keeps the typed remark, and a submit that can't reach the shop can be tried again. */
    @Test
    public void aFailedSubmitKeepsTheRemarkAndCanBeTriedAgain() {
        final SettlementActivity settlement = buyNow("1003", 1);
        final View submit = settlement.findViewById(R.id.btnOK_settlement);
        type(settlement, R.id.settlement_remark_edit, "放门口");
        // A new intent reloads the settlement; submit stays disabled until the reload is done, and
        // advance(100) runs on each poll so pending work can move on.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(settlement, new Intent(settlement, SettlementActivity.class));
        TestShop.waitUntil(() -> {
            advance(100);
            return submit.isEnabled();
        });
        // The remark typed before the reload is still there afterwards.
        assertEquals("放门口", text(settlement, R.id.settlement_remark_edit));

        // With the shop stopped, submit fails with the refresh-failed toast, and the button is
        // enabled again so the user can retry.
        TestShop.stop();
        submit.performClick();
        TestShop.waitUntil(() -> settlement.getString(R.string.dialog_refresh_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(submit.isEnabled());
    }

    /** Cash on delivery: the balance can't go with it, and its switch says so. */
    @Test
    public void cashOnDeliveryTellsWhyTheBalanceIsOff() {
        Dialog sheet = CheckoutFlow.submit(buyNow("1003", 1));
        View root = sheet.getWindow().getDecorView();
        ((View) find(root, "货到付款").getParent()).performClick();
        View way = waitFor(root, "货到付款（现金）");
        // The way's label has no click listener itself, so the loop climbs ancestors until it
        // reaches the view that handles the tap.
        while (!way.hasOnClickListeners())
            way = (View) way.getParent();
        way.performClick();
        // The chosen way must show in the sheet's payment row before the balance switch is tried.
        waitFor(sheet.findViewById(R.id.payment_add_layout), "货到付款（现金）");
        sheet.findViewById(R.id.prepaid_money_switch_btn).performClick();
        assertEquals("货到付款时不能使用账户余额", ShadowToast.getTextOfLatestToast());
    }

    /** No address: submit is blocked; the address form (and its region picker) adds one. */
    @Test
    public void noAddressAddsOneFromSettlement() {
        TestShop.login("lily", "abc123");
        SettlementActivity settlement = buyNow("1003", 1);
        View root = settlement.getWindow().getDecorView();
        settlement.findViewById(R.id.btnOK_settlement).performClick();
        // With no address, submit only shows this toast, and the address prompt on the page opens
        // the form.
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
        ((View) find(root, "请添加收货地址").getParent()).performClick();
        Intent edit = nextStarted(settlement);
        // The form opens with IsAddressManager false, as the settlement starts it.
        assertFalse(edit.getBooleanExtra("IsAddressManager", true));
        UISettlementAddressNewEdit form = Robolectric.buildActivity(UISettlementAddressNewEdit.class, edit).setup().get();
        type(form, R.id.edtConsignee_orderaddress_newedit, "李四");
        type(form, R.id.edtMobile_orderaddress_newedit, "13900000000");
        type(form, R.id.edtRoad_orderaddress_newedit, "中关村大街1号");
        UISettlementAddressTest.pickRegion(form);
        form.findViewById(R.id.txtview_set).performClick();
        UISettlementAddressTest.finishEditor(form);
        // Robolectric does not pass results between separately built activities, so the form's
        // result code is delivered by hand; the settlement then reloads and shows the new address.
        shadowOf(settlement).receiveResult(edit, shadowOf(form).getResultCode(), null);
        waitFor(root, "李四");
        assertEquals("13900000000", text(settlement, R.id.settlement_telphone));
    }

    /** The address sheet: another address is checked for delivery and chosen. */
    @Test
    public void addressSheetChangesTheAddress() {
        // The second address is added with type "1", non-default, so the settlement still opens
        // with 张三.
        addAddress("李四", "110108", "1");
        SettlementActivity settlement = buyNow("1003", 1);
        assertEquals("张三", text(settlement, R.id.settlement_consignee_name));
        settlement.findViewById(R.id.layAddress_settlement).performClick();
        View name = waitFor(CheckoutFlow.sheet(settlement).getWindow().getDecorView(), "李四");
        ((View) name.getParent().getParent().getParent()).performClick();
        waitFor(settlement.findViewById(R.id.settlement_consignee_name), "李四");
        // The chosen address brings its type along, and it shows as company.
        assertEquals("公司", text(settlement, R.id.settlement_address_type));
    }

    /** The address sheet whose list failed to load loads it again on a tap of its text, and shows it. */
    @Test
    public void addressSheetLoadsAgainAfterAFailure() {
        SettlementActivity settlement = buyNow("1003", 1);
        // Stopping the shop makes the sheet's address load fail, so the sheet shows the
        // load-failed text, which is also its retry control.
        TestShop.stop();
        settlement.findViewById(R.id.layAddress_settlement).performClick();
        View sheet = CheckoutFlow.sheet(settlement).getWindow().getDecorView();
        View retry = waitFor(sheet, settlement.getString(R.string.consignee_load_failed));
        TestShop.start();
        // A restarted shop needs a fresh login before the retry can load the list.
        TestShop.login("test", "123456");
        retry.performClick();
        waitFor(sheet, "张三");
    }

    /** Recreated (a rotation) while the address sheet shows, the settlement comes back without it, and it opens again. */
    @Test
    public void addressSheetClosesWhenTheSettlementIsRecreated() {
        // The controller is built over the buy-now's intent so the same settlement can be
        // recreated with it.
        ActivityController<SettlementActivity> controller = Robolectric.buildActivity(SettlementActivity.class, buyNow("1003", 1).getIntent());
        final SettlementActivity before = controller.setup().get();
        TestShop.waitUntil(() -> before.findViewById(R.id.btnOK_settlement).isEnabled());
        before.findViewById(R.id.layAddress_settlement).performClick();
        waitFor(CheckoutFlow.sheet(before).getWindow().getDecorView(), "张三");
        final SettlementActivity settlement = controller.recreate().get();
        advance(0);
        // After recreation no sheet fragment is restored under the tag guide.
        assertNull(settlement.getSupportFragmentManager().findFragmentByTag("guide"));
        TestShop.waitUntil(() -> settlement.findViewById(R.id.btnOK_settlement).isEnabled());
        settlement.findViewById(R.id.layAddress_settlement).performClick();
        waitFor(CheckoutFlow.sheet(settlement).getWindow().getDecorView(), "张三");
    }

    /** An address without a type (504): home or company is asked and saved. */
    @Test
    public void untypedAddressAsksForItsType() {
        addAddress("王五", "110101", null);
        SettlementActivity settlement = buyNow("1003", 1);
        // The untyped default address triggers this toast and a dialog asking for the type; its
        // cancel button picks home, which is then saved and shown.
        assertEquals("请选择收货地址类型", ShadowToast.getTextOfLatestToast());
        CheckoutFlow.waitForDialog("家庭").findViewById(R.id.dialog_confirm_cancel).performClick();
        waitFor(settlement.findViewById(R.id.settlement_address_type), "家庭");
        assertEquals("王五", text(settlement, R.id.settlement_consignee_name));
    }

    /** The delivery date picker: the chosen day is settled. */
    @Test
    public void deliveryDatePickerSetsTheDay() {
        SettlementActivity settlement = buyNow("1003", 1);
        // The third delivery date, at index 2, from the order info loaded into the session.
        String third = Session.getInstance().getOrderInfo().getDeliveryDateList().get(2).getText();
        settlement.findViewById(R.id.settlement_date_layout).performClick();
        advance(0);
        // The picker is a dialog fragment tagged year, inside the child manager of the screen's
        // first fragment.
        View picker = ((DialogFragment) settlement.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("year")).getDialog().getWindow().getDecorView();
        ((ListView) find(picker, third).getParent()).performItemClick(null, 2, 2);
        find(picker, "确定").performClick();
        waitFor(settlement.findViewById(R.id.settlement_date_text), third);
    }

    /** The coupons the order can't use say what is missing; one it can use, chosen, comes back to the settlement. */
    @Test
    public void chosenCouponReloadsSettlement() {
        SettlementActivity settlement = CheckoutFlow.settleCart("1003", 3);
        String before = text(settlement, R.id.settlement_pay_price_bottom_text);
        settlement.findViewById(R.id.settlement_coupon_layout).performClick();
        final CouponList4AllActivity coupons = Robolectric.buildActivity(CouponList4AllActivity.class, nextStarted(settlement)).setup().get();
        TabLayout tabs = coupons.findViewById(R.id.coupon_list_tabs);
        // The second tab lists the coupons the order can't use, each saying how much more must be
        // spent.
        tabs.getTabAt(1).select();
        waitFor(coupons.getWindow().getDecorView(), "还差40.30元可用");
        tabs.getTabAt(0).select();
        // Coupon rows load asynchronously; the poll advances time and clicks the first shown row,
        // and a true from performClick ends the wait.
        TestShop.waitUntil(() -> {
            advance(100);
            View row = coupons.findViewById(R.id.base_container);
            return row != null && row.isShown() && row.performClick();
        });
        Intent back = nextStarted(coupons);
        assertEquals(SettlementActivity.class.getName(), back.getComponent().getClassName());
        // The coupon list's intent back to the settlement is delivered as a new intent, which
        // reloads it with a 5.00 deduction.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(settlement, back);
        waitFor(settlement.findViewById(R.id.settlement_deduction_price_text), "-¥5.00");
        assertEquals("-¥5.00", text(settlement, R.id.settlement_coupon_prompt_text));
        // The pay total must change from the value read before the coupon.
        assertFalse(before.equals(text(settlement, R.id.settlement_pay_price_bottom_text)));
    }

    /** The balance asks for the pay password; a wrong one (507), then the image code (110), then the order. */
    @Test
    public void wrongPayPasswordThenImageCode() {
        SettlementActivity settlement = buyNow("1003", 1);
        Dialog sheet = CheckoutFlow.submit(settlement);
        // With the balance switched on, confirming payment asks for the pay password.
        sheet.findViewById(R.id.prepaid_money_switch_btn).performClick();
        waitFor(sheet.getWindow().getDecorView(), "开");
        waitFor(sheet.getWindow().getDecorView(), "确认支付").performClick();
        waitFor(sheet.getWindow().getDecorView(), "忘记密码？");
        CheckoutFlow.typePassword(sheet, "111111");
        // A wrong password shows a dialog with the tries left; cancelling it closes the dialog so
        // the right one can be typed.
        CheckoutFlow.waitForDialog("支付密码错误，还可以输入2次").findViewById(R.id.dialog_confirm_cancel).performClick();
        CheckoutFlow.typePassword(sheet, "123456");
        // The right password now also needs an image code, asked for by a toast and a dialog.
        TestShop.waitUntil(() -> "请输入图形验证码".equals(ShadowToast.getTextOfLatestToast()));
        advance(0);
        Dialog captcha = ShadowDialog.getLatestDialog();
        // The code's id is read from the dialog fragment's static field named mobile, and the
        // shop's store returns the code issued for that id.
        String vcodeId = ReflectionHelpers.getStaticField(VerificationCodeDialogFragment2.class, "mobile");
        ((EditText) captcha.findViewById(R.id.fragment_ver_code_et)).setText(shop.store().imageCode(vcodeId));
        captcha.findViewById(R.id.fragment_ver_code_ok_btn).performClick();
        assertEquals(UIOrderSuccee.class.getName(), nextStarted(settlement).getComponent().getClassName());
    }

    /** The invoice kind sheet; rules: a company invoice needs its title and a 15 or 18 character taxpayer number before submit. */
    @Test
    public void invoiceChecksBlockSubmit() {
        SettlementActivity settlement = buyNow("1003", 1);
        // The switch turns the invoice on, and tapping the title opens the kind sheet.
        settlement.findViewById(R.id.settlement_switch_btn).performClick();
        settlement.findViewById(R.id.settlement_invoice_title_text).performClick();
        View kinds = CheckoutFlow.sheet(settlement).getWindow().getDecorView();
        waitFor(kinds, "发票抬头");
        kinds.findViewById(R.id.bottom_invoice_paper_layout).performClick();
        waitFor(settlement.findViewById(R.id.settlement_invoice_title_text), "个人");
        // the kind sheet's values are hidden in the first commit (it sends ""): 单位 ("1") is set as it would
        Session.getInstance().getOrderInfo().getInvoice().setInvoiceKind("1");
        View submit = settlement.findViewById(R.id.btnOK_settlement);
        // Each submit stops at the first check that fails: the title first, then the taxpayer
        // number, then its length.
        submit.performClick();
        assertEquals("请输入单位抬头", ShadowToast.getTextOfLatestToast());
        ((EditText) settlement.findViewById(R.id.settlement_invoice_rise_edit)).setText("示例公司");
        submit.performClick();
        assertEquals("请输入纳税人识别号", ShadowToast.getTextOfLatestToast());
        ((EditText) settlement.findViewById(R.id.settlement_invoice_id_edit)).setText("1234567890");
        // A 10-character number fails the length check.
        submit.performClick();
        assertEquals("您输入的税号位数不符", ShadowToast.getTextOfLatestToast());
        ((EditText) settlement.findViewById(R.id.settlement_invoice_id_edit)).setText("123456789012345");
        // A 15-character number passes, so submit opens the payment sheet.
        CheckoutFlow.submit(settlement);
    }

    /** Rules: codes that block submit: 203 (a line that can't be had) says why and opens no sheet; 2001 signs out and offers the login. */
    @Test
    public void codesThatBlockSubmit() {
        SettlementActivity settlement = buyNow("1003", 25);
        settlement.findViewById(R.id.btnOK_settlement).performClick();
        // 25 is more than the per-person limit of 20, so submit shows the reason.
        assertEquals("库尔勒香梨每人限购20件", ShadowToast.getTextOfLatestToast());
        advance(500);
        // Even after 500 ms no sheet fragment has been added.
        assertNull(settlement.getSupportFragmentManager().findFragmentByTag("guide"));

        // An expired token makes the reload fail with the re-login dialog; its OK opens login,
        // finishes the settlement and clears the session's order info.
        Session.getInstance().setToken("expired");
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(settlement, new Intent(settlement, SettlementActivity.class));
        CheckoutFlow.waitForDialog("登录已失效，请重新登录").findViewById(R.id.dialog_confirm_ok).performClick();
        assertEquals(UILogin.class.getName(), nextStarted(settlement).getComponent().getClassName());
        assertTrue(settlement.isFinishing());
        assertNull(Session.getInstance().getOrderInfo());
    }
}
