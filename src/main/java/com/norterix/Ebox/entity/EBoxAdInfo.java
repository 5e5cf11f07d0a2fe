package com.norterix.Ebox.entity;

import com.norterix.entity.model.EHomeBannerItem;

/**
 * An ad of the box pages: a picture with a link, as a home banner item.
 */
public class EBoxAdInfo extends EHomeBannerItem {
}
