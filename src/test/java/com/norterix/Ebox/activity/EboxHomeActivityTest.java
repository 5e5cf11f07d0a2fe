/*
 * Robolectric tests for EboxHomeActivity, run against TestShop, which is started and logged in as
 * "test" before each test and stopped afterwards. open() builds the screen and waits until the
 * shop's device list has filled the pager; pager() and button() then read whichever activity
 * open() set last. Each test drives the screen with clicks and touches, then polls with
 * TestShop.waitUntil until the views or toasts show the shop's reply. Later open() calls check
 * what the shop kept across visits.
 */
package com.norterix.Ebox.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.FileObserver;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norterix.Ebox.PreferenceStore;
import com.norterix.Ebox.adapter.ViewPagerAdapter;
import com.norterix.Ebox.dialog.CategoryDialog;
import com.norterix.Ebox.dialog.CommodityDetailDialog;
import com.norterix.Ebox.fragment.EboxHomeFragment;
import com.norterix.entity.Session;
import com.norterix.honor.R;
import com.norterix.honor.TestShop;
import com.norterix.honor.UIRecharge;
import com.norterix.honor.UIWebPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static com.norterix.honor.AccountSteps.waitForToast;
import static com.norterix.honor.cartfour.CartScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's boxes from the shop stand-in, a button's goods and count, and its voice note. */
@RunWith(RobolectricTestRunner.class)
public class EboxHomeActivityTest {
    /**
     * Kept so that a test can pause and resume the same activity, as the recharge test does to
     * make it ask for the balance again.
     */
    private ActivityController<EboxHomeActivity> controller;
    /**
     * Replaced on each open(), so pager() and button() always look at the newest screen.
     */
    private EboxHomeActivity home;

    /**
     * Every test starts from a freshly started shop and a logged-in session, so one test's changes
     * cannot leak into another.
     */
    @Before
    public void logIn() {
        TestShop.start();
        TestShop.login("test", "123456");
    }

    /**
     * Also runs after countChangeRolledBackWhenTheShopFails, which stops the shop and starts it
     * again partway through.
     */
    @After
    public void stop() {
        TestShop.stop();
    }

