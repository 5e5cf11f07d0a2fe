package com.norterix.entity.model;

import java.io.Serializable;

/**
 * Share data of a commodity.
 */
public class EShareMod implements Serializable {
}
