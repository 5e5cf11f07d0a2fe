/*
 * Collects a payment password in a bottom sheet through a custom on-screen keyboard and a
 * dot-style input field. Each key press edits the password buffer and redraws the field. When the
 * field reports a finished entry, the result is encrypted, stored on the session's order info, and
 * handed to the listener. In mode "5" input is switched off and a reset dialog is shown instead.
 * initViews reads mode and title once, so setMode and setTitle must be called before the view is
 * created.
 */
package com.norterix.bottomsheet.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yglibary.base.SecurityUtils;
import com.norterix.EWidget.EKeyboard;
import com.norterix.EWidget.PwdInputView;
import com.norterix.EWidget.PwdInputViewForOrder;
import com.norterix.entity.Session;
import com.norterix.entity.model.Keyboard;
import com.norterix.honor.R;
import com.norterix.honor.UIPhoneVerification;
import com.norterix.honor.widget.dialog.ConfirmDialogBuilder;

public class BottomPaymentPasswordFragment extends BottomBaseFragment implements EKeyboard.OnKeyboardCallBackListener, PwdInputView.InputCallBack {

    /**
     * Displays the buffer through setResult. In mode "5" it is greyed out and gets no callbacks.
     */
    private PwdInputViewForOrder passwordInput;
    private EKeyboard keyboard;
    private PaymentPasswordListener listener;
    /**
     * Characters typed so far. Every keyboard click edits it, and onInputFinish empties it.
     */
    private String password = "";
    /**
     * Read only in initViews, where "5" selects the reset-only state and any other value, null
     * included, enables typing.
     */
    private String mode;
    /**
     * Message of the reset dialog. It is only read when mode is "5".
     */
    private String title;

    public interface PaymentPasswordListener {
        void onPasswordSet(PwdInputViewForOrder passwordInput);

        void onForgetPassword();
    }

    public static BottomPaymentPasswordFragment newInstance(String mode, String width) {
        BottomPaymentPasswordFragment fragment = new BottomPaymentPasswordFragment();
        return fragment;
    }

    public BottomPaymentPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_payment_password, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        passwordInput = (PwdInputViewForOrder)view.findViewById(R.id.setting_pwd_input);
        // Notifies the listener first, then always opens phone verification, whether a listener is
        // set or not.
        view.findViewById(R.id.forget_password_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onForgetPassword();
                }
                openActivity(UIPhoneVerification.class);
            }
        });
        keyboard = (EKeyboard)view.findViewById(R.id.setting_pwd_keyboard);
        //初始化密码
        if ("5".equals(mode)) {
            //重置密码
            keyboard.setOnKeyboardCallBackListener(null);
            // With both callbacks cleared, key presses neither change the buffer nor finish an
            // entry, so the dialog below is the only way forward.
            passwordInput.setInputCallBack(null);
            passwordInput.setOnKeyListener(null);
            passwordInput.setBackgroundColor(Color.parseColor("#E8E8E8"));
            showResetDialog();
        }else {
            keyboard.setOnKeyboardCallBackListener(this);
            passwordInput.setInputCallBack(this);
        }
    }

    private void showResetDialog() {
        //重置密码
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(context);
        // Only confirm has an effect: it notifies the listener like the forget button and opens
        // phone verification. Cancel, close and dismiss do nothing.
        builder.setType(3).setConfirmText("重置密码").setMessage(title).setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
            @Override
            public void onBindView(View v, Object data) {

            }

            @Override
            public void onConfirm(Object data) {
                if (listener != null) {
                    listener.onForgetPassword();
                }
                // Same target as the forget button, but started through context directly rather
                // than openActivity.
                Intent i = new Intent();
                i.setClass(context, UIPhoneVerification.class);
                context.startActivity(i);
            }

            @Override
            public void onCancel(Object data) {

            }

            @Override
            public void onClose(Object data) {

            }

            @Override
            public void onDismiss(Object data) {

            }
        }).create().show();

    }

    public void setListener(PaymentPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onKeyboardClick(Keyboard data, String tag) {
        // Delete shortens the buffer and any other key appends its tag. A buffer longer than six
        // is cut to its first five characters, e.g. "1234567" becomes "12345". Otherwise one
        // character is dropped, e.g. "123" becomes "12". On an empty buffer, delete does nothing.
        if (data.isDelete()) {
            if (password.length() > 0) {
                if (password.length() > 6) {
                    password = password.substring(0, 5);
                }else {
                    password = password.substring(0, password.length() - 1);
                }

            }
        }else {
            password += tag;
        }
        // The whole buffer is pushed on every click, so the field mirrors the buffer rather than
        // tracking keys itself.
        passwordInput.setResult(password);
    }

    @Override
    public void onInputFinish(String result) {
        try {
            // Emptied before encryption, so the next entry starts from nothing even if encrypt
            // throws and the order keeps its old value.
            password = "";
            Session.getInstance().getOrderInfo().setPayPwd(SecurityUtils.encrypt(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The field is cleared and handed over only when a listener exists; otherwise the finished
        // digits stay shown.
        if (listener != null) {
            passwordInput.clearInput();
            listener.onPasswordSet(passwordInput);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

}
