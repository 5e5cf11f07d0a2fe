/*
 * Drives MainActivity through the update flow against the test shop, with external storage
 * reported mounted. The update dialog is found among the shown dialogs by its confirm button.
 * Confirming writes the package into the activity's files dir and starts an ACTION_VIEW install
 * intent for that file. After the dialog is cancelled, a banner link of type 6 must show a new
 * dialog. It must still do so once the session's version is set to 10.0.0.
 */
package com.norterix.update;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.norterix.entity.Session;
import com.norterix.entity.model.EHomeBannerItem;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.activity.MainActivity;
import com.norterix.utils.SuperLinkNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update: the shop's newer version is offered at start and by link type 6, and its
 * package is downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Before
    public void setUp() {
        TestShop.start();
    }

    @After
    public void tearDown() {
        TestShop.stop();
    }

    private static Dialog updateDialog() {
        // getShownDialogs also lists dialogs that were later dismissed, so isShowing skips them,
        // and the confirm button tells the update dialog apart from any other dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.update_txt_comfirm) != null)
                return d;
        }
        return null;
    }

    private static void awaitUpdateDialog() {
        TestShop.waitUntil(() -> updateDialog() != null);
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitUpdateDialog();
        Dialog dialog = updateDialog();
        // The version offered comes from the shop into Session and is shown in the title.
        assertEquals("9.0.0", Session.getInstance().getVersionInfo().getVersion());
        assertEquals("发现新版本 9.0.0", ((TextView) dialog.findViewById(R.id.update_txt_title)).getText().toString());
        assertEquals("1. 购物车支持换购商品\n2. 订单支持快速退款", ((TextView) dialog.findViewById(R.id.update_txt_content)).getText().toString());
        // The cancel button is visible, and the test closes the dialog with it later.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_txt_cancel).getVisibility());

        dialog.findViewById(R.id.update_txt_comfirm).performClick();
        final File apk = new File(main.getFilesDir(), "NorterixHonor.apk");
        // A length above zero only shows that writing has begun; settle runs before the file is
        // opened as a zip and the install intent is read.
        TestShop.waitUntil(() -> apk.length() > 0);
        TestShop.settle();
        // Opening the file as a ZipFile and finding version.txt checks that a whole archive
        // arrived.
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("version.txt"));
        }
        // getNextStartedActivity returns the oldest started intent not yet taken.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());

        // an "update" link (type 6) offers it again; closing leaves the app as it was
        dialog.findViewById(R.id.update_txt_cancel).performClick();
        EHomeBannerItem link = new EHomeBannerItem();
        link.setLinkType("6");
        SuperLinkNavigator.startActivityByBanner(main, link);
        // The cancelled dialog may still be listed, so the check needs a different instance.
        assertTrue(updateDialog() != null && updateDialog() != dialog);

        // a version with a two-digit part is newer too
        updateDialog().findViewById(R.id.update_txt_cancel).performClick();
        // As text, "10.0.0" sorts before "9.0.0", so a dialog here needs the version parts
        // compared by their numeric values.
        Session.getInstance().getVersionInfo().setVersion("10.0.0");
        SuperLinkNavigator.startActivityByBanner(main, link);
        assertNotNull(updateDialog());
    }
}
