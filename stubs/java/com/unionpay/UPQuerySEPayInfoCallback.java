// Stand-in for the UnionPay SDK (billing): plain, its plug-in is not installed and pays nothing; only the members this app calls.
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {

    void onResult(String seName, String seType, int cardNumbers, Bundle reserved);

    void onError(String seName, String seType, String errorCode, String errorDesc);
}
