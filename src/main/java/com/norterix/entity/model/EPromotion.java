package com.norterix.entity.model;

import java.io.Serializable;

/**
 * Promotion of a commodity line.
 */
public class EPromotion implements Serializable {
}
