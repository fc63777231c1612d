/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect), which Maven Central does not serve. Only the
 * members the project calls; written from the project's caller (com.valnovio.talrizo.qq.QqLogin).
 */
package com.tencent.tauth;

public class UiError {
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
