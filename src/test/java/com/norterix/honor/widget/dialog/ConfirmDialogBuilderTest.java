package com.norterix.honor.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.norterix.honor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogBuilderTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<String>();
    private final ConfirmDialogBuilder.ConfirmDialogListener listener = new ConfirmDialogBuilder.ConfirmDialogListener() {
        @Override
        public void onBindView(View view, Object data) {
            calls.add("bind " + data);
        }

        @Override
        public void onConfirm(Object data) {
            calls.add("confirm " + data);
        }

        @Override
        public void onCancel(Object data) {
            calls.add("cancel " + data);
        }

        @Override
        public void onClose(Object data) {
            calls.add("close " + data);
        }

        @Override
        public void onDismiss(Object data) {
            calls.add("dismiss " + data);
        }
    };

    @Before
    public void host() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Dialog show(int type) {
        Dialog dialog = new ConfirmDialogBuilder(activity).setType(type).setMessage("删除这个地址？")
                .setData("address").setListener(listener).create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachButtonReachesItsCallbackWithTheDataAndClosesTheDialog() {
        Dialog dialog = show(2);
        click(dialog, R.id.dialog_confirm_ok);
        assertFalse(dialog.isShowing());
        assertEquals("[bind address, confirm address, dismiss address]", calls.toString());

        calls.clear();
        dialog = show(2);
        click(dialog, R.id.dialog_confirm_cancel);
        assertEquals("[bind address, cancel address, dismiss address]", calls.toString());

        calls.clear();
        dialog = show(2);
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[bind address, close address, dismiss address]", calls.toString());
    }

    @Test
    public void singleButtonTypesHideCancel() {
        for (int type : new int[]{1, 3, 4}) {
            assertEquals(View.GONE, show(type).findViewById(R.id.dialog_confirm_cancel).getVisibility());
        }
        assertEquals(View.VISIBLE, show(0).findViewById(R.id.dialog_confirm_cancel).getVisibility());
    }
}
