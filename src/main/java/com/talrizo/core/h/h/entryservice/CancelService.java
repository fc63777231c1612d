/*
 * Request for /entry/service/cancel: the constructor stores a serial id, and prepareParams sends
 * it as serial_id, the only param this request has.
 */
package com.talrizo.core.h.h.entryservice;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class CancelService extends MallActionBase {

    String serialId;

    public CancelService(Context context, String serialId) {
        super(context);
        this.serialId = serialId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "serial_id", this.serialId);
    }

    @Override
    public String getSubUrl() {
        return "/entry/service/cancel";
    }
}
