/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect), which Maven Central does not serve. Only the
 * members the project calls; written from the project's caller (com.valnovio.talrizo.qq.QqLogin).
 *
 * There is no QQ server: the user info is the profile that the test completing the login gave (see
 * Tencent.completeLogin); without a valid session it answers onError.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token == null || !token.isSessionValid() || token.getProfile() == null) {
            listener.onError(new UiError(100030, "no valid QQ session", null));
        } else {
            listener.onComplete(token.getProfile());
        }
    }
}
