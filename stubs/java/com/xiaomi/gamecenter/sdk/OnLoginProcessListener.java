/*
 * Stand-in for the Xiaomi game center SDK (com.xiaomi.gamecenter.sdk), which Maven Central does not serve. Only the
 * members the project calls; written from the project's caller (com.talrizo.libmiuni.MiUniHelper).
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo account);
}
