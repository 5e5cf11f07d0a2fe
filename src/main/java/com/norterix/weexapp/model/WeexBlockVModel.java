package com.norterix.weexapp.model;

/**
 * weex 页面块：块 ID、版本与 JS bundle 地址
 */
public class WeexBlockVModel {

    public String WeexBlockId;

    public String WeexBlockVerId;

    public String WeexBlockJsBundleSrc;
}
