/*
 * Splits the raw text on semicolons and keeps only the resultStatus and memo values; other parts
 * such as result are ignored, and a null text leaves both fields null.
 */
package com.norterix.utils;

/**
 * The Alipay SDK's result text, resultStatus={..};memo={..};result={..}. resultStatus "9000" means
 * paid.
 */
public class AlipayResult {
    private String resultStatus;
    private String memo;

    public AlipayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={")) {
                resultStatus = valueOf(part);
            } else if (part.startsWith("memo={")) {
                memo = valueOf(part);
            }
        }
    }

    /**
     * Takes everything after the first brace and drops a closing brace if present: "memo={ok}"
     * gives "ok", and "memo={ok" also gives "ok".
     */
    private static String valueOf(String part) {
        return part.substring(part.indexOf('{') + 1, part.endsWith("}") ? part.length() - 1 : part.length());
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
