/*
 * Opens a one-page bottom sheet with the invoice content picker, seeded with the default content,
 * tax numbers and alternative type passed in. When the fragment reports a choice through
 * onContentChanged, the content is written to the invoice of the session's order info, the sheet
 * is hidden and the SheetCompletionListener is told. Leaving by the right button or by cancel
 * writes nothing and sends no notice, so onComplete always means a new value was stored.
 */
package com.norterix.bottomsheet.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;

import com.norterix.bottomsheet.GuideHost;
import com.norterix.bottomsheet.GuideListener;
import com.norterix.bottomsheet.GuidePage;
import com.norterix.bottomsheet.PopupGuideBuilder;
import com.norterix.bottomsheet.fragment.BottomInvoiceContentFragment;
import com.norterix.entity.Session;

/**
 * @description 发票内容流程控制类
 *
 */
public class InvoiceContentSheetController implements GuideListener, BottomInvoiceContentFragment.InvoiceContentCallback {

    GuideHost sheet;

    private SheetCompletionListener listener;

    public InvoiceContentSheetController(Activity activity,int guideHeight,String defaultContent,String defaultTaxNo,String defaultTaxLayNo,String alternativeType){
        final BottomInvoiceContentFragment invoiceContentFragment = BottomInvoiceContentFragment.newInstance(defaultContent,defaultTaxNo,defaultTaxLayNo,alternativeType);
        invoiceContentFragment.setCallback(this);
        // build() assigns sheet, and the page is only added once the dialog reports it is shown;
        // the null check guards that callback.
        sheet = new PopupGuideBuilder(activity, 0)
                .setGuideHeight(guideHeight)
                .setListener(this)
                .addOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if(sheet!=null) {
                            sheet.addPage(invoiceContentFragment,
                                    new GuidePage().setButtonsVisible(true, false)
                                            .setText("发票内容"));
                        }
                    }
                })
                .build();
        sheet.show();
    }

    @Override
    public void onLeftButtonClick(GuideHost sheet, int page) {
    }

    @Override
    public void onRightButtonClick(GuideHost sheet, int page) {
        sheet.goBack();
    }

    @Override
    public void onCancel(GuideHost sheet, int page) {
        sheet.hideWithAnimation();
    }

    @Override
    public void onCurrentView(View rootView) {
    }

    @Override
    public void onFragmentShown(Fragment fragment) {
    }

    @Override
    public void onFragmentHidden(Fragment fragment) {
    }

    @Override
    public void onContentChanged(String invoiceContent) {
        // The session is updated before the listener runs, so onComplete can read the new content
        // straight from the order info.
        Session.getInstance().getOrderInfo().getInvoice().setInvoiceContent(invoiceContent);
        sheet.hideWithAnimation();
        if(listener!=null){
            listener.onComplete();
        }
    }

    public void setListener(SheetCompletionListener listener) {
        this.listener = listener;
    }
}
