// Stand-in for the WeChat SDK (billing; the served opensdk has other packages): plain, pays nothing; only the members this app calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;
}