    /** As the account centre's link type 7 opens it, once the device list has arrived. */
    private EboxHomeActivity open() {
        // setup() takes the activity through create, start and resume; the device list is
        // requested from the shop without blocking, so the pager is still empty when this returns.
        controller = Robolectric.buildActivity(EboxHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EboxHomeActivity.class)).setup();
        home = controller.get();
        // A set adapter means the device list reply has been handled; settle then lets the
        // remaining queued work finish before the test reads any views.
        TestShop.waitUntil(() -> pager().getAdapter() != null);
        TestShop.settle();
        return home;
    }

    /**
     * Reads home, so it follows the activity most recently opened.
     */
    private ViewPager pager() {
        return (ViewPager) home.findViewById(R.id.home_viewPager);
    }

    /** The first box's button, 0-based, selected by its icon. */
    private View button(int index) {
        // Item 0 is the first box's page; clicking the icon at index shows that button's child
        // fragment.
        Fragment box = ((ViewPagerAdapter) pager().getAdapter()).getItem(0);
        ((ViewGroup) box.getView().findViewById(R.id.ebox_button_icons)).getChildAt(index).performClick();
        // The view returned is the child fragment at the same index, so the box's child fragments
        // must be held in the same order as its icons.
        TestShop.settle();
        return box.getChildFragmentManager().getFragments().get(index).getView();
    }

    /**
     * Polls until the TextView under root reads exactly text; a partial match keeps it waiting.
     */
    private static void waitForText(final View root, final int id, final String text) {
        TestShop.waitUntil(() -> text.equals(text(root, id)));
    }

    /** Opens the category dialog with the given button and picks the category's goods at row. */
    private static void chooseGoods(View opener, int row) {
        // The click reaches the shop before the dialog appears, so the wait also checks the type
        // and that it is showing, and an older dialog cannot be picked up.
        opener.performClick();
        TestShop.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CategoryDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView goods = (ListView) dialog.findViewById(R.id.ebox_goods_list);
        // Passes row as both the position and the id, with no item view, just as a tap on that row
        // would.
        goods.performItemClick(null, row, row);
    }

    /**
     * Time, coordinates and meta state are all 0, since only the action matters to the recorder's
     * touch handling; the event goes directly to the view.
     */
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void boxesShowAsPagesWithTheirButtonsGoodsAndTheBalance() {
        open();
        // ¥50.00 is the balance of the test account, shown once the shop has answered.
        assertEquals("¥50.00", text(home.getWindow().getDecorView(), R.id.home_account_money_text));
        // two boxes and the closing page, one dot each
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.linear_guide_dots)).getChildCount());
        ViewPagerAdapter pages = (ViewPagerAdapter) pager().getAdapter();
        assertEquals("厨房E盒子", text(pages.getItem(0).getView(), R.id.ebox_box_name));
        // The second page names the second device, QK1002, while the first page shows the first
        // box by name.
        assertTrue(text(pages.getItem(1).getView(), R.id.ebox_page_text).contains("QK1002"));
        // The first button already holds goods in the shop: 全脂纯牛奶, count 2; tapping its picture
        // opens the detail dialog for the same goods.
        View first = button(0);
        assertEquals("全脂纯牛奶", text(first, R.id.ebox_home_commodity_name));
        assertEquals("2", text(first, R.id.ebox_commodity_num_text));
        first.findViewById(R.id.ebox_home_commodity_img).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof CommodityDetailDialog);
        assertEquals("全脂纯牛奶", ((TextView) detail.findViewById(R.id.ebox_detail_name)).getText().toString());
        // The third button has no goods, so it shows its empty layout.
        assertEquals(View.VISIBLE, button(2).findViewById(R.id.ebox_show_nocommodity_layout).getVisibility());
    }

    @Test
    public void goodsChosenForAButtonCountedChangedAndDeleted() {
        open();
        final View third = button(2);
        // Row 0 of the category dialog fills the empty third button, which starts at count 1.
        chooseGoods(third.findViewById(R.id.add_nocommodity_btn), 0);
        TestShop.waitUntil(() -> third.findViewById(R.id.ebox_show_commodity_layout).getVisibility() == View.VISIBLE);
        String first = text(third, R.id.ebox_commodity_standard_text);
        assertEquals("1", text(third, R.id.ebox_commodity_num_text));
        // At count 1 reduce is disabled; from 2 upwards it is enabled again, as checked below
        // after 3 is reduced to 2.
        assertFalse(third.findViewById(R.id.ebox_reduce_commodity_btn).isEnabled());

        third.findViewById(R.id.ebox_add_commodity_btn).performClick();
        waitForText(third, R.id.ebox_commodity_num_text, "2");
        third.findViewById(R.id.ebox_add_commodity_btn).performClick();
        waitForText(third, R.id.ebox_commodity_num_text, "3");
        third.findViewById(R.id.ebox_reduce_commodity_btn).performClick();
        waitForText(third, R.id.ebox_commodity_num_text, "2");
        assertTrue(third.findViewById(R.id.ebox_reduce_commodity_btn).isEnabled());

        // Changing to row 1 replaces the goods and resets the count to 1, and the standard text
        // shows that other goods were chosen.
        chooseGoods(third.findViewById(R.id.ebox_change_commodity_btn), 1);
        waitForText(third, R.id.ebox_commodity_num_text, "1");
        String second = text(third, R.id.ebox_commodity_standard_text);
        assertFalse(first.equals(second));

        // the shop keeps it: a new visit shows the changed goods on the button
        EboxHomeActivity before = home;
        // This open() replaces home, so the earlier activity was saved first; third still belongs
        // to that earlier screen.
        open();
        assertEquals(second, text(button(2), R.id.ebox_commodity_standard_text));
        // Restored so that the steps that follow act on the screen third belongs to.
        home = before;

        third.findViewById(R.id.ebox_delete_commodity_btn).performClick();
        // Deleting asks for confirmation, and only the positive button sends the delete to the
        // shop.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestShop.waitUntil(() -> third.findViewById(R.id.ebox_show_nocommodity_layout).getVisibility() == View.VISIBLE);
        // A fresh visit confirms that the shop emptied the button and that the first screen was
        // not just hiding the goods.
        open();
        assertEquals(View.VISIBLE, button(2).findViewById(R.id.ebox_show_nocommodity_layout).getVisibility());
    }

    @Test
    public void voiceNoteRecordedAndUploaded() throws Exception {
        open();
        final View first = button(0);
        View prompt = first.findViewById(R.id.ebox_recorder_prompt_text);
        // Pressing starts recording: the full-screen overlay appears and the prompt changes to
        // 松开结束.
        touch(prompt, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ebox_home_recorder_bg).getVisibility());
        assertEquals("松开结束", text(prompt, R.id.ebox_recorder_prompt_text));
        // the finger is lifted 3 seconds (of the wall clock the recorder reads) after the press
        Fragment button = ((ViewPagerAdapter) pager().getAdapter()).getItem(0).getChildFragmentManager().getFragments().get(0);
        // Without moving the start time back, the release would come in the same instant and be
        // rejected as too short, as the next test shows.
        ReflectionHelpers.setField(button, "recordStartTime", System.currentTimeMillis() - 3000);
        touch(prompt, MotionEvent.ACTION_UP);
        // Runs the work posted on release, which sets up the file watcher.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the device's recorder wrote the note and closed the file: the watcher's event
        Files.write(new File(EboxHomeFragment.recordDir + "0.mp3").toPath(), new byte[]{1, 2, 3});
        ((FileObserver) ReflectionHelpers.getField(button, "fileWatcher")).onEvent(FileObserver.CLOSE_WRITE, "0.mp3");
        // The test writes the file and sends CLOSE_WRITE itself, since no device recorder runs
        // here; the fragment then uploads the note and confirms with this toast.
        waitForToast("录音成功");

        // Once uploaded, 0.mp3 is kept as QK1001_key_0.mp3, and the address the shop returned,
        // containing /voice/, is stored under that same name.
        String url = PreferenceStore.getString(home, "QK1001_key_0.mp3", "");
        assertTrue(url, url.contains("/voice/"));
        String kept = EboxHomeFragment.recordDir + "QK1001_key_0.mp3";
        assertTrue(new File(kept).exists());

        // played back: the overlay shows while it plays, for the note's 3 seconds
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // addMediaInfo gives the kept file a length of 3000 ms, so ShadowMediaPlayer can play it
        // when the button is tapped.
        first.findViewById(R.id.ebox_add_recorder_btn).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ebox_home_recorder_bg).getVisibility());
        // Idling 4 s goes past the 3 s end; completion hides the overlay again.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.GONE, home.findViewById(R.id.ebox_home_recorder_bg).getVisibility());

        // the shop set the note on the button: a new visit offers it to play and delete
        open();
        final View again = button(0);
        // Delete is enabled only because the shop reports a note for this button.
        assertTrue(again.findViewById(R.id.ebox_delete_recorder_btn).isEnabled());
        again.findViewById(R.id.ebox_delete_recorder_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmed delete, playing is disabled, the stored address is cleared to "" and
        // the kept file is removed.
        TestShop.waitUntil(() -> !again.findViewById(R.id.ebox_add_recorder_btn).isEnabled());
        assertEquals("", PreferenceStore.getString(home, "QK1001_key_0.mp3", ""));
        assertFalse(new File(kept).exists());
    }

    @Test
    public void recordingTooShortOrCancelledUploadsNothing() throws Exception {
        open();
        View first = button(0);
        View prompt = first.findViewById(R.id.ebox_recorder_prompt_text);
        touch(prompt, MotionEvent.ACTION_DOWN);
        touch(prompt, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("录音时间太短，长按开始录音", ShadowToast.getTextOfLatestToast());
        assertNull(ReflectionHelpers.getField(((ViewPagerAdapter) pager().getAdapter()).getItem(0)
                .getChildFragmentManager().getFragments().get(0), "fileWatcher"));

        File note = new File(EboxHomeFragment.recordDir + "0.mp3");
        // A second press: the note file exists while recording is under way.
        touch(prompt, MotionEvent.ACTION_DOWN);
        Files.write(note.toPath(), new byte[]{1});
        // Cancelling deletes the half-written file, hides the overlay and returns the prompt to
        // 按住录音.
        touch(prompt, MotionEvent.ACTION_CANCEL);
        assertFalse(note.exists());
        assertEquals(View.GONE, home.findViewById(R.id.ebox_home_recorder_bg).getVisibility());
        assertEquals("按住录音", text(first, R.id.ebox_recorder_prompt_text));
    }

    @Test
    public void countChangeRolledBackWhenTheShopFails() {
        open();
        View first = button(0);
        TestShop.stop();
        first.findViewById(R.id.ebox_add_commodity_btn).performClick();
        waitForToast("请求服务器异常");
        assertEquals("2", text(first, R.id.ebox_commodity_num_text));
        // waitForToast compares only the latest toast text, so without this reset the first error
        // toast would satisfy the second wait at once.
        ShadowToast.reset();
        first.findViewById(R.id.ebox_reduce_commodity_btn).performClick();
        waitForToast("请求服务器异常");
        assertEquals("2", text(first, R.id.ebox_commodity_num_text));
        // Reduce stays enabled because the count went back to 2, not down to 1.
        assertTrue(first.findViewById(R.id.ebox_reduce_commodity_btn).isEnabled());
        // a count the shop accepts again goes from the count it kept
        TestShop.start();
        TestShop.login("test", "123456");
        first.findViewById(R.id.ebox_reduce_commodity_btn).performClick();
        waitForText(first, R.id.ebox_commodity_num_text, "1");
        assertFalse(first.findViewById(R.id.ebox_reduce_commodity_btn).isEnabled());
    }

    @Test
    public void boxesRefusedShowTheShopsMessage() {
        // A token the shop does not know is set before the screen starts, so the device list
        // request is refused; the toast carries the shop's message, which asks for 登录.
        Session.getInstance().setToken("stale");
        Robolectric.buildActivity(EboxHomeActivity.class).setup();
        TestShop.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("登录"));
    }

    @Test
    public void rechargeCouponsAndOrderCentreOpenTheirScreens() {
        open();
        // The pay button opens a popup of top-up choices.
        home.findViewById(R.id.home_pay_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) popup.getContentView();
        // The popup's content is measured and laid out at 480 px wide so its rows are built before
        // they are read and clicked.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        content.layout(0, 0, 480, 800);
        ViewGroup rows = (ViewGroup) content.getChildAt(0);
        // Row 1 of the first child group is the recharge-card choice.
        assertEquals("充值卡充值", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        Intent card = shadowOf(home).getNextStartedActivity();
        assertEquals(UIRecharge.class.getName(), card.getComponent().getClassName());
        // Opening UIRecharge passes a CardDesc web address and closes the popup.
        assertTrue(card.getStringExtra("CardDesc").startsWith("http"));
        assertFalse(popup.isShowing());

        // back from recharging, the balance is asked for again
        ((TextView) home.findViewById(R.id.home_account_money_text)).setText("");
        // Emptying the balance text first makes sure the ¥50.00 seen after resume comes from a new
        // request.
        controller.pause().resume();
        waitForText(home.getWindow().getDecorView(), R.id.home_account_money_text, "¥50.00");

        // Coupons open BoxCouponListActivity; the order centre opens UIWebPage with a PageUrl
        // starting with http.
        home.findViewById(R.id.ebox_coupon_btn).performClick();
        assertEquals(BoxCouponListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ebox_orderform_btn).performClick();
        Intent orders = shadowOf(home).getNextStartedActivity();
        assertEquals(UIWebPage.class.getName(), orders.getComponent().getClassName());
        assertTrue(orders.getStringExtra("PageUrl").startsWith("http"));
    }
}
