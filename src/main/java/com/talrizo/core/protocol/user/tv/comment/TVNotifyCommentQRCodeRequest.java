/*
 * Builds the POST that reports a comment QR code for a program to the user service, sending the
 * uuid, the program id and, when it is not blank, the device token.
 */
package com.talrizo.core.protocol.user.tv.comment;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class TVNotifyCommentQRCodeRequest extends BaseUserPostRequest {

    private String uuid;
    private String deviceToken;
    private int programId;
    public TVNotifyCommentQRCodeRequest(Context context,String uuid,String deviceToken,int programId){
        super(context);
        this.uuid = uuid;
        this.deviceToken = deviceToken;
        this.programId = programId;
    }
    @Override
    public String getSubUrl() {
        return "/tvNotifyCommentQRCode";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A whitespace-only token is skipped: "  " trims to length 0, so device_token is left out.
        if(deviceToken != null && deviceToken.trim().length() > 0){
            addToParames(params,  "device_token", deviceToken);
        }

        // Names and values alternate, and programId is sent as text, so 42 becomes "42".
        addToParames(params, "uuid", uuid, "program_id", "" + programId);
    }
}
