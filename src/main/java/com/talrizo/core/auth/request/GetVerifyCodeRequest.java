/*
 * Asks "/getVerifyCode" for a verification code. It sends the device's Android id along with an
 * optional mobile, email and validate string. The id is read once in the constructor.
 * prepareParams then adds only the non-blank strings plus the check_exist flag, so every key
 * except check_exist depends on input being present.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.DeviceNetworkUtils;

import java.util.Set;

public class GetVerifyCodeRequest extends ServiceRequestWithCache {
    private String androidId;
    private String mobile;
    private String email;
    private String validate;
    private boolean checkExist;
    public GetVerifyCodeRequest(Context context, String mobile, String email, String validate, boolean checkExist) {
        super(context);
        this.mobile = mobile;
        this.email = email;
        this.checkExist = checkExist;
        this.validate = validate;


        // The id is read from the application context held by AppManager, not from the context
        // argument, so it comes from the application context whatever context the caller passes.
        this.androidId = DeviceNetworkUtils.getAndroidId(AppManager.getInstance().getAppContext());
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        if(androidId!=null && androidId.trim().length()>0) {
            ActionRequest.addToParames(set, "aid", androidId);
        }
        if(mobile!=null && mobile.trim().length()>0) {
            ActionRequest.addToParames(set, "mobile", mobile);
        }
        if(email!=null && email.trim().length()>0) {
            ActionRequest.addToParames(set, "email", email);
        }
        if(validate!=null && validate.trim().length()>0) {
            ActionRequest.addToParames(set, "validate", validate);
        }
        // When true the flag is sent as "1". When false no check_exist key is added at all, so the
        // key is absent rather than sent as "0".
        if(checkExist) {
            ActionRequest.addToParames(set, "check_exist", "1");
        }
    }

    @Override
    public String getSubUrl() {
        return "/getVerifyCode";
    }
}
