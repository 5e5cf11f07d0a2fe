/*
 * Shows the payment-success screen for the order id passed in the intent, and asks the server
 * whether the order earns a banner or a greeting card. In onCreate the title and back-button label
 * are set, the click handlers are wired, and then an asynchronous check is posted. The response
 * decides what the card_entry image shows, and the parsed banner is stored as that view's tag. The
 * click handler reads the tag back to choose between opening the banner's link and opening the
 * greeting-card screen. Either click target ends by finishing this activity, or by redirecting to
 * the main screen.
 */
package com.norterix.honor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.model.PayResultBanner;
import com.norterix.honor.R;
import com.norterix.honor.UIGreetingCard;
import com.norterix.honor.base.BaseActivity;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.Logger;
import com.norterix.utils.SuperLinkNavigator;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessActivity extends BaseActivity {
    /**
     * Order id from the launching intent; it is sent to the server check and passed on to the
     * greeting-card screen.
     */
    private String orderId;
    /**
     * When the intent has no "from" extra, it becomes 0 rather than -1, because getIntExtra is
     * given 0 as its default.
     */
    private int from = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = this.getIntent().getExtras().getString("orderId");
        // A value of 0, which includes a missing extra, relabels the back button and makes it
        // simply finish. Any other value makes the button go back to the main screen.
        from = this.getIntent().getIntExtra("from", 0);

        findView(R.id.imgview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaySuccessActivity.this.finish();
            }
        });
        TextView titleView = (TextView) this.findView(R.id.txt_titmain);
        titleView.setText(getString(R.string.pay_success));

        TextView backBtn = (TextView) findViewById(R.id.pay_result_btn_cancel);
        if (from == 0) {
            backBtn.setText(R.string.pay_backtohome);
        }

        findViewById(R.id.card_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is set only when the server response carried a banner. A missing tag
                // means the image is showing the order's greeting card instead.
                PayResultBanner mBanners = null;
                if (view.getTag() != null) {
                    mBanners = (PayResultBanner) view.getTag();
                }
                if (mBanners == null) {
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.payment.success.receivecard.click").setYgm_action_type("1"));
                    Intent intent = new Intent(PaySuccessActivity.this, UIGreetingCard.class);
                    intent.putExtra("OrderId", orderId);
                    startActivity(intent);
                } else {
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.pay.success.advertisement.click").setYgm_action_type("1").setYgm_action_referrer(mBanners.getIconId()).setYgm_action_ad_id(mBanners.getIconId()));
                    // A link code wins over a link URL. If both are empty, nothing is opened, but
                    // the activity still finishes below.
                    if (!TextUtils.isEmpty(mBanners.getLinkCode())) {
                        SuperLinkNavigator.startActivityByType(PaySuccessActivity.this, mBanners.getLinkType(), mBanners
                                .getLinkCode());
                    } else if (!TextUtils.isEmpty(mBanners.getLinkUrl())) {
                        SuperLinkNavigator.startActivityByType(PaySuccessActivity.this, mBanners.getLinkType(), mBanners
                                .getLinkUrl());
                    }
                }
                // Runs on both branches, so a tap always closes this screen, whether or not a new
                // screen was started.
                PaySuccessActivity.this.finish();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from == 0) {
                    PaySuccessActivity.this.finish();
                } else {
                    returnToMain();
                }
            }
        });

        if (orderId != null) {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("OrderId", orderId);
            // Posted only when the intent supplied an order id. With no order id, card_entry keeps
            // the visibility the layout gave it.
            ApiClient.postMap("norterix.mapi.v4.order.checkordercangetcard", params, new ApiCallback() {
                @Override
                public void onError(Exception e, int code) {
                    Logger.log(e.getMessage());
                }

                @Override
                public void onSuccess(Object object, ApiResponse.Head apiResponse) {
                    // Only a head code of "1" counts as success. For any other code the screen is
                    // left unchanged.
                    if ("1".equals(apiResponse.getCode())) {
                        if (object != null) {
                            try {
                                // The response body is expected as a JSON string. Malformed JSON
                                // falls into the catch below and leaves card_entry as it was.
                                JSONObject jsonData = new JSONObject((String) object);

                                String CardImgUrl = jsonData.optString("CardImgUrl");
                                String IsCanGetOrderCard = jsonData.optString("IsCanGetOrderCard");

                                JSONObject bannerJson = jsonData.optJSONObject("Banner");
                                PayResultBanner mBanners = null;
                                if (bannerJson != null) {
                                    Gson gson = new Gson();
                                    mBanners = gson.fromJson(bannerJson.toString(), PayResultBanner.class);
                                }
                                // A banner takes priority over the card. For example, with Banner
                                // present and IsCanGetOrderCard "1", only the banner icon is shown
                                // and tagged.
                                if (mBanners != null) {
                                    SimpleDraweeView card_entry = (SimpleDraweeView) findViewById(R.id.card_entry);
                                    card_entry.setVisibility(View.VISIBLE);
                                    card_entry.setImageURI(mBanners.getIconUrl());
                                    card_entry.setTag(mBanners);
                                } else {
                                    // The card image is shown without a tag, so a tap on it takes
                                    // the greeting-card branch of the click handler.
                                    if ("1".equals(IsCanGetOrderCard)) {
                                        SimpleDraweeView card_entry = (SimpleDraweeView) findViewById(R.id.card_entry);
                                        card_entry.setVisibility(View.VISIBLE);
                                        card_entry.setImageURI(CardImgUrl);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

    }

    private void returnToMain() {
        // Broadcasts "change_activity" with ActivityCode 0 and IsFromMain false before redirecting
        // to MainActivity. Any receivers registered for that action get these extras.
        Intent intent = new Intent("change_activity");
        //一级页面
        Bundle bundle = new Bundle();
        bundle.putInt("ActivityCode", 0);
        bundle.putBoolean("IsFromMain", false);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        Redirect(MainActivity.class);
    }

    @Override
    protected int getLayoutResId() {
        // Sets the content view here as well as returning the id. The base class therefore
        // receives a layout that is already attached.
        setContentView(R.layout.pay_result);
        return R.layout.pay_result;
    }
}
