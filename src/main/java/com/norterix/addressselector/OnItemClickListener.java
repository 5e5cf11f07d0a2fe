package com.norterix.addressselector;

/**
 * position is the level of the tab the item was picked on: 0 province, 1 city, 2 district.
 */
public interface OnItemClickListener {
    void onItemClick(AddressSelector selector, AddressItem item, int position);
}
