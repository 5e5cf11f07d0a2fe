// Stand-in for the Suning pay SDK (billing): plain, pays nothing; only the members this app calls.
package com.snpay.sdk.model;

public class PayResult {

    private final String resultStatus;
    private final String result;

    public PayResult(String resultStatus, String result) {
        this.resultStatus = resultStatus;
        this.result = result;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus=" + resultStatus + ", result=" + result;
    }
}
