package com.norterix.entity.model;

/**
 * One page of swap (换购) commodities: the same page as the add-on list's.
 */
public class SwapListBean extends AddOnItemsBean {
}
