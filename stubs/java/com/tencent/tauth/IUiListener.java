/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect), which Maven Central does not serve. Only the
 * members the project calls; written from the project's caller (com.valnovio.talrizo.qq.QqLogin).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
