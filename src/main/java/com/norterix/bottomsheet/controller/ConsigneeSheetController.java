/*
 * Opens a single-page bottom sheet that hosts the address picker fragment and reports through
 * SheetCloseListener when the chosen address has changed. After a pick, the fragment calls
 * onAddressChanged, which hides the sheet and always reports true. The right button pops the page
 * and cancel hides the sheet, but both report only if the fragment says the address changed. The
 * sheet is shown from the constructor, so setListener has to be called straight after construction
 * for any report to arrive.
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
import com.norterix.bottomsheet.fragment.BottomConsigneeFragment;

/**
 * @description 收货地址流程控制类
 *
 */
public class ConsigneeSheetController implements AddressChangeListener, GuideListener {

    GuideHost sheet;

    BottomConsigneeFragment consigneeFragment;

    private SheetCloseListener listener;
    public ConsigneeSheetController(Activity activity,int guideHeight,String defaultAddressId){
        consigneeFragment = BottomConsigneeFragment.newInstance(defaultAddressId);
        consigneeFragment.setAddressChangeListener(this);
        // The page is added in the show callback, after build() has returned and assigned sheet;
        // the null check covers a show that happens before that assignment.
        sheet = new PopupGuideBuilder(activity, 0)
                .setGuideHeight(guideHeight)
                .setListener(this)
                .addOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if(sheet!=null) {
                            sheet.addPage(consigneeFragment,
                                    new GuidePage().setButtonsVisible(true, false)
                                            .setText("收货地址"));
                        }
                    }
                })
                .build();
        sheet.show();
    }

    @Override
    public void onLeftButtonClick(GuideHost sheet, int page) {
        // Nothing to do
    }

    @Override
    public void onRightButtonClick(GuideHost sheet, int page) {
        // onSheetClosed is only ever called with true; an unchanged address produces no call at
        // all.
        sheet.goBack();
        if(consigneeFragment.isAddressChanged()){
            if(listener!=null){
                listener.onSheetClosed(true);
            }
        }
    }

    @Override
    public void onCancel(GuideHost sheet, int page) {
        sheet.hideWithAnimation();
        if(consigneeFragment.isAddressChanged()){
            if(listener!=null){
                listener.onSheetClosed(true);
            }
        }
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
    public void onAddressChanged() {
        sheet.hideWithAnimation();
        if(listener!=null){
            listener.onSheetClosed(true);
        }
    }

    public void setListener(SheetCloseListener listener) {
        this.listener = listener;
    }
}
