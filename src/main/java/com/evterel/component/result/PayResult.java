/*
 * Splits a payment answer on semicolons and, for each of three known keys, keeps the text between
 * "key={" and the last "}" of that part; unknown parts are skipped and missing ones stay "".
 */
package com.evterel.component.result;

import android.text.TextUtils;

/**
 * 支付宝支付结果, parsed from PayTask.pay's answer "resultStatus={9000};memo={...};result={...}".
 * resultStatus "9000" is success; it is "" when the answer holds none.
 */
public class PayResult {

    public String resultStatus = "";
    public String result = "";
    public String memo = "";

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus is tested before result because "resultStatus" also starts with
            // "result".
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        int end = part.lastIndexOf("}");
        // A part without the exact prefix or a closing brace gives "". For "memo={ok}" the prefix
        // length is 6 and end is 8, which gives "ok"; "memo={}" gives "".
        if (!part.startsWith(prefix) || end < prefix.length()) {
            return "";
        }
        return part.substring(prefix.length(), end);
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
