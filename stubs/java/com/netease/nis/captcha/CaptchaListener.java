/*
 * Stand-in for the NetEase Yidun captcha SDK (com.netease.nis.captcha), which Maven Central does not serve. Only the
 * members the project calls; written from the project's callers (valnovio.business.VerifyUtil and the screens that
 * hand it a CaptchaListener).
 */
package com.netease.nis.captcha;

public interface CaptchaListener {
    /** Whether the captcha could be shown. */
    void onReady(boolean ready);

    /** The user passed (validate is the token to send to the server) or failed (validate empty). */
    void onValidate(String result, String validate, String message);

    void onError(String message);

    void onCancel();

    default void closeWindow() {
    }
}
