/*
 * Modal captcha dialog that must pass before an SMS code is sent. newInstance stores the SMS type,
 * the encoded mobile number, the captcha id and the decoded captcha image in static fields. The
 * view reads them, so newInstance must run before the dialog is created, and a later call
 * overwrites the state of any dialog already open. The OK button is enabled once the input holds
 * at least 4 characters, and it posts all four values to the smscode service. Result "1" notifies
 * the listener and closes the dialog, and "110" swaps in a new captcha. Tapping the image fetches
 * a fresh captcha from the verifycode service.
 */
package com.norterix.honor.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norterix.honor.R;
import com.norterix.honor.util.ColorUtils;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.ToastBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText codeInput;
    private ImageView codeImage;
    private TextView okButton;
    /**
     * Static, so it is shared by every instance. It is cleared on success and on close, so a later
     * dialog does not show a stale image.
     */
    private static Bitmap captchaBitmap;
    private OnCodeVerifiedListener listener;
    /**
     * These request values live in statics rather than fragment arguments. Every instance and both
     * request methods read the same copies.
     */
    private static String smsType = "1";
    private static String mobile = "";
    private static String vCodeId = "";
    private static String placeholder = "";
    private View progressView;

    public static VerificationCodeDialogFragment newInstance(String mobile, String smsType, String vCodeId, String captchaBase64) {
        VerificationCodeDialogFragment.smsType = smsType;
        try {
            // If encoding throws, mobile keeps its previous value, which starts as an empty
            // string.
            VerificationCodeDialogFragment.mobile = com.yglibary.codec.StringEncoder.encode(mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        VerificationCodeDialogFragment.vCodeId = vCodeId;
        // A null result leaves the layout's own image in place, because onCreateView sets the
        // bitmap only when it is non-null.
        captchaBitmap = decodeBitmap(captchaBase64);
        VerificationCodeDialogFragment frgment = new VerificationCodeDialogFragment();
        return frgment;
    }

    /**
     * A dialog that the fragment manager brings back after a recreation has no listener from
     * showDialog, so it reports to its new host when that is a listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof OnCodeVerifiedListener) {
            listener = (OnCodeVerifiedListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window background is made transparent and outside touches are ignored, so only the
        // layout's drawn shape is visible and the dialog closes only through its own buttons.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // consume the back key so the dialog cannot be dismissed with it
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true only for the back key; other keys are left for normal handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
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
                // The threshold is 4 characters. For example, "123" disables the button and greys
                // its text, while "1234" enables it with white text.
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

    private void submitCode() {
        // The loading dialog is dismissed in both callbacks.
        LoadingDialog2.show(getActivity());
        try {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("SmsType", smsType);
            params.put("Mobile", mobile);
            params.put("VCodeId", vCodeId);
            // The entered code is trimmed, so surrounding spaces are not sent.
            params.put("VCode", codeInput.getText().toString().trim());

            ApiClient.postMap("norterix.mapi.user.smscode", params, new ApiCallback() {
                @Override
                public void onError(Exception e, int code) {
                    LoadingDialog2.dismiss();
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        ToastBuilder.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSuccess(Object s, ApiResponse.Head apiResponse) {
                    LoadingDialog2.dismiss();
                    // Code "1" means the code was accepted. The server message is shown, then the
                    // listener runs before the dialog closes.
                    if (TextUtils.equals("1", apiResponse.getCode())) {
                        ToastBuilder.makeText(getActivity(), apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        captchaBitmap = null;
                        if (listener != null) {
                            listener.onCodeVerified();
                        }
                        dismiss();
                    } else {
                        if (!TextUtils.isEmpty(apiResponse.getMessage())) {
                            ToastBuilder.makeText(getActivity(), apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        try {
                            // "110": a new captcha image is returned
                            if (TextUtils.equals("110", apiResponse.getCode())) {
                                // The response body is parsed as JSON holding the new picture and
                                // id. Storing VCodeId makes the next submit refer to the captcha
                                // now shown.
                                JSONObject jObject = new JSONObject((String) s);
                                codeImage.setImageBitmap(decodeBitmap(jObject.optString("VCodePic")));
                                vCodeId = jObject.optString("VCodeId");
                                // Clearing the input also disables OK through the text watcher
                                // until 4 characters are typed again.
                                codeInput.setText("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a placeholder image and the progress view while the request runs, and both callbacks
     * hide the progress view. On an error or a non-"1" result the placeholder stays and vCodeId is
     * unchanged.
     */
    private void refreshCode() {
        codeImage.setImageResource(R.mipmap.place_holder_sm);
        progressView.setVisibility(View.VISIBLE);

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("Mobile", mobile);
        params.put("VCodeId", vCodeId);
        ApiClient.postMap("norterix.mapi.user.verifycode", params, new ApiCallback() {
            @Override
            public void onError(Exception e, int code) {
                progressView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(e.getMessage())) {
                    ToastBuilder.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Object s, ApiResponse.Head apiResponse) {
                progressView.setVisibility(View.GONE);
                // On "1" the image, the id and the input are updated exactly as for a "110" submit
                // result.
                if (TextUtils.equals("1", apiResponse.getCode())) {
                    try {
                        JSONObject jObject = new JSONObject((String) s);
                        codeImage.setImageBitmap(decodeBitmap(jObject.optString("VCodePic")));
                        vCodeId = jObject.optString("VCodeId");
                        codeInput.setText("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!TextUtils.isEmpty(apiResponse.getMessage())) {
                        ToastBuilder.makeText(getActivity(), apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_ver_code_close:
                // Closing does not call the listener; it only clears the shared image.
                captchaBitmap = null;
                this.dismiss();
                break;
            case R.id.fragment_ver_code_img:
                refreshCode();
                break;
            case R.id.fragment_ver_code_ok_btn:
                submitCode();
                break;
        }
    }

    /**
     * Decodes Base64 text into a Bitmap. Any exception yields null, and BitmapFactory also returns
     * null for bytes it cannot decode. The stream is closed in finally on both paths.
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

    /**
     * The listener is kept in an instance field (after a recreation, onAttach takes the host), and
     * the tag is the class's simple name.
     */
    public void showDialog(FragmentManager fragmentManager, OnCodeVerifiedListener listener) {
        this.listener = listener;
        show(fragmentManager, VerificationCodeDialogFragment.class.getSimpleName());
    }

    /**
     * Called only after the server returns code "1" for the submitted code.
     */
    public interface OnCodeVerifiedListener {
        void onCodeVerified();
    }
}
