/*
 * Shows a two-row invoice type choice in a bottom sheet, with a checkbox on each row and only one
 * box checked after a tap. newInstance stores which rows are allowed, the current type and an
 * isFromInvoiceKind flag. onCreateView reads that flag before initViews binds the views, then
 * applySelection sets the initial check and row visibility. Row taps flip the boxes and notify
 * InvoiceTypeCallback.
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

public class BottomInvoiceTypeFragment extends BottomBaseFragment {


    private LinearLayout eleInvoiceLayout;
    private LinearLayout mailInvoiceLayout;
    private CheckBox eleInvoiceCheck;
    private CheckBox mailInvoiceCheck;
    private TextView type1Text;
    private TextView type2Text;
    private InvoiceTypeCallback callback;
    /**
     * Read from the arguments in onCreateView before initViews runs, because initViews and the
     * click listeners branch on it.
     */
    private boolean isFromInvoiceKind;

    /**
     * The first parameter is the paper permission and the second the electronic one.
     * applySelection reads them back by bundle key, not by this order.
     */
    public static BottomInvoiceTypeFragment newInstance(String isCanInvoiceMail, String isCanInvoiceEle, String isInvoiceEle, boolean isFromInvoiceKind) {

        BottomInvoiceTypeFragment fragment = new BottomInvoiceTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("IsCanEleInvoice", isCanInvoiceEle);
        bundle.putString("InvoiceType", isInvoiceEle);
        bundle.putString("IsCanPaperInvoice", isCanInvoiceMail);
        bundle.putBoolean("isfrominvoicekind", isFromInvoiceKind);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bottom_invoice_type, container, false);
        isFromInvoiceKind = getArguments().getBoolean("isfrominvoicekind");
        initViews(view);
        // Runs after initViews so that the checkbox and layout fields are already set.
        applySelection();
        return view;
    }

    private void applySelection() {
        String isCanInvoiceEle = getArguments().getString("IsCanEleInvoice");
        String isInvoiceEleStr = getArguments().getString("InvoiceType");
        String isCanInvoiceMailStr = getArguments().getString("IsCanPaperInvoice");

        // The flag inverts how InvoiceType maps to the boxes. With InvoiceType "1",
        // isFromInvoiceKind true checks the mail box and false checks the electronic box; any
        // other value, including null, does the reverse. Only one box is set here, and the other
        // keeps its state from the layout.
        if (isFromInvoiceKind) {
            if ("1".equals(isInvoiceEleStr)) {
                mailInvoiceCheck.setChecked(true);
            } else {
                eleInvoiceCheck.setChecked(true);
            }
        } else {
            if ("1".equals(isInvoiceEleStr)) {
                eleInvoiceCheck.setChecked(true);
            } else {
                mailInvoiceCheck.setChecked(true);
            }
        }

        // Each row is shown only when its permission flag is exactly "1"; null or any other value
        // hides it, so both rows can end up hidden.
        if ("1".equals(isCanInvoiceEle)) {
            eleInvoiceLayout.setVisibility(View.VISIBLE);
        } else {
            eleInvoiceLayout.setVisibility(View.GONE);
        }
        if ("1".equals(isCanInvoiceMailStr)) {
            mailInvoiceLayout.setVisibility(View.VISIBLE);
        } else {
            mailInvoiceLayout.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {

        eleInvoiceCheck = (CheckBox) view.findViewById(R.id.bottom_invoice_eletron_check);
        mailInvoiceCheck = (CheckBox) view.findViewById(R.id.bottom_invoice_paper_check);
        eleInvoiceLayout = (LinearLayout) view.findViewById(R.id.bottom_invoice_eletron_layout);
        mailInvoiceLayout = (LinearLayout) view.findViewById(R.id.bottom_invoice_paper_layout);
        type1Text = (TextView) view.findViewById(R.id.invoicetype_1);
        type2Text = (TextView) view.findViewById(R.id.invoicetype_2);
        if (isFromInvoiceKind) {
            type1Text.setText("");
            type2Text.setText("");
        }else{
            type1Text.setText("");
            type2Text.setText("");
        }
        // The boxes ignore direct taps, so the row listeners are the only way to change them.
        eleInvoiceCheck.setClickable(false);
        mailInvoiceCheck.setClickable(false);
        eleInvoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eleInvoiceCheck.setChecked(true);
                mailInvoiceCheck.setChecked(false);
                // With a null callback, a tap only updates the boxes.
                if (callback != null) {
                    if (isFromInvoiceKind) {
                        callback.onTypeChanged("");
                    } else {
                        callback.onTypeChanged("");
                    }
                }

            }
        });
        mailInvoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mailInvoiceCheck.setChecked(true);
                eleInvoiceCheck.setChecked(false);
                if (callback != null) {
                    if (isFromInvoiceKind) {
                        callback.onTypeChanged("");
                    } else {
                        callback.onTypeChanged("");
                    }
                }

            }
        });

    }


    public void setCallback(InvoiceTypeCallback callback) {
        this.callback = callback;
    }

    public interface InvoiceTypeCallback {

        void onTypeChanged(String isElectronInvoice);
    }


}
