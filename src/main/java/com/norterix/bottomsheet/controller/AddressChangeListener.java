package com.norterix.bottomsheet.controller;

/**
 * Called when the consignee sheet has chosen, added or deleted an address.
 */
public interface AddressChangeListener {
    void onAddressChanged();
}
