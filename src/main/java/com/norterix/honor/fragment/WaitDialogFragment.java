/*
 * Modal wait dialog with a message and a retry button whose label counts down 3 seconds. A static
 * timestamp lets a dialog created within 3 seconds of the last fresh countdown resume it rather
 * than restart it. A Timer ticks each second on a background thread and posts the label update to
 * the UI thread. At zero it enables and restyles the button and stops itself, and dismissal also
 * cancels the timer. Cancel broadcasts a change_activity intent and opens MainActivity; retry
 * calls the listener and closes the dialog.
 */
package com.norterix.honor.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterix.honor.R;
import com.norterix.honor.activity.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class WaitDialogFragment extends DialogFragment implements View.OnClickListener {
    private OnRetryListener listener;
    /**
     * The seconds left before retry is enabled, always between 1 and 3 when a dialog is
     * constructed.
     */
    private int remainingSeconds = 3;
    /**
     * Set only when a fresh countdown starts, so resumed dialogs measure from the same start.
     */
    private static long lastShownTime;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    TextView tryAgainButton;
    /**
     * Holds the last instance made by newInstance; isShowing reports whether that one is visible.
     */
    private static WaitDialogFragment currentInstance;

    public static boolean isShownRecently() {
        // True for an elapsed time of 0 to 2999 ms. For example, a start at t=0 is still recent at
        // t=2999 but not at t=3000.
        return System.currentTimeMillis() - lastShownTime <= 3 * 1000 - 1;
    }

    public static boolean isShowing() {
        return currentInstance != null && currentInstance.isVisible();
    }

    public interface OnRetryListener {
        void onRetry();
    }

    public static WaitDialogFragment newInstance(OnRetryListener listener, String textContent) {
        WaitDialogFragment fragment = new WaitDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("wait text content", textContent);
        fragment.setArguments(arguments);
        fragment.setOnRetryListener(listener);
        currentInstance = fragment;
        return fragment;
    }

    public WaitDialogFragment() {
        long now = System.currentTimeMillis();
        // a dialog created within 3 seconds of the last one continues its countdown
        if (isShownRecently()) {
            // Whole elapsed seconds are subtracted. 1500 ms gives 3 - 1 = 2, and 2999 ms gives 3 -
            // 2 = 1, so the value never reaches 0 here.
            remainingSeconds = 3 - (int) ((now - lastShownTime) / 1000);
        } else {
            remainingSeconds = 3;
            lastShownTime = System.currentTimeMillis();
        }
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // consume the back key so the dialog cannot be dismissed with it
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        View view = inflater.inflate(R.layout.dialog_cart_waitting, container);
        view.findViewById(R.id.dialog_cart_wait_cancel).setOnClickListener(this);
        TextView textTv = (TextView) view.findViewById(R.id.dialog_cart_wait_text_content);
        textTv.setText(getArguments().getString("wait text content"));
        tryAgainButton = (TextView) view.findViewById(R.id.dialog_cart_wait_try_again);
        // The first label already shows the remaining seconds, for example "(2s)" for a resumed
        // countdown.
        tryAgainButton.setText("再试试(" + remainingSeconds + "s)");
        tryAgainButton.setOnClickListener(this);

        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs off the UI thread, so the view changes and the decrement are
                // posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        remainingSeconds--;
                        // Starting from 3, the button is enabled on the third tick, about 3
                        // seconds after onViewCreated.
                        if (remainingSeconds == 0) {
                            tryAgainButton.setEnabled(true);
                            tryAgainButton.setText("再试试");
                            tryAgainButton.setTextColor(getActivity().getResources().getColor(
                                    R.color.ui_color_confirm_txt_4_1_0));
                            tryAgainButton.setBackgroundResource(R.drawable.bg_button_4_1_0_confirm);
                            // Cancelling here stops further ticks. onDismiss cancels again, which
                            // is harmless.
                            countdownTimer.cancel();
                            countdownTask.cancel();
                        } else {
                            tryAgainButton.setText("再试试(" + remainingSeconds + "s)");
                        }
                    }
                });
            }
        };
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countdownTimer = new Timer();
        // countdownTask was created in onCreateView, which runs first. The first tick comes after
        // 1 second, then one every second.
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling and clearing both fields stops UI updates after the dialog is gone. Both are
        // set in the view callbacks, so a dialog dismissed before its view was created skips this.
        if (countdownTask != null && countdownTimer != null) {
            countdownTimer.cancel();
            countdownTask.cancel();
            countdownTask = null;
            countdownTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cart_wait_cancel:
                this.dismiss();
                // The broadcast carries ActivityCode 0 and IsFromMain true, and MainActivity is
                // started right after it.
                Intent intent = new Intent("change_activity");
                Bundle bundle = new Bundle();
                bundle.putInt("ActivityCode", 0);
                bundle.putBoolean("IsFromMain", true);
                intent.putExtras(bundle);
                getActivity().sendBroadcast(intent);
                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                break;
            case R.id.dialog_cart_wait_try_again:
                // The listener is optional; without one, retry only closes the dialog.
                if (listener != null) {
                    listener.onRetry();
                }
                this.dismiss();
                break;
        }
    }

}
