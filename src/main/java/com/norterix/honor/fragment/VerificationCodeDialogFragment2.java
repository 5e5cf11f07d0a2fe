/*
 * Captcha dialog that makes no request of its own. It shows an image passed to newInstance,
 * collects the typed text and hands the unencoded mobile number and that text to the listener. It
 * then closes. Image and mobile number are static, so newInstance must run before the view is
 * built, and they are shared by all instances. Every dismissal clears the captcha id and picture
 * held on the session's order info, if there is one.
 */
package com.norterix.honor.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.entity.Session;
import com.norterix.honor.R;
import com.norterix.honor.util.ColorUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class VerificationCodeDialogFragment2 extends DialogFragment implements View.OnClickListener {

    private EditText codeInput;
    private ImageView codeImage;
    private TextView okButton;
    /**
     * Cleared on each of the three click paths, so the next dialog shows only the image given to
     * its own newInstance call.
     */
    private static Bitmap captchaBitmap;
    private OnCodeEnteredListener listener;
    private static String mobile = "";
    private static String vCodeId = "";
    private View progressView;

    public static VerificationCodeDialogFragment2 newInstance(String mobile, String captchaBase64) {
        VerificationCodeDialogFragment2.mobile = mobile;
        captchaBitmap = decodeBitmap(captchaBase64);
        VerificationCodeDialogFragment2 frgment = new VerificationCodeDialogFragment2();
        return frgment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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
        // The view setup matches the other captcha dialog: transparent window, back key consumed
        // and OK enabled from 4 characters.
        View view = inflater.inflate(R.layout.fragment_verification_code, container);
        okButton = (TextView) view.findViewById(R.id.fragment_ver_code_ok_btn);
        okButton.setOnClickListener(this);
        codeInput = (EditText) view.findViewById(R.id.fragment_ver_code_et);

        codeInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void afterTextChanged(Editable s) {
                // For example, "abc" keeps OK disabled, and "abcd" enables it.
                if (s != null && s.length() >= 4) {
                    okButton.setEnabled(true);
                    okButton.setTextColor(ColorUtils.getColor(getActivity(), R.color.White));
                } else {
                    okButton.setEnabled(false);
                    okButton.setTextColor(ColorUtils.getColor(getActivity(), R.color.v4_cart_gray_cccccc));
                }
            }
        });
        codeImage = (ImageView) view.findViewById(R.id.fragment_ver_code_img);
        codeImage.setOnClickListener(this);
        if (captchaBitmap != null) {
            codeImage.setImageBitmap(captchaBitmap);
        }
        view.findViewById(R.id.fragment_ver_code_close).setOnClickListener(this);
        progressView = view.findViewById(R.id.fragment_ver_code_pro);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_ver_code_close:
                // Closing reports nothing to the listener.
                captchaBitmap = null;
                this.dismiss();
                break;
            case R.id.fragment_ver_code_img:
                // Tapping the image also reports the current text, even if it is empty or shorter
                // than 4 characters. It is reported only if showDialog set the listener.
                if (this.listener != null) {
                    this.listener.onCodeEntered(this.mobile, codeInput.getText().toString());
                }
                captchaBitmap = null;
                this.dismiss();
                break;
            case R.id.fragment_ver_code_ok_btn:
                // This is reachable only when the button is enabled, that is at 4 or more
                // characters. The text is passed untrimmed.
                if (this.listener != null) {
                    this.listener.onCodeEntered(this.mobile, codeInput.getText().toString());
                }

                captchaBitmap = null;
                // dismiss comes after the listener call, so the listener runs before onDismiss
                // clears the session's captcha fields.
                this.dismiss();
                break;
        }
    }

    /**
     * Any exception during decoding yields null, and BitmapFactory returns null for undecodable
     * bytes. The stream is always closed.
     */
    public static Bitmap decodeBitmap(String data) {
        byte[] picture = null;
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            picture = Base64.decode(data, Base64.DEFAULT);
            BitmapFactory.Options options = new BitmapFactory.Options();
            is = new ByteArrayInputStream(picture);
            SoftReference<Bitmap> bmref = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, null, options));
            bitmap = bmref.get();
        } catch (Exception ex) {
            ex.printStackTrace();
            bitmap = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public void showDialog(FragmentManager fragmentManager, OnCodeEnteredListener listener) {
        this.listener = listener;
        // The tag is the other dialog class's simple name, so a lookup by that tag can return an
        // instance of either class.
        show(fragmentManager, "VerificationCodeDialogFragment");
    }

    public interface OnCodeEnteredListener {
        void onCodeEntered(String mobile, String vcode);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whatever button caused it. It empties only the captcha id and
        // picture, and only when order info is present.
        if (Session.getInstance().getOrderInfo() != null) {
            Session.getInstance().getOrderInfo().setVCodeId("");
            Session.getInstance().getOrderInfo().setVCodePic("");
        }
    }
}
