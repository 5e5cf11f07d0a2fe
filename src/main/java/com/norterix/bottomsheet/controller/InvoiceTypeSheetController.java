/*
 * Opens a one-page bottom sheet with the invoice type fragment, used in one of two modes chosen by
 * kindMode. With kindMode set, the page is titled for the invoice heading and a choice is stored
 * as the invoice kind. Otherwise it is titled for the invoice type and the choice is stored as the
 * invoice type; both are kept on the session's order info. After storing, the sheet is hidden and
 * the SheetCompletionListener is told, while leaving by the right button or cancel stores nothing
 * and sends no notice.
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
import com.norterix.bottomsheet.fragment.BottomInvoiceTypeFragment;
import com.norterix.entity.Session;

/**
 * @description 发票类型流程控制类
 *
 */
public class InvoiceTypeSheetController implements GuideListener, BottomInvoiceTypeFragment.InvoiceTypeCallback {
    GuideHost sheet;
    /**
     * Fixed at construction and also passed to the fragment, so the title and the stored field
     * always follow the same mode.
     */
    private boolean kindMode;
    private SheetCompletionListener listener;

    public InvoiceTypeSheetController(Activity activity,int guideHeight,String itemIdK,String itemIdC,String itemTypeXz,boolean kindMode){
        final BottomInvoiceTypeFragment invoiceTypeFragment = BottomInvoiceTypeFragment.newInstance(itemIdK,itemIdC,itemTypeXz,kindMode);
        this.kindMode = kindMode;
        invoiceTypeFragment.setCallback(this);
        sheet = new PopupGuideBuilder(activity, 0)
                .setGuideHeight(guideHeight)
                .setListener(this)
                .addOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if(sheet!=null) {
                            // The title follows the same flag that later picks which field
                            // onTypeChanged writes.
                            if(kindMode){
                                sheet.addPage(invoiceTypeFragment,
                                        new GuidePage().setButtonsVisible(true, false)
                                                .setText("发票抬头"));
                            }else{
                                sheet.addPage(invoiceTypeFragment,
                                        new GuidePage().setButtonsVisible(true, false)
                                                .setText("发票类型"));
                            }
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
    public void onTypeChanged(String invoiceType) {
        // The same value can go to two fields: true writes setInvoiceKind and false writes
        // setInvoiceType. The other field is left as it was.
        if(kindMode){
            Session.getInstance().getOrderInfo().getInvoice().setInvoiceKind(invoiceType);
        }else{
            Session.getInstance().getOrderInfo().getInvoice().setInvoiceType(invoiceType);
        }
        sheet.hideWithAnimation();
        if(listener!=null){
            listener.onComplete();
        }
    }

    public void setListener(SheetCompletionListener listener) {
        this.listener = listener;
    }
}
