/*
 * Holds the three fields of a payment result, filled either from a semicolon-separated string of
 * key={value} pairs or from a key/value map. The static checks compare the status with "9000" and
 * "8000", and they return false for a null result.
 */
package com.talrizo.payment.alipay;

import android.text.TextUtils;

import java.util.Map;

public class PayResult {
    private String status;
    private String result;
    private String memo;

    /**
     * Null or empty input leaves every field null. Otherwise each ';' piece is matched by its
     * leading key.
     */
    public PayResult(String rawResult) {

        if (TextUtils.isEmpty(rawResult))
            return;

        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                status = getValue(resultParam, "resultStatus");
            }
            if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    public static final boolean isStatusSuccess(final PayResult result){
        return result != null && "9000".equals(result.getStatus());
    }
    public static final boolean isStatusPending(final PayResult result){
        return result != null && "8000".equals(result.getStatus());
    }

    @Override
    public String toString() {
        return "resultStatus={" + status + "};memo={"
                + memo + "};result={" + result + "}";
    }

    /**
     * Returns the text after key={ up to the last '}' in content. For example, memo={ok} with key
     * memo gives ok.
     */
    public String getValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    public String getStatus() {
        return status;
    }

    /**
     * A null or empty map leaves all fields null, and any absent key also gives null.
     */
    public PayResult(Map<String, String> rawResult) {
       if  (rawResult == null || rawResult.size() <= 0) {
           return;
       }

        status = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");

    }
}
