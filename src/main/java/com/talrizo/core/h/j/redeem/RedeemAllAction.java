/*
 * Builds a ServiceRequestWithCache request for "/redeemAll" that sends a code and a type as two
 * string parameters.
 */
package com.talrizo.core.h.j.redeem;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class RedeemAllAction extends ServiceRequestWithCache {
    private String code;
    private String type;

    public RedeemAllAction(Context context, String code, String type) {
        super(context);
        this.code = code;
        this.type = type;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Both values are added directly with no checks, so null or empty code and type values are
        // passed through as they are.
        params.add(new EntryBean<String, String>("code", this.code));
        params.add(new EntryBean<String, String>("type", this.type));
    }

    @Override
    public String getSubUrl() {
        return "/redeemAll";
    }
}
