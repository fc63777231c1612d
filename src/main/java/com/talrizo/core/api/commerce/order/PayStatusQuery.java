/*
 * JSON request to a fixed pay-status host at /app/v1/pay/status, sending package name and sign. It
 * overrides the base URL in its constructor and calls setIsCommonRequest(false).
 */
package com.talrizo.core.api.commerce.order;

import android.content.Context;

import com.talrizo.core.base.JsonRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class PayStatusQuery extends JsonRequest {
    private String appPkgName = null;
    private String sign = null;

    public PayStatusQuery(Context context, String appPkgName, String sign) {
        super(context);
        this.sign = sign;
        this.appPkgName = appPkgName;
        setBaseUrl("https://tvpay.example");
        setIsCommonRequest(false);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The empty-string concatenation turns a null name or sign into the text "null" instead of
        // omitting it.
        ActionRequest.addToParames(params, "appPkgName", "" + appPkgName);
        ActionRequest.addToParames(params, "sign", "" + sign);
    }

    @Override
    public String getSubUrl() {
        return "/app/v1/pay/status";
    }
}
