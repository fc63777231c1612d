/*
 * Request for the "/listPayPrograms" sub-path, built on EcBaseRequest rather than EcRequest; it
 * adds no parameters of its own.
 */
package com.talrizo.core.payment;

import android.content.Context;

import com.talrizo.core.api.commerce.EcBaseRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class ListPayProgramsAction extends EcBaseRequest {
    public ListPayProgramsAction(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/listPayPrograms";
    }

    /**
     * Leaves the entry set unchanged, so only what the base request adds is sent.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {

    }
}
