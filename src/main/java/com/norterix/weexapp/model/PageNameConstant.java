/*
 * Holds string constants naming Weex pages: a block-model test page, the order detail page and the
 * U-coin list page.
 */
package com.norterix.weexapp.model;

/**
 * weex 页面的配置
 */
public class PageNameConstant {

    public static final String WEEXPAGE_BLOCKMODEL_PAGETEST = "weexblockmodel_pagetest";
    //订单详情页
    public static final String WEEXPAGE_ORDERDETAIL = "orderdetail";
    //U果币列表页
    public static final String WEEXPAGE_UCOINDETAIL = "ucoindetail";


}
