package com.norterix.honor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.login.UILogin;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: sign in through the login screen, open the account tab, tap, type and wait. */
public final class AccountSteps {

    private AccountSteps() {
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a view of a and returns the intent of the screen it opened. */
    public static Intent tap(Activity a, View view) {
        view.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    public static Intent tap(Activity a, int id) {
        return tap(a, a.findViewById(id));
    }

    /** Starts the screen an intent names, as the app would. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types the account into the login screen and taps 登录. */
    public static void submitLogin(UILogin login, String user, String password) {
        type(login, R.id.edtUer_login, user);
        type(login, R.id.edtPwd_login, password);
        ShadowToast.reset();
        login.findViewById(R.id.login_btnsure).performClick();
    }

    /** Logs in through the login screen, as the app does. */
    public static void logIn(String user, String password) {
        UILogin login = Robolectric.buildActivity(UILogin.class).setup().get();
        submitLogin(login, user, password);
        waitToFinish(login);
    }

    /** MainActivity showing the account tab (the bar's 我的), once the account centre has loaded. */
    public static ActivityController<MainActivity> accountTab() {
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.bottom_bar_linear5).performClick();
        TestShop.waitUntil(() -> {
            View grid = main.get().findViewById(R.id.activity_my_account_head_main_recyclerView);
            return grid != null && ((RecyclerView) grid).getChildCount() > 0;
        });
        return main;
    }

    /** The account tab's icon tile with that name. */
    public static View tile(Activity main, String name) {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.activity_my_account_head_main_recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.v4_item_account_text)).getText().toString())) {
                return item;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** The SMS code the stand-in sent (it has no gateway). */
    public static String sms(final ShopServer shop, final String phone, final String type) {
        TestShop.waitUntil(() -> shop.store().smsCode(phone, type) != null);
        return shop.store().smsCode(phone, type);
    }

    /** The page a screen opens (its PageUrl), as the shop serves it. */
    public static String page(Intent web) throws IOException {
        try (Scanner in = new Scanner(new URL(web.getStringExtra("PageUrl")).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    public static void waitForToast(final String text) {
        TestShop.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void waitToFinish(final Activity a) {
        TestShop.waitUntil(() -> a.isFinishing());
    }

    /** Waits for the message dialog (not a progress one), taps OK and returns its message. */
    public static String acceptAlert() {
        TestShop.waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestShop.settle();
        return message;
    }

    /** Waits for the app's confirm dialog (ConfirmDialogBuilder), taps its confirm button and returns its message. */
    public static String confirm() {
        TestShop.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_confirm_message) != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(R.id.dialog_confirm_message)).getText().toString();
        d.findViewById(R.id.dialog_confirm_ok).performClick();
        return message;
    }
}
