/*
 * Builds the POST that reports a check-in QR code for one daily entry of a program, sending the
 * uuid, program id, daily id and an optional device token to the user service.
 */
package com.talrizo.core.protocol.user.tv.daka;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class TVNotifyDakaQRCodeRequest extends BaseUserPostRequest {
    private String uuid;
    private String deviceToken;
    private int programId;
    private int dailyId;
    public TVNotifyDakaQRCodeRequest(Context context, String uuid, String deviceToken, int programId, int dailyId) {
        super(context);
        this.uuid = uuid;
        this.deviceToken = deviceToken;
        this.programId = programId;
        this.dailyId = dailyId;
    }

    @Override
    public String getSubUrl() {
        return "/tvNotifyDakaQRCode";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Only null is tested here, so an empty or blank token is still sent as device_token.
        if(deviceToken != null){
            addToParames(params, "device_token", deviceToken);
        }
        // Both ints are sent as text, so a dailyId of 7 goes out as program_daily_id "7".
        addToParames(params, "uuid", uuid, "program_id", ""+programId, "program_daily_id", ""+dailyId);
    }
}
