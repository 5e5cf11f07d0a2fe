package com.norterix.honor.fragment;

import com.norterix.entity.model.ECategoryChild;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the category page's right column: type 0 a group title, 1 a line of up to three
 * categories, 2 the banner (its fields as ECategoryBanner names them).
 */
class CategoryItem {
    int type;
    String iconId;
    String iconName;
    String iconUrl;
    String linkCode;
    String linkUrl;
    String linkType;
    String groupName;
    List<ECategoryChild> categories = new ArrayList<ECategoryChild>();
}
