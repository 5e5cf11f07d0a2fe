/*
 * Gives each province, city or district row the name that the selector lists.
 */
package com.norterix.addressselector;

/**
 * 地址选择器列表中的一项（省、市或区）。
 */
public interface AddressItem {
    String getName();
}
