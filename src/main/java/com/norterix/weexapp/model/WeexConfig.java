package com.norterix.weexapp.model;

/**
 * weex 配置
 */
public class WeexConfig {

    /**
     * 配置是否启用Weex
     */
    public static boolean WEEX_ENABLE = true;

    /**
     * 充值中心
     */
    public static String RECHARGE_WEEXURL = "http://dev-host.example:800/weex/weex-build/recharge.js";

}
