/*
 * Fills a dialog without a title from one button's commodity entry: the picture when it has a URL,
 * the name, the spec with the subtitle, and a price line formatted from a string resource with the
 * price first and the count second.
 */
package com.norterix.Ebox.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.Ebox.entity.EboxInfoDataEntity;
import com.norterix.honor.R;
import com.norterix.utils.ImageLoader2;

/**
 * The goods on a box button: picture, name, spec, subtitle, price and the count ordered by one
 * press. Closed by its button or a tap outside.
 */
public class CommodityDetailDialog extends Dialog {

    public CommodityDetailDialog(Context context, String deviceId, EboxInfoDataEntity.CommoditysBean commodity) {
        super(context);
        // This must come before setContentView; Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ebox_commodity_detail);
        setCanceledOnTouchOutside(true);
        // With an empty or null picture URL, the image view keeps whatever its layout shows.
        if (!TextUtils.isEmpty(commodity.getSmallPic())) {
            ImageLoader2.load(Uri.parse(commodity.getSmallPic()), (SimpleDraweeView) findViewById(R.id.ebox_detail_img));
        }
        ((TextView) findViewById(R.id.ebox_detail_name)).setText(commodity.getCommodityName());
        ((TextView) findViewById(R.id.ebox_detail_spec)).setText(commodity.getSpec() + "  " + commodity.getSubTitle());
        ((TextView) findViewById(R.id.ebox_detail_price)).setText(context.getString(R.string.ebox_detail_price,
                commodity.getCommodityPrice(), commodity.getCommodityCount()));
        // Dismissing only closes the dialog; nothing about the button changes.
        findViewById(R.id.ebox_detail_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
