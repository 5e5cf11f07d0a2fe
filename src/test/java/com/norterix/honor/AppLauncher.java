/*
 * Runs the app as one Robolectric test. It starts TestShop and sets the location the map client
 * reports. It then starts the activity named by -Dactivity, or the first launcher activity the
 * package manager finds, and gives it 3 s for the shop's replies. It lays the window out at
 * 480×800, prints every visible non-empty text, and in NATIVE graphics mode also writes a PNG,
 * before stopping the shop.
 */
package com.norterix.honor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Starts the app under Robolectric, its host here: the shop stand-in on a free port, then the
 * manifest's launcher activity (or -Dactivity=<class>). Prints the texts the screen shows and,
 * where Robolectric's NATIVE graphics loads (RunApp decides), writes a PNG of it.
 * Run: mvn -q test-compile exec:java [-Dexec.args=<activity class>]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * The test asserts nothing; its output is the printed texts and, where drawing works, the
     * screenshot.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        TestShop.start();
        // where the device is: the home page offers it as the delivery city
        AMapLocationClient.setLocation("北京市", "北京市", "朝阳区");
        // An empty or absent property means the launcher activity is used; if no activity matches
        // the query, get(0) throws.
        String name = System.getProperty("activity");
        if (name == null || name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            name = found.get(0).activityInfo.name;
        }
        // The unchecked cast relies on the named class being an Activity; any other class fails
        // here.
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup().get();
        // Three seconds leaves time for the start-up requests to reach the shop and for their
        // replies to fill the screen.
        TestShop.settle(3000);
        View root = activity.getWindow().getDecorView();
        // Exact 480×800 specs give the decor the same size as the bitmap, so the texts printed and
        // the picture describe one layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Started " + name);
        printTexts(root);
        // Only NATIVE graphics draws real pixels into a Bitmap, so in any other mode the PNG is
        // skipped.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            // The screenshot property chooses the file; without it the PNG goes under
            // target/screenshots.
            File png = new File(System.getProperty("screenshot", "target/screenshots/app.png"));
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Creates any missing folders, so the first run can write the file.
            png.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }
        TestShop.stop();
    }

    /**
     * Walks the tree depth first. A view that is INVISIBLE or GONE is skipped together with all
     * its children, so hidden screens print nothing; each non-empty TextView, buttons included,
     * prints on its own line with a two-space indent.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
