package com.norterix.EWidget;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EWidgetTest {
    private Activity activity;

    @Before
    public void host() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void countdownTicksEachSecondAndReportsZeroOnce() {
        CountdownView countdown = new CountdownView(activity);
        activity.setContentView(countdown);
        final int[] zero = {0};
        countdown.setSeconds(3661);
        countdown.setTimeToZeroListener(new CountdownView.TimeToZeroListener() {
            @Override
            public void onTimeToZero() {
                zero[0]++;
            }
        });
        assertEquals("01:01:01", countdown.getText().toString());
        idleFor(1);
        assertEquals("01:01:00", countdown.getText().toString());
        countdown.setSeconds(2);
        idleFor(1);
        assertEquals(0, zero[0]);
        idleFor(5);
        assertEquals("00:00:00", countdown.getText().toString());
        assertEquals(1, zero[0]);
    }

    @Test
    public void countdownAlreadyPastStaysAtZeroWithoutReporting() {
        CountdownView countdown = new CountdownView(activity);
        activity.setContentView(countdown);
        final int[] zero = {0};
        countdown.setTimeToZeroListener(new CountdownView.TimeToZeroListener() {
            @Override
            public void onTimeToZero() {
                zero[0]++;
            }
        });
        countdown.setSeconds(-30);
        idleFor(3);
        assertEquals("00:00:00", countdown.getText().toString());
        assertEquals(0, zero[0]);
    }

    @Test
    public void keyboardTapsFillThePasswordUntilTheSixthDigitFinishesIt() {
        EKeyboard keyboard = new EKeyboard(activity);
        final PwdInputViewForOrder input = new PwdInputViewForOrder(activity);
        final List<String> finished = new ArrayList<String>();
        input.setInputCallBack(new PwdInputView.InputCallBack() {
            @Override
            public void onInputFinish(String result) {
                finished.add(result);
            }
        });
        final StringBuilder buffer = new StringBuilder();
        keyboard.setOnKeyboardCallBackListener(new EKeyboard.OnKeyboardCallBackListener() {
            @Override
            public void onKeyboardClick(com.norterix.entity.model.Keyboard key, String tag) {
                if (key.isDelete()) {
                    buffer.setLength(Math.max(0, buffer.length() - 1));
                } else {
                    buffer.append(tag);
                }
                input.setResult(buffer.toString());
            }
        });
        for (String label : new String[]{"1", "2", "3", "4", "9", "删除", "5"}) {
            key(keyboard, label).performClick();
        }
        assertTrue(finished.isEmpty());
        key(keyboard, "6").performClick();
        assertEquals("[123456]", finished.toString());
    }

    private static TextView key(EKeyboard keyboard, String label) {
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            ViewGroup row = (LinearLayout) keyboard.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView key = (TextView) row.getChildAt(c);
                if (label.equals(key.getText().toString())) {
                    return key;
                }
            }
        }
        throw new AssertionError("no key " + label);
    }
}
