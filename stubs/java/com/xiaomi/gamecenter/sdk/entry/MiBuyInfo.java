/*
 * Stand-in for the Xiaomi game center SDK (com.xiaomi.gamecenter.sdk), which Maven Central does not serve. Only the
 * members the project calls; written from the project's caller (com.talrizo.libmiuni.MiUniHelper).
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
    private String cpOrderId;
    private String cpUserInfo;
    private int feeValue;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public void setFeeValue(int feeValue) {
        this.feeValue = feeValue;
    }
}
