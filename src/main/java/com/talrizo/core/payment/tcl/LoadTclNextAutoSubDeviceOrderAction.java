package com.talrizo.core.payment.tcl;

import android.content.Context;

import com.talrizo.core.api.commerce.EcBaseRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

/**
 * Loads the next TCL auto-subscription device order and sends no parameters of its own.
 */
public class LoadTclNextAutoSubDeviceOrderAction extends EcBaseRequest {
    public LoadTclNextAutoSubDeviceOrderAction(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/loadTclNextAutoSubDeviceOrder";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
    }
}
