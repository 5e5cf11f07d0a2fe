package com.norterix.honor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.norterix.entity.EAddressMod;
import com.norterix.entity.Session;
import com.norterix.honor.CheckoutFlow;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.UILocationSelector;
import com.norterix.honor.UIOrderSuccee;
import com.norterix.honor.UISettlementAddressNewEdit;
import com.norterix.honor.fragment.VerificationCodeDialogFragment2;
import com.norterix.honor.login.UILogin;
import com.norterix.net.ApiClient2;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import shopserver.ShopServer;

import static com.norterix.honor.CheckoutFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettlementActivityTest {
    private ShopServer shop;

    @Before
    public void setUp() {
        shop = TestShop.start();
        CheckoutFlow.login("test", "123456");
    }

    @After
    public void tearDown() {
        TestShop.stop();
    }

    /** J12: the cart's settle opens the settlement with the checked goods, the default address and the totals. */
    @Test
    public void cartSettleShowsSettlement() {
        SettlementActivity settlement = CheckoutFlow.settleCart("1001", 2);
        assertEquals("张三", text(settlement, R.id.settlement_consignee_name));
        assertEquals("¥25.60", text(settlement, R.id.settlement_total_price_text));
        assertEquals("¥8.00", text(settlement, R.id.settlement_carriage_price_text));
        assertEquals("¥33.60", text(settlement, R.id.settlement_pay_price_bottom_text));
    }

    /** J13: submit opens the payment sheet; paying online creates the order and opens the cashier with it. */
    @Test
    public void submitCreatesOrderAndOpensCashier() {
        SettlementActivity settlement = CheckoutFlow.buyNow("1003", 3);
        Dialog sheet = CheckoutFlow.submit(settlement);
        assertEquals(text(settlement, R.id.settlement_pay_price_bottom_text), text(sheet, R.id.payment_deal_text));
        sheet.findViewById(R.id.payment_btn).performClick();
        Intent cashier = CheckoutFlow.nextStarted(settlement);
        assertEquals(UIOrderSuccee.class.getName(), cashier.getComponent().getClassName());
        assertTrue(cashier.getBooleanExtra("IS_FROM_SETTLEMENT", false));
        assertNotNull(cashier.getStringExtra("OrderId"));
        assertTrue(settlement.isFinishing());
        assertNull(Session.getInstance().getOrderInfo());
    }

    /** J30: the settlement's goods row opens OrderCommodityListActivity listing the order's goods. */
    @Test
    public void goodsRowListsTheOrderGoods() {
        SettlementActivity settlement = CheckoutFlow.buyNow("1003", 3);
        settlement.findViewById(R.id.settlement_product_layout).performClick();
        Intent list = CheckoutFlow.nextStarted(settlement);
        final OrderCommodityListActivity goods = Robolectric.buildActivity(OrderCommodityListActivity.class, list).setup().get();
        TestShop.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CheckoutFlow.advance(100);
                return CheckoutFlow.shows(goods.getWindow().getDecorView(), "库尔勒香梨")
                        && CheckoutFlow.shows(goods.getWindow().getDecorView(), "× 3");
            }
        });
    }

    /** J12, no address: the settlement asks for one and blocks submit; the new address form (with the region picker) adds it. */
    @Test
    public void noAddressAddsOneFromSettlement() {
        CheckoutFlow.login("lily", "abc123");
        SettlementActivity settlement = CheckoutFlow.buyNow("1003", 1);
        View root = settlement.getWindow().getDecorView();
        assertTrue(CheckoutFlow.shows(root, "请添加收货地址"));
        settlement.findViewById(R.id.btnOK_settlement).performClick();
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());

        ((View) CheckoutFlow.find(root, "请添加收货地址").getParent()).performClick();
        Intent edit = CheckoutFlow.nextStarted(settlement);
        assertFalse(edit.getBooleanExtra("IsAddressManager", true));
        UISettlementAddressNewEdit form = Robolectric.buildActivity(UISettlementAddressNewEdit.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.edtConsignee_orderaddress_newedit)).setText("李四");
        ((EditText) form.findViewById(R.id.edtMobile_orderaddress_newedit)).setText("13900000000");
        ((EditText) form.findViewById(R.id.edtRoad_orderaddress_newedit)).setText("中关村大街1号");
        form.findViewById(R.id.v_layout_ring).performClick();
        Intent pick = CheckoutFlow.nextStarted(form);
        final UILocationSelector selector = Robolectric.buildActivity(UILocationSelector.class, pick).setup().get();
        for (final String area : new String[]{"北京", "北京市", "海淀区"}) {
            TestShop.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    CheckoutFlow.advance(100);
                    ListView list = (ListView) selector.findViewById(R.id.location_selector_list);
                    for (int i = 0; i < list.getCount(); i++) {
                        if (area.equals(list.getItemAtPosition(i))) {
                            return list.performItemClick(null, i, i);
                        }
                    }
                    return false;
                }
            });
        }
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("北京 北京市 海淀区", CheckoutFlow.text(form, R.id.setmnt_txt_ring));
        form.findViewById(R.id.txtview_set).performClick();
        TestShop.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
                return saved != null && "保存成功".equals(shadowOf(saved).getMessage().toString());
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CheckoutFlow.advance(0);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        shadowOf(settlement).receiveResult(edit, Activity.RESULT_OK, null);
        CheckoutFlow.waitForText(root, R.id.settlement_consignee_name, "李四");
        assertEquals("13900000000", text(settlement, R.id.settlement_telphone));
    }

    /** J13: paying with the balance asks for the pay password; a wrong one is refused (507), the next try asks for the image code (110), then the order is made. */
    @Test
    public void wrongPayPasswordThenImageCode() {
        SettlementActivity settlement = CheckoutFlow.buyNow("1003", 1);
        Dialog sheet = CheckoutFlow.submit(settlement);
        ToggleButton balance = (ToggleButton) sheet.findViewById(R.id.prepaid_money_switch_btn);
        balance.performClick();
        CheckoutFlow.waitEnabled(sheet.findViewById(R.id.payment_btn));
        assertTrue(((ToggleButton) sheet.findViewById(R.id.prepaid_money_switch_btn)).isChecked());
        sheet.findViewById(R.id.payment_btn).performClick();
        TestShop.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CheckoutFlow.advance(100);
                return sheet.findViewById(R.id.setting_pwd_keyboard) != null;
            }
        });

        CheckoutFlow.typePassword(sheet, "111111");
        Dialog wrong = CheckoutFlow.waitForDialog("支付密码错误，还可以输入2次");
        wrong.findViewById(R.id.dialog_confirm_cancel).performClick();
        CheckoutFlow.typePassword(sheet, "123456");
        TestShop.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "请输入图形验证码".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        CheckoutFlow.advance(0);
        Dialog captcha = ShadowDialog.getLatestDialog();
        String vcodeId = ReflectionHelpers.getStaticField(VerificationCodeDialogFragment2.class, "mobile");
        ((EditText) captcha.findViewById(R.id.fragment_ver_code_et)).setText(shop.store().imageCode(vcodeId));
        captcha.findViewById(R.id.fragment_ver_code_ok_btn).performClick();
        assertEquals(UIOrderSuccee.class.getName(), CheckoutFlow.nextStarted(settlement).getComponent().getClassName());
    }

    /** J12, a coupon chosen: the coupon row opens the coupon list; the chosen coupon comes back to the settlement, which reloads with it. */
    @Test
    public void chosenCouponReloadsSettlement() {
        SettlementActivity settlement = CheckoutFlow.settleCart("1003", 3);
        String before = text(settlement, R.id.settlement_pay_price_bottom_text);
        settlement.findViewById(R.id.settlement_coupon_layout).performClick();
        final CouponList4AllActivity coupons = Robolectric.buildActivity(CouponList4AllActivity.class, CheckoutFlow.nextStarted(settlement)).setup().get();
        TestShop.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CheckoutFlow.advance(100);
                View row = coupons.findViewById(R.id.base_container);
                return row != null && row.isShown() && row.performClick();
            }
        });
        Intent back = CheckoutFlow.nextStarted(coupons);
        assertEquals(SettlementActivity.class.getName(), back.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(settlement, back);
        CheckoutFlow.waitForText(settlement.getWindow().getDecorView(), R.id.settlement_coupon_prompt_text, "-¥5.00");
        assertEquals("-¥5.00", text(settlement, R.id.settlement_deduction_price_text));
        assertFalse(before.equals(text(settlement, R.id.settlement_pay_price_bottom_text)));
    }

    /** Rules: a company invoice needs its title and a 15 or 18 character taxpayer number before submit. */
    @Test
    public void invoiceChecksBlockSubmit() {
        SettlementActivity settlement = CheckoutFlow.buyNow("1003", 1);
        settlement.findViewById(R.id.settlement_switch_btn).performClick();
        assertEquals(View.VISIBLE, settlement.findViewById(R.id.settlement_invoice_information_layout).getVisibility());
        // the invoice kind sheet's values are hidden in the first commit: 单位 ("1") is set as it would
        Session.getInstance().getOrderInfo().getInvoice().setInvoiceKind("1");
        View submit = settlement.findViewById(R.id.btnOK_settlement);
        submit.performClick();
        assertEquals("请输入单位抬头", ShadowToast.getTextOfLatestToast());
        ((EditText) settlement.findViewById(R.id.settlement_invoice_rise_edit)).setText("示例公司");
        submit.performClick();
        assertEquals("请输入纳税人识别号", ShadowToast.getTextOfLatestToast());
        ((EditText) settlement.findViewById(R.id.settlement_invoice_id_edit)).setText("1234567890");
        submit.performClick();
        assertEquals("您输入的税号位数不符", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());
        ((EditText) settlement.findViewById(R.id.settlement_invoice_id_edit)).setText("123456789012345");
        CheckoutFlow.submit(settlement);
    }

    /** Rules: codes that block submit: 203 (a line that can't be had) shows why and keeps the sheet closed; 2001 signs out and offers the login. */
    @Test
    public void codesThatBlockSubmit() {
        SettlementActivity settlement = CheckoutFlow.buyNow("1003", 25);
        settlement.findViewById(R.id.btnOK_settlement).performClick();
        assertEquals("库尔勒香梨每人限购20件", ShadowToast.getTextOfLatestToast());
        CheckoutFlow.advance(500);
        assertNull(settlement.getSupportFragmentManager().findFragmentByTag("guide"));

        Session.getInstance().setToken("expired");
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(settlement, new Intent(settlement, SettlementActivity.class));
        Dialog relogin = CheckoutFlow.waitForDialog("登录已失效，请重新登录");
        relogin.findViewById(R.id.dialog_confirm_ok).performClick();
        assertEquals(UILogin.class.getName(), CheckoutFlow.nextStarted(settlement).getComponent().getClassName());
        assertTrue(settlement.isFinishing());
        assertNull(Session.getInstance().getOrderInfo());
    }

    /** J12, the address sheet: another of the user's addresses is checked for delivery, chosen, and the settlement reloads with it. */
    @Test
    public void addressSheetChangesTheAddress() {
        EAddressMod other = new EAddressMod();
        other.setAction("1");
        other.setConsignee("李四");
        other.setConsigneeMobile("13900000000");
        other.setProvinceId("110000");
        other.setCityId("110100");
        other.setRegionId("110108");
        other.setConsigneeAddress("中关村大街1号");
        other.setConsigneeType("1");
        ApiClient2.send(other);
        final SettlementActivity settlement = CheckoutFlow.buyNow("1003", 1);
        assertEquals("张三", text(settlement, R.id.settlement_consignee_name));
        settlement.findViewById(R.id.layAddress_settlement).performClick();
        TestShop.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CheckoutFlow.advance(100);
                DialogFragment sheet = (DialogFragment) settlement.getSupportFragmentManager().findFragmentByTag("guide");
                View name = sheet == null || sheet.getDialog() == null ? null : CheckoutFlow.find(sheet.getDialog().getWindow().getDecorView(), "李四");
                return name != null && ((View) name.getParent().getParent().getParent()).performClick();
            }
        });
        CheckoutFlow.waitForText(settlement.getWindow().getDecorView(), R.id.settlement_consignee_name, "李四");
        assertEquals("公司", text(settlement, R.id.settlement_address_type));
    }

    /** J12, the delivery date picker: the chosen day goes to the order and the settlement reloads with it. */
    @Test
    public void deliveryDatePickerSetsTheDay() {
        SettlementActivity settlement = CheckoutFlow.buyNow("1003", 1);
        String third = Session.getInstance().getOrderInfo().getDeliveryDateList().get(2).getText();
        assertFalse(third.equals(text(settlement, R.id.settlement_date_text)));
        settlement.findViewById(R.id.settlement_date_layout).performClick();
        CheckoutFlow.advance(0);
        View picker = ((DialogFragment) settlement.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("year")).getDialog().getWindow().getDecorView();
        ((ListView) CheckoutFlow.find(picker, third).getParent()).performItemClick(null, 2, 2);
        CheckoutFlow.find(picker, "确定").performClick();
        CheckoutFlow.waitForText(settlement.getWindow().getDecorView(), R.id.settlement_date_text, third);
    }

    /** J12, an address without a type (504): the settlement asks home or company, saves the choice and reloads. */
    @Test
    public void untypedAddressAsksForItsType() {
        EAddressMod untyped = new EAddressMod();
        untyped.setAction("1");
        untyped.setConsignee("王五");
        untyped.setConsigneeMobile("13700000000");
        untyped.setProvinceId("110000");
        untyped.setCityId("110100");
        untyped.setRegionId("110101");
        untyped.setConsigneeAddress("东长安街1号");
        untyped.setDefault(true);
        ApiClient2.send(untyped);
        SettlementActivity settlement = CheckoutFlow.buyNow("1003", 1);
        assertEquals("请选择收货地址类型", ShadowToast.getTextOfLatestToast());
        Dialog type = CheckoutFlow.waitForDialog("家庭");
        type.findViewById(R.id.dialog_confirm_cancel).performClick();
        CheckoutFlow.waitForText(settlement.getWindow().getDecorView(), R.id.settlement_address_type, "家庭");
        assertEquals("王五", text(settlement, R.id.settlement_consignee_name));
    }
}
