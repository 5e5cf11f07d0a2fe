package com.norterix.honor.base;

/**
 * 带 Fragment 的界面基类（详情、注册、订单、退款）。Everything it offers comes from BaseUI; the
 * host is a FragmentActivity, which the bottom sheets it opens need.
 */
public abstract class BaseFragmentUI extends BaseUI {
}
