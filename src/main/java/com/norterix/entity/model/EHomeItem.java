/*
 * Holds one picture URL. It is Serializable, so picture lists serialize with it.
 */
package com.norterix.entity.model;

import java.io.Serializable;

/**
 * Picture of a commodity.
 */
public class EHomeItem implements Serializable {
	private String PictureUrl;

	public String getPictureUrl() {
		return PictureUrl;
	}
}
