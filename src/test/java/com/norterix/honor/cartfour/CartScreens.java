package com.norterix.honor.cartfour;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterix.honor.CheckoutFlow;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.activity.MainActivity;
import com.norterix.utils.CartManager;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Drives the cart's screens in tests: the cart tab, views by id and text. */
public final class CartScreens {
    private CartScreens() {
    }

    /** Puts goods in the cart as the goods page does (CartManager, synced in the background). */
    public static void add(String id, int count, float price) {
        assertEquals("", CartManager.getInstance().addCommodityToCart(id, count, price, 20, id, ""));
        TestShop.settle();
    }

    /** The app from its start, on the cart tab. */
    public static MainActivity cartTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestShop.settle();
        main.findViewById(R.id.bottom_bar_linear4).performClick();
        TestShop.settle();
        return main;
    }

    /** Leaves the cart tab and comes back to it, as the user does: the cart reloads. */
    public static void reopenCartTab(MainActivity main) {
        main.findViewById(R.id.bottom_bar_linear1).performClick();
        main.findViewById(R.id.bottom_bar_linear4).performClick();
        TestShop.settle();
    }

    /** Lays the screen out tall enough for every row. */
    public static View root(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 8000);
        return root;
    }

    public static List<View> views(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        collect(root(activity), id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    public static void click(Activity activity, int id, int index) {
        views(activity, id).get(index).performClick();
        TestShop.settle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) views(activity, id).get(0)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown, one per line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(root(activity), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Starts the screen the activity asks for (once it has), as the system would, and lets it load. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = CheckoutFlow.nextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        TestShop.settle();
        return screen;
    }
}
