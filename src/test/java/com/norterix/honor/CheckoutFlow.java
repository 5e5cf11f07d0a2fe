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
import com.norterix.entity.Session;
import com.norterix.entity.model.EGood;
import com.norterix.entity.model.EProduct;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.activity.SettlementActivity;
import com.norterix.net.ApiClient2;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.BuyNowHelper;
import com.norterix.utils.UserPrefs;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Steps the checkout tests share: sign in as the login screen does, wait for screens and texts. */
public final class CheckoutFlow {
    private CheckoutFlow() {
    }

    /** Signs in through the login call and keeps what UILogin keeps: token, user id, phone. */
    public static void login(String userName, String password) {
        ApiResponse response = ApiClient2.login(userName, password, "robolectric");
        Session.getInstance().setToken(response.getHead().getToken());
        Session.getInstance().setUserId(response.getBody().optString("UserId"));
        UserPrefs.savePhone(Session.getInstance(), response.getBody().optString("Mobile"));
    }

    /** The cart tab's settle with these goods in the cart: the settlement it opens, loaded. */
    public static SettlementActivity settleCart(String commodityId, int count) {
        EProduct product = new EProduct();
        product.setCommodityId(commodityId);
        product.setCount(count);
        ApiClient2.addToCart(Collections.singletonList(product));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onIndexClick(3);
        waitForText(main.getWindow().getDecorView(), R.id.btnGoSettle_cart, "去结算(" + count + ")");
        main.findViewById(R.id.btnGoSettle_cart).performClick();
        SettlementActivity settlement = Robolectric.buildActivity(SettlementActivity.class, nextStarted(main)).setup().get();
        waitEnabled(settlement.findViewById(R.id.btnOK_settlement));
        return settlement;
    }

    /** Goods details' buy now (one line of the amount): the settlement it opens, loaded. */
    public static SettlementActivity buyNow(String commodityId, int amount) {
        Activity details = Robolectric.buildActivity(Activity.class).setup().get();
        EGood good = new EGood();
        good.setCommodityId(commodityId);
        good.setCommodityAmount(amount + "");
        good.setAction(3);
        good.setSelected("1");
        good.setCanSelect("1");
        new BuyNowHelper(details).buyNow(good);
        SettlementActivity settlement = Robolectric.buildActivity(SettlementActivity.class, nextStarted(details)).setup().get();
        waitEnabled(settlement.findViewById(R.id.btnOK_settlement));
        return settlement;
    }

    /** Submits the settlement and waits for the payment sheet's pay button to be ready; answers the sheet. */
    public static Dialog submit(FragmentActivity settlement) {
        settlement.findViewById(R.id.btnOK_settlement).performClick();
        final FragmentActivity activity = settlement;
        TestShop.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                advance(500);
                DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("guide");
                return sheet != null && sheet.getDialog() != null && sheet.getDialog().findViewById(R.id.payment_btn) != null
                        && sheet.getDialog().findViewById(R.id.payment_btn).isEnabled();
            }
        });
        return ((DialogFragment) settlement.getSupportFragmentManager().findFragmentByTag("guide")).getDialog();
    }

    /** In the payment sheet: opens 在线支付 and picks the payment way of that name; waits for the sheet to show it. */
    public static void choosePayment(final Dialog sheet, final String paymentName) {
        ViewGroup groups = (ViewGroup) sheet.findViewById(R.id.payment_add_layout);
        for (int i = 0; i < groups.getChildCount(); i++) {
            TextView type = (TextView) groups.getChildAt(i).findViewById(R.id.payment_type_text);
            if (type != null && "在线支付".equals(type.getText().toString())) {
                groups.getChildAt(i).performClick();
            }
        }
        final View[] row = new View[1];
        TestShop.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                advance(100);
                RecyclerView ways = (RecyclerView) sheet.findViewById(R.id.payWays_reclclerView);
                for (int i = 0; ways != null && i < ways.getAdapter().getItemCount(); i++) {
                    if (paymentName.equals(((PaymentWayAdapter2) ways.getAdapter()).getData().get(i).getPaymentName())) {
                        ways.scrollToPosition(i);
                    }
                }
                for (int i = 0; ways != null && i < ways.getChildCount(); i++) {
                    if (paymentName.equals(((TextView) ways.getChildAt(i).findViewById(R.id.paymentName)).getText().toString())) {
                        row[0] = ways.getChildAt(i);
                    }
                }
                return row[0] != null;
            }
        });
        row[0].performClick();
        TestShop.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                advance(100);
                ViewGroup groups = (ViewGroup) sheet.findViewById(R.id.payment_add_layout);
                for (int i = 0; i < groups.getChildCount(); i++) {
                    TextView way = (TextView) groups.getChildAt(i).findViewById(R.id.payment_way_text);
                    if (way != null && paymentName.equals(way.getText().toString())) {
                        return sheet.findViewById(R.id.payment_btn).isEnabled();
                    }
                }
                return false;
            }
        });
    }

    /** Buys the goods now, pays with the named way (null: the sheet's default) and answers the Intent of the cashier. */
    public static Intent placeOrder(String commodityId, int amount, String paymentName) {
        SettlementActivity settlement = buyNow(commodityId, amount);
        Dialog sheet = submit(settlement);
        if (paymentName != null) {
            choosePayment(sheet, paymentName);
        }
        sheet.findViewById(R.id.payment_btn).performClick();
        return nextStarted(settlement);
    }

    /** Types the digits on the sheet's password keyboard. */
    public static void typePassword(Dialog sheet, String digits) {
        View keyboard = sheet.findViewById(R.id.setting_pwd_keyboard);
        for (char digit : digits.toCharArray()) {
            find(keyboard, String.valueOf(digit)).performClick();
        }
    }

    /** Waits for the latest dialog to show this message; answers it. */
    public static Dialog waitForDialog(final String message) {
        TestShop.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), message) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the activity that the given one starts next. */
    public static Intent nextStarted(final Activity from) {
        final Intent[] next = new Intent[1];
        TestShop.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits until the view's text contains the given text. */
    public static void waitForText(final View root, final int id, final String text) {
        TestShop.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView view = (TextView) root.findViewById(id);
                return view != null && view.getText().toString().contains(text);
            }
        });
    }

    /** Waits until the view is enabled. */
    public static void waitEnabled(final View view) {
        TestShop.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.isEnabled();
            }
        });
    }

    /** Whether a shown TextView under root has exactly this text. */
    public static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** The shown TextView under root with exactly this text, or null. */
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

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Lets delayed posts (sheet animations, timers) run: advances the main looper's clock. */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
