/*
 * Covers the screen shown after payment. With the pay channel forced to succeed, UIOrderSuccee
 * starts PaySuccessActivity for the order. That screen offers a greeting card, or on a small order
 * a banner whose link opens a category. Each activity is built by the test itself, from the intent
 * the previous one started, as read through CheckoutFlow.nextStarted.
 */
package com.norterix.honor.activity;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.honor.AccountSteps;
import com.norterix.honor.CheckoutFlow;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.UIGreetingCard;
import com.norterix.honor.UIOrderSuccee;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaySuccessActivityTest {

    @Before
    public void setUp() {
        TestShop.start();
        TestShop.login("test", "123456");
        // PayTask.paid is a static flag that makes the channel report each payment as paid.
        // tearDown resets it, so it does not carry over to later tests.
        PayTask.paid = true;
    }

    @After
    public void tearDown() {
        PayTask.paid = false;
        TestShop.stop();
    }

    /** A paid channel (set by the test) reaches PaySuccessActivity; its greeting card opens UIGreetingCard, back goes home. */
    @Test
    public void paidOrderShowsCardAndGoesHome() {
        // Places an order for one of 1002 through the named channel. The returned intent opens
        // UIOrderSuccee.
        Intent cashier = CheckoutFlow.placeOrder("1002", 1, "支付宝");
        UIOrderSuccee paying = Robolectric.buildActivity(UIOrderSuccee.class, cashier).setup().get();
        Intent success = CheckoutFlow.nextStarted(paying);
        // With the channel paid, UIOrderSuccee goes on to the success screen and finishes. The
        // success intent carries the id under orderId, while the incoming one uses OrderId.
        assertEquals(cashier.getStringExtra("OrderId"), success.getStringExtra("orderId"));
        assertTrue(paying.isFinishing());
        final PaySuccessActivity paid = Robolectric.buildActivity(PaySuccessActivity.class, success).setup().get();
        // The card entry appears after the shop answers. performClick returns true only when a
        // click listener ran, so the wait retries until the entry is both shown and handles the
        // click.
        TestShop.waitUntil(() -> paid.findViewById(R.id.card_entry).isShown() && paid.findViewById(R.id.card_entry).performClick());
        Intent card = CheckoutFlow.nextStarted(paid);
        assertEquals(UIGreetingCard.class.getName(), card.getComponent().getClassName());
        final SimpleDraweeView image = (SimpleDraweeView) Robolectric.buildActivity(UIGreetingCard.class, card).setup().get()
                .findViewById(R.id.greeting_card_img);
        // The wait ends once the card's image view has a controller set.
        TestShop.waitUntil(() -> image.getController() != null);

        // A second success screen built from the same intent checks the way back, with the card
        // page out of the way.
        PaySuccessActivity again = Robolectric.buildActivity(PaySuccessActivity.class, success).setup().get();
        assertEquals("返回", AccountSteps.text(again, R.id.pay_result_btn_cancel));
        again.findViewById(R.id.pay_result_btn_cancel).performClick();
        assertEquals(MainActivity.class.getName(), CheckoutFlow.nextStarted(again).getComponent().getClassName());
        // The last broadcast asks for tab 0 through the change_activity action, with ActivityCode
        // as the extra.
        List<Intent> sent = shadowOf(again.getApplication()).getBroadcastIntents();
        Intent tab = sent.get(sent.size() - 1);
        assertEquals("change_activity", tab.getAction());
        assertEquals(0, tab.getIntExtra("ActivityCode", -1));
        // The first success screen is finishing by the end as well.
        assertTrue(paid.isFinishing());
    }

    /** An order too small for the card shows the shop's banner instead; a tap opens its link (a category). */
    @Test
    public void aSmallOrderShowsTheBannerThatOpensItsLink() throws Exception {
        // A balance-paid order of one 1003, too small for the card, placed straight into a success
        // intent.
        Intent success = new Intent(RuntimeEnvironment.getApplication(), PaySuccessActivity.class)
                .putExtra("orderId", OrdersShop.order(true, "1003", "1"));
        final PaySuccessActivity paid = Robolectric.buildActivity(PaySuccessActivity.class, success).setup().get();
        // Waiting on the entry's tag makes the click below happen only after the banner has
        // arrived.
        TestShop.waitUntil(() -> paid.findViewById(R.id.card_entry).getTag() != null);
        paid.findViewById(R.id.card_entry).performClick();
        Intent category = CheckoutFlow.nextStarted(paid);
        assertEquals(CategoryResultAndSearchResultActivity.class.getName(), category.getComponent().getClassName());
        // The banner's link opens the category result for c11, passed in the category id extra.
        assertEquals("c11", category.getStringExtra("category_result_category_id"));
    }
}
