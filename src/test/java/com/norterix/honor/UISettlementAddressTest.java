/*
 * Walks the address book, opened from the account tab, against a fresh shop. The list must show
 * the one seeded address; a new address is then added with a region picked level by level, edited
 * and deleted. The static helpers are shared steps. row() and waitForRows() find rows by the start
 * of each item's text, pickRegion() fills the region through the location selector, and
 * finishEditor() confirms the editor closed with RESULT_OK. After each editor closes, the manager
 * is paused and resumed before the list is checked again.
 */
package com.norterix.honor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.norterix.honor.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UISettlementAddressTest {

    @After
    public void stopShop() {
        TestShop.stop();
    }

    /** The row starting with that text, or -1. */
    static int row(ListView list, String start) {
        // Matches on String.valueOf of each adapter item, so it depends on the items' text form;
        // the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).startsWith(start)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the list shows that many rows, one of them starting with start; returns its index. */
    static int waitForRows(final ListView list, final int rows, final String start) {
        // Both the count and the row are awaited, so a list that still shows its old rows at the
        // right count cannot pass early.
        TestShop.waitUntil(() -> list.getAdapter().getCount() == rows && row(list, start) >= 0);
        return row(list, start);
    }

    /** Saves (or deletes, after its confirm) in the editor and checks it closed with RESULT_OK. */
    public static void finishEditor(UISettlementAddressNewEdit edit) {
        // acceptAlert() answers the editor's alert; only after that is the editor expected to be
        // finishing.
        acceptAlert();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /** Picks the first province, city and district in the region list, as the user does. */
    public static void pickRegion(UISettlementAddressNewEdit edit) {
        Intent pick = tap(edit, R.id.v_layout_ring);
        UILocationSelector selector = open(UILocationSelector.class, pick);
        final ListView areas = (ListView) selector.findViewById(R.id.location_selector_list);
        String shown = "";
        for (int level = 0; level < 3; level++) {
            final String before = shown;
            // Each level waits for a non-empty list whose first row differs from the row just
            // clicked, so the next click lands on the new level's rows. At the first level the
            // comparison is against the empty string.
            TestShop.waitUntil(() -> areas.getAdapter().getCount() > 0 && !before.equals(String.valueOf(areas.getAdapter().getItem(0))));
            shown = String.valueOf(areas.getAdapter().getItem(0));
            areas.performItemClick(null, 0, 0);
        }
        // The selector and the editor are built separately, so the selector's result is handed to
        // the editor by hand, together with the Intent that asked for it.
        shadowOf(edit).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    @Test
    public void addEditAndDeleteAnAddress() {
        TestShop.start();
        logIn("test", "123456");
        Activity main = accountTab().get();
        ActivityController<UISettlementAddress> manager = Robolectric.buildActivity(UISettlementAddress.class,
                tap(main, tile(main, "收货地址"))).setup();
        ListView list = (ListView) manager.get().findViewById(R.id.address_manager_list);
        // The shop seeds exactly one address for the test user.
        waitForRows(list, 1, "张三  13800000000");

        UISettlementAddressNewEdit add = open(UISettlementAddressNewEdit.class, tap(manager.get(), R.id.address_manager_add));
        type(add, R.id.edtConsignee_orderaddress_newedit, "李四");
        type(add, R.id.edtMobile_orderaddress_newedit, "13912345678");
        type(add, R.id.edtRoad_orderaddress_newedit, "幸福路88号3单元");
        pickRegion(add);
        add.findViewById(R.id.btn_setment_home).performClick();
        // 保存 stands at the right edge of the title bar, whose right icon is hidden
        View save = add.findViewById(R.id.txtview_set);
        // The save button's right edge equals its parent's width, meaning it reaches the very end
        // of the title bar.
        assertEquals(((View) save.getParent()).getWidth(), save.getRight());
        save.performClick();
        finishEditor(add);
        // The test relies on the manager reloading its list on resume; waitForRows then expects 2
        // rows.
        manager.pause().resume();
        int added = waitForRows(list, 2, "李四");
        // The region chosen by pickRegion is written ahead of the road text in the row.
        assertTrue(String.valueOf(list.getAdapter().getItem(added)).contains("北京北京市朝阳区幸福路88号3单元"));

        // Clicking a row starts the editor filled with that address, as the mobile check below
        // shows.
        list.performItemClick(null, added, 0);
        UISettlementAddressNewEdit edit = open(UISettlementAddressNewEdit.class, shadowOf(manager.get()).getNextStartedActivity());
        assertEquals("13912345678", text(edit, R.id.edtMobile_orderaddress_newedit));
        type(edit, R.id.edtConsignee_orderaddress_newedit, "李四四");
        edit.findViewById(R.id.txtview_set).performClick();
        finishEditor(edit);
        manager.pause().resume();
        list.performItemClick(null, waitForRows(list, 2, "李四四"), 0);
        UISettlementAddressNewEdit delete = open(UISettlementAddressNewEdit.class, shadowOf(manager.get()).getNextStartedActivity());
        // Delete first asks for a confirm; finishEditor then answers the editor's alert.
        delete.findViewById(R.id.delete_address).performClick();
        confirm();
        finishEditor(delete);
        manager.pause().resume();
        // Only the seeded row is left, back to a count of 1.
        waitForRows(list, 1, "张三");
    }
}
