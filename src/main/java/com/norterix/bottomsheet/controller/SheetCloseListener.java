package com.norterix.bottomsheet.controller;

/**
 * Called when a sheet closes; true asks the page below to reload.
 */
public interface SheetCloseListener {
    void onSheetClosed(boolean isShouldRefresh);
}
