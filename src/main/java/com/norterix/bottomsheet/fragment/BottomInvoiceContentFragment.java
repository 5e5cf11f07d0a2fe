/*
 * Shows the invoice content choice in a bottom sheet: two rows with checkboxes, only one checked
 * after a tap, plus an optional levy notice. newInstance packs four string flags into the
 * arguments. onCreateView binds the views in initViews, then applyVisibility reads the flags back
 * to decide which rows are visible, which box starts checked and whether the levy block appears.
 * Tapping a row flips the two boxes and reports through InvoiceContentCallback.
 */
package com.norterix.bottomsheet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norterix.honor.R;

public class BottomInvoiceContentFragment extends BottomBaseFragment {


    private LinearLayout eleInvoiceLayout;
    private LinearLayout mailInvoiceLayout;
    private CheckBox eleInvoiceCheck;
    private CheckBox mailInvoiceCheck;
    private TextView levyText;
    private InvoiceContentCallback callback;


    /**
     * These keys must match the ones read in applyVisibility, and the levy flag is stored and read
     * back under the same key.
     */
    public static BottomInvoiceContentFragment newInstance(String isCommonInvoice, String isLevy, String invoiceContent, String levyRemark) {
        BottomInvoiceContentFragment fragment = new BottomInvoiceContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("IsCommonInvoice", isCommonInvoice);
        bundle.putString("", isLevy);
        bundle.putString("InvoiceContent", invoiceContent);
        bundle.putString("TaxtRemark", levyRemark);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bottom_invoice_content, container, false);
        initViews(view);
        // This call must follow initViews, because applyVisibility writes to the fields that
        // initViews binds.
        applyVisibility(view);

        return view;
    }

    private void applyVisibility(View view) {
        String isCommon = getArguments().getString("IsCommonInvoice");
        String isLevy = getArguments().getString("");
        String content = getArguments().getString("InvoiceContent");
        String levyRemark = getArguments().getString("TaxtRemark");
        // An IsCommonInvoice of "0" hides both choice rows and leaves only the levy block; any
        // other value, including null, shows both rows.
        if ("0".equals(isCommon)) {
            eleInvoiceLayout.setVisibility(View.GONE);
            mailInvoiceLayout.setVisibility(View.GONE);
            formateLevy(isLevy, levyRemark, view);
        } else {
            eleInvoiceLayout.setVisibility(View.VISIBLE);
            mailInvoiceLayout.setVisibility(View.VISIBLE);
            // An InvoiceContent equal to this literal starts with the first box checked; any other
            // value, including null, starts with the second.
            if ("".equals(content)) {

                mailInvoiceCheck.setChecked(false);
                eleInvoiceCheck.setChecked(true);
            } else {
                mailInvoiceCheck.setChecked(true);
                eleInvoiceCheck.setChecked(false);
            }


            formateLevy(isLevy, levyRemark, view);
        }
    }

    /**
     * A levy flag of "1" shows the levy layout and hint layer and sets the remark text. Otherwise
     * both are hidden and the text keeps its previous value.
     */
    private void formateLevy(String isLevy, String levyRemark, View view) {
        if ("1".equals(isLevy)) {
            view.findViewById(R.id.bottom_levy_layout).setVisibility(View.VISIBLE);
            levyText.setText(levyRemark);
            view.findViewById(R.id.invoice_tax_hint_layer).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.bottom_levy_layout).setVisibility(View.GONE);
            view.findViewById(R.id.invoice_tax_hint_layer).setVisibility(View.GONE);
        }

    }


    private void initViews(View view) {

        eleInvoiceLayout = (LinearLayout) view.findViewById(R.id.bottom_fruit_layout);
        mailInvoiceLayout = (LinearLayout) view.findViewById(R.id.bottom_foot_layout);
        eleInvoiceCheck = (CheckBox) view.findViewById(R.id.bottom_fruit_check);
        mailInvoiceCheck = (CheckBox) view.findViewById(R.id.bottom_foot_check);
        levyText = (TextView) view.findViewById(R.id.bottom_levy_text);
        // The boxes are made non-clickable so that only row clicks change them, which keeps
        // exactly one box checked after any tap.
        mailInvoiceCheck.setClickable(false);
        eleInvoiceCheck.setClickable(false);
        eleInvoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eleInvoiceCheck.setChecked(true);
                mailInvoiceCheck.setChecked(false);
                // With a null callback, a tap only updates the checkboxes.
                if (callback != null) {
                    callback.onContentChanged("");
                }
            }
        });
        mailInvoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mailInvoiceCheck.setChecked(true);
                eleInvoiceCheck.setChecked(false);
                if (callback != null) {
                    callback.onContentChanged("");
                }
            }
        });

    }


    public void setCallback(InvoiceContentCallback callback) {
        this.callback = callback;
    }

    public interface InvoiceContentCallback {

        void onContentChanged(String content);
    }


}
