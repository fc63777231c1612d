/*
 * Builds the ad-list request to the advertising service's /getAdvers path. It sends slot position,
 * count and user agent, plus an optional keyword. When they can be read, it also sends the
 * device's mobile country and network codes. The constructor sets its own timeouts.
 */
package com.talrizo.core.api.advert.list;

import android.content.Context;

import com.talrizo.core.api.advert.AdvBaseRequest;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.DeviceNetworkUtils;

import java.util.Set;

public class AdvListRequest  extends AdvBaseRequest {

    private String position;
    private int count;

    // keyword 关键字
    private String keyword;
    private String userAgent;

    public AdvListRequest(Context context, String position,int count,String ua,String keyword) {
        super(context);
        this.position = position;
        this.count = count;
        this.keyword = keyword;
        this.userAgent = ua;

        // 接口超时时间设置
        this.setConnectTimeOut(2500);
        this.setReadTimeOut(2000);
    }

    @Override
    public String getSubUrl() {
        return "/getAdvers";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "position", position);
        // Count is sent as a decimal string, e.g. 3 becomes "3".
        ActionRequest.addToParames(params, "adv_count", count + "");

        // Null, empty or whitespace-only keywords are left out entirely; a non-blank keyword is
        // sent as given, untrimmed.
        if(keyword != null && keyword.trim().length() > 0 ){ //keyword不传就不传
            ActionRequest.addToParames(params, "keyword", keyword);
        }

        ActionRequest.addToParames(params, "ua", userAgent);

        String[] mccMnc = null;
        try {
            // Any exception here is caught and printed, so the request still goes out, just
            // without mcc/mnc.
            mccMnc = DeviceNetworkUtils.getMccMnc(AppManager.getInstance().getAppContext());

            if (mccMnc != null) {
                // Index 0 of the array is sent as mcc and index 1 as mnc.
                ActionRequest.addToParames(params, "mcc", mccMnc[0], "mnc", mccMnc[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
