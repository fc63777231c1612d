/*
 * Changes the status of the QR code identified by uuid through /updateQRCodeStatus, sending the
 * uuid and the numeric status.
 */
package com.talrizo.core.http.request.qrcode.tvscan;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.action.service.ServiceRequestWithCache;

import java.util.Set;

public class UpdateQrCodeStatusRequest extends ServiceRequestWithCache {
    private String uuid;
    private int status;


    public UpdateQrCodeStatusRequest(Context context, String uuid, int status) {
        super(context);
        this.uuid = uuid;
        this.status = status;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Both values go into one call as key, value, key, value, and the int status is sent as
        // decimal text, so 3 becomes "3".
        ActionRequest.addToParames(params, "uuid", uuid, "status", status + "");

    }

    /**
     * TV：修改二维码状态
     */
    @Override
    public String getSubUrl() {
        return "/updateQRCodeStatus";
    }
}
