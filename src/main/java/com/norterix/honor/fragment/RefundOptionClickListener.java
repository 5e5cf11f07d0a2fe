/*
 * Acts as a single-choice group for refund option rows. Each row registered with addView shares
 * this listener. A click checks the tapped row, unchecks every other row, and reports the chosen
 * option to RefundParametersFragment.
 */
package com.norterix.honor.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.entity.rapidrefund.RefundOptionF;
import com.norterix.honor.R;

import java.util.ArrayList;

class RefundOptionClickListener implements View.OnClickListener
{
    /**
     * Each row must carry a RefundOptionF tag and contain a refundparams_item_check ImageView,
     * because onClick casts the tag and looks up the image.
     */
    private ArrayList<View> optionViews = new ArrayList<View>();
    RefundParametersFragment fragment;
    TextView selectedButton;

    public RefundOptionClickListener(RefundParametersFragment fragment,TextView selectedButton)
    {
        this.fragment = fragment;
        this.selectedButton = selectedButton;

    }
    @Override
    public void onClick(View v)
    {
        for(View view : optionViews)
        {
            // Views are compared by identity, so a click on a view that was never added leaves
            // every row unchecked and selects nothing.
            if(v == view)
            {
                selectedButton.setBackgroundResource(R.drawable.bg_button_4_2_normal);
                ImageView imageView = (ImageView)view.findViewById(R.id.refundparams_item_check);
                imageView.setImageResource(R.mipmap.cart_checkbox_checked);
                RefundOptionF option = (RefundOptionF)view.getTag();
                String value = option.getRefundType();
                // The fragment gets the refund type first, then the full option for its tip
                // dialog.
                fragment.selectRefundType(value);
                fragment.showTipDialog(option);
            }
            else
            {
                selectedButton.setBackgroundResource(R.drawable.bg_button_4_2_normal);
                ImageView imageView = (ImageView)view.findViewById(R.id.refundparams_item_check);
                imageView.setImageResource(R.mipmap.cart_checkbox_normal);
            }
        }
    }

    public void addView(View view)
    {
        optionViews.add(view);
    }

    public void clearViews()
    {
        optionViews.clear();
    }
}
