/*
 * Fixed lowercase string names for calls passed across a page bridge, covering page lifecycle,
 * navigation, sharing, cart actions and navigation bar control. Each constant is a public static
 * final String, so it is inlined where used, and any comparison sees only the string value, not
 * the Java name.
 */
package com.norterix.entity.model;

public class EBridgeFunName {
    public static final String onpageShow = "onpageshow"; //页面显示
    public static final String onpageStop = "onpagestop"; //页面隐藏
    public static final String getDeviceInfo = "getdeviceinfo"; //获取设备信息
    /**
     * gotoTopWindow and gotoHome carry the same description yet have different values, so they are
     * two distinct names.
     */
    public static final String gotoTopWindow = "gototopwindow"; //前往首页
    public static final String gotocoupon = "gotocoupon"; //前往优惠券页面
    public static final String gotoHome = "gotohome"; //前往首页
    public static final String gotoLogin = "gotologin"; //前往登录
    public static final String gotoRegister = "gotoregister"; //前往注册
    public static final String gotoOrderList = "gotoorderlist"; //前往订单页
    public static final String gotoCart = "gotocart"; //前往购物车页面
    public static final String shareContent = "sharecontent"; //分享
    public static final String openWindow = "openwindow"; //打开窗口
    public static final String closeWindow = "closewindow"; //关闭窗口
    public static final String setPageProperty = "setpageproperty"; //设置页面属性
    public static final String ShowNavigationBar = "shownavigationbar"; //显示导航栏
    public static final String ShowShareButton = "showsharebutton"; //显示分享按钮
    public static final String shareTimeline = "sharetimeline"; //分享到朋友圈
    public static final String shareSession = "sharesession"; //微信分享
    /**
     * Some Java names differ from their values: showDetail holds showcommoditydetail, showList
     * holds showcommoditylist and updatedownload holds downloadupdate.
     */
    public static final String showDetail = "showcommoditydetail"; //商品详情
    public static final String showList = "showcommoditylist"; //商品列表
    /**
     * addCart and addcartlist are two separate names whose values differ by the list suffix.
     */
    public static final String addCart = "addcart"; //添加商品到购物车
    public static final String addcartlist = "addcartlist"; //添加商品到购物车
    public static final String GOTOPAY = "gotopay"; //标签商品马上抢购
    public static final String updatedownload = "downloadupdate"; //标签跳转应用商店
    public static final String HideNavigationBar = "hidenavigationbar"; //隐藏导航栏
    public static final String setBackButtonAction = "setbackbuttonaction"; //设置返回按钮的行为
    public static final String onpageloaded = "onpageloaded"; //html加载完成通知会员中心
    public static final String gotoUserCenter = "gotousercenter"; //前往会员中心
    public static final String getcartcommoditycount = "getcartcommoditycount"; //获取购物车商品数
}
