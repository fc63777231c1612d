/*
 * Sends a POST to the user service that sets the status of the QR code identified by uuid.
 */
package com.talrizo.core.protocol.user.tv.daka;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class TVUpdateQRCodeStatusRequest extends BaseUserPostRequest {
    private String uuid;
    private int status;
    public TVUpdateQRCodeStatusRequest(Context context,String uuid,int status){
        super(context);
        this.uuid = uuid;
        this.status = status;
    }
    @Override
    public String getSubUrl() {
        return "/updateQRCodeStatus";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The int status is sent as text, so 2 becomes "2", and neither value is checked or
        // skipped.
        addToParames(params, "uuid", uuid, "status", "" + status);
    }
}
