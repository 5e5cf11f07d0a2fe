// Stand-in for the WeChat SDK (billing; the served opensdk has other packages): plain, pays nothing; only the members this app calls.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
