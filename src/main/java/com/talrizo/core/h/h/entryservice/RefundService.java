/*
 * Builds a refund request for one entry. It takes a BigDecimal amount, stores it as an integer,
 * and sends it along with the serial id, entry id, count, reason, description and optional images.
 */
package com.talrizo.core.h.h.entryservice;

import android.content.Context;

import com.talrizo.core.api.mall.MallActionBase;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

public class RefundService  extends MallActionBase {

    String serialId;
    long entryId;
    int amount;
    int number;
    String reason;
    String desc;
    List<String> images;

    public RefundService(Context context, String serialId, long entryId, BigDecimal amount, int number, String reason, String desc, List<String> images) {
        super(context);
        this.serialId = serialId;
        this.entryId = entryId;
        // amount is sent in cents
        this.amount = amount.multiply(new BigDecimal(100)).intValue();
        this.number = number;
        this.reason = reason;
        this.desc = desc;
        this.images = images;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "serial_id", this.serialId, "entry_id", this.entryId + "", "number", this.number + "", "reason", this.reason, "desc", this.desc);
        ActionRequest.addToParames(params, "amount", this.amount + "");
        // A null or empty images list adds no image entries; each element goes under the shared
        // key "image".
        if(images != null) {
            for(String image : images) {
                ActionRequest.addToParames(params, "image", image);
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/entry/service/refund";
    }
}
