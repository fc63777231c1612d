/*
 * Builds an exchange request for one entry of a service. The serial id, entry id, count, reason,
 * description and optional image references are stored at construction and turned into string
 * params when prepareParams runs.
 */
package com.talrizo.core.h.h.entryservice;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.List;
import java.util.Set;

public class ExchangeService extends MallActionBase {

    String serialId;
    long entryId;
    int number;
    String reason;
    String desc;
    List<String> images;

    public ExchangeService(Context context, String serialId, long entryId, int number, String reason, String desc, List<String> images) {
        super(context);
        this.serialId = serialId;
        this.entryId = entryId;
        this.number = number;
        this.reason = reason;
        this.desc = desc;
        this.images = images;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Numeric fields become decimal strings by concatenation, e.g. entryId 42 is sent as "42".
        ActionRequest.addToParames(params, "serial_id", this.serialId, "entry_id", this.entryId + "", "number", this.number + "", "reason", this.reason, "desc", this.desc);

        // A null or empty images list adds no image param; otherwise each element is added under
        // the same key "image".
        if(images != null) {
            for(String image : images) {
                ActionRequest.addToParames(params, "image", image);
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/entry/service/exchange";
    }
}
