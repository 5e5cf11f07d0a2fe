/*
 * Helpers that take a test to SettlementActivity either through the cart tab or through buy now,
 * then drive the payment sheet. The sheet is a DialogFragment tagged "guide". The usual order is
 * settleCart or buyNow, then submit, then optionally choosePayment, then tapping payment_btn;
 * placeOrder runs this whole sequence. Each wait polls TestShop.waitUntil, and most polls first
 * run the main looper forward so that delayed posts such as sheet animations take place. Views are
 * looked up by their visible text through find.
 */
package com.norterix.honor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterix.bottomsheet.adapter.PaymentWayAdapter2;
import com.norterix.entity.model.EGood;
import com.norterix.entity.model.EProduct;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.activity.SettlementActivity;
import com.norterix.net.ApiClient2;
import com.norterix.utils.BuyNowHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Steps the checkout tests share. */
public final class CheckoutFlow {
    private CheckoutFlow() {
    }

    /** The cart tab's settle: the settlement it opens, loaded. */
    public static SettlementActivity settleCart(String commodityId, int count) {
        // The goods are put into the cart through ApiClient2 itself, and only then is the cart
        // tab, index 3, opened, so it loads them from the shop.
        EProduct product = new EProduct();
        product.setCommodityId(commodityId);
        product.setCount(count);
        ApiClient2.addToCart(Collections.singletonList(product));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onIndexClick(3);
        // The settle button shows the count, so a count of 2 is looked up as 去结算(2).
        waitFor(main.getWindow().getDecorView(), "去结算(" + count + ")").performClick();
        return settlement(main);
    }

    /** Goods details' buy now: the settlement it opens, loaded. */
    public static SettlementActivity buyNow(String commodityId, int amount) {
        // A bare Activity is enough to host BuyNowHelper; the settlement intent it starts is read
        // from this activity.
        Activity details = Robolectric.buildActivity(Activity.class).setup().get();
        EGood good = new EGood();
        good.setCommodityId(commodityId);
        // The amount is passed as a string, for example 2 becomes "2".
        good.setCommodityAmount(amount + "");
        good.setAction(3);
        good.setSelected("1");
        good.setCanSelect("1");
        new BuyNowHelper(details).buyNow(good);
        return settlement(details);
    }

    private static SettlementActivity settlement(Activity from) {
        // Builds the settlement from the intent that the source screen started, then waits until
        // OK is enabled, which is the sign that its data has arrived.
        final SettlementActivity settlement = Robolectric.buildActivity(SettlementActivity.class, nextStarted(from)).setup().get();
        TestShop.waitUntil(() -> settlement.findViewById(R.id.btnOK_settlement).isEnabled());
        return settlement;
    }

    /** Submits; answers the payment sheet once it can pay. */
    public static Dialog submit(FragmentActivity settlement) {
        // Submitting opens the sheet; it is returned only once 确认支付 is shown and enabled.
        settlement.findViewById(R.id.btnOK_settlement).performClick();
        Dialog sheet = sheet(settlement);
        waitFor(sheet.getWindow().getDecorView(), "确认支付");
        return sheet;
    }

    public static Dialog sheet(final FragmentActivity activity) {
        // Each poll first runs 500 ms of delayed posts. The fragment can already be added before
        // its dialog exists, so both are checked.
        TestShop.waitUntil(() -> {
            advance(500);
            DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("guide");
            return sheet != null && sheet.getDialog() != null;
        });
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("guide")).getDialog();
    }

    /** Picks the online payment way of that name in the payment sheet. */
    public static void choosePayment(final Dialog sheet, final String paymentName) {
        ((View) find(sheet.getWindow().getDecorView(), "在线支付").getParent()).performClick();
        // Each poll scrolls the list to the row with the wanted name, because find only sees rows
        // that are bound to views. The list is null until 在线支付 has opened it.
        TestShop.waitUntil(() -> {
            advance(100);
            RecyclerView ways = (RecyclerView) sheet.findViewById(R.id.payWays_reclclerView);
            for (int i = 0; ways != null && i < ways.getAdapter().getItemCount(); i++) {
                if (paymentName.equals(((PaymentWayAdapter2) ways.getAdapter()).getData().get(i).getPaymentName())) {
                    ways.scrollToPosition(i);
                }
            }
            return ways != null && find(ways, paymentName) != null;
        });
        ((View) find(sheet.findViewById(R.id.payWays_reclclerView), paymentName).getParent().getParent()).performClick();
        // The chosen way then appears in payment_add_layout, and 确认支付 has to be enabled again
        // before anything else is done.
        waitFor(sheet.findViewById(R.id.payment_add_layout), paymentName);
        waitFor(sheet.getWindow().getDecorView(), "确认支付");
    }

    /** Buys now and pays with the named way (null: the default); answers the cashier's Intent. */
    public static Intent placeOrder(String commodityId, int amount, String paymentName) {
        // A null paymentName leaves the sheet's default way in place.
        SettlementActivity settlement = buyNow(commodityId, amount);
        Dialog sheet = submit(settlement);
        if (paymentName != null) {
            choosePayment(sheet, paymentName);
        }
        sheet.findViewById(R.id.payment_btn).performClick();
        // The returned intent is the one the settlement starts after payment_btn is tapped.
        return nextStarted(settlement);
    }

    /**
     * Each character taps the keyboard key with that same text, so "123" taps 1, 2 and 3 in that
     * order; a character without a key leaves find returning null, and the click then throws.
     */
    public static void typePassword(Dialog sheet, String digits) {
        for (char digit : digits.toCharArray()) {
            find(sheet.findViewById(R.id.setting_pwd_keyboard), String.valueOf(digit)).performClick();
        }
    }

    public static Dialog waitForDialog(final String text) {
        // Matches only the latest dialog, and only while it is showing a view with exactly this
        // text.
        TestShop.waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    public static Intent nextStarted(final Activity from) {
        // The one-element array lets the lambda hand back the intent. getNextStartedActivity
        // removes the intent from the queue it reads, so it has to be kept from the same poll that
        // saw it.
        final Intent[] next = new Intent[1];
        TestShop.waitUntil(() -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** Waits for an enabled TextView under root with exactly this text. */
    public static View waitFor(final View root, final String text) {
        // Each poll runs 100 ms of delayed posts first; a view that is found but disabled keeps
        // the wait going.
        TestShop.waitUntil(() -> {
            advance(100);
            View view = find(root, text);
            return view != null && view.isEnabled();
        });
        return find(root, text);
    }

    /**
     * Depth first, in child order, so the first match found wins. The whole text has to match
     * exactly, and views under an invisible parent are never searched.
     */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper's delayed posts (sheet animations). */
    public static void advance(long millis) {
        // Runs the main looper's tasks that fall due within millis.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
