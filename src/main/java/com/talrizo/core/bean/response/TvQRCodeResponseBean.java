/*
 * Response pairing a TV QR code bean with a user, plus two derived checks on the code's daka
 * status that are kept out of Jackson's JSON mapping.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.TvQRCodeBean;
import com.talrizo.core.bean.UserBean;

import org.codehaus.jackson.annotate.JsonIgnore;

public class TvQRCodeResponseBean extends ResponseBean{
    private TvQRCodeBean tvQRCode;
    private UserBean user;

    public TvQRCodeResponseBean() {
    }

    public TvQRCodeBean getTvQRCode() {
        return this.tvQRCode;
    }

    public UserBean getUser() {
        return this.user;
    }

    /**
     * Both checks return false when tvQRCode or its status is null, and those null checks keep
     * intValue from being called on null. Status 2 makes isQrEnd true, status 1 makes isQrStart
     * true, and any other value makes both false.
     */
    @JsonIgnore
    public boolean isQrEnd() {
        return this.tvQRCode != null && this.tvQRCode.getDakaStatus() != null && this.tvQRCode.getDakaStatus().intValue() == 2;
    }

    @JsonIgnore
    public boolean isQrStart() {
        return this.tvQRCode != null && this.tvQRCode.getDakaStatus() != null && this.tvQRCode.getDakaStatus().intValue() == 1;
    }

    public void setTvQRCode(TvQRCodeBean tvQRCode) {
        this.tvQRCode = tvQRCode;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }
}
