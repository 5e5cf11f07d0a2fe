package com.norterix.entity.model;

/**
 * Cart row shown when the cart is empty.
 */
public class EmptyCart {
}
