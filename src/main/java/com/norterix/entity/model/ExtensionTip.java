package com.norterix.entity.model;

/**
 * Tracking data of the cart.
 */
public class ExtensionTip {
}
