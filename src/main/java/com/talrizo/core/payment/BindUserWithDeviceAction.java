/*
 * Request for the "/bindUserWithDevice" sub-path built on EcRequest; it has no fields and adds no
 * parameters of its own.
 */
package com.talrizo.core.payment;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class BindUserWithDeviceAction extends EcRequest {
    public BindUserWithDeviceAction(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/bindUserWithDevice";
    }

    /**
     * Leaves the entry set unchanged, so only what the base request adds is sent.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {

    }
}
