/*
 * Submits an st entry to "/submitStSquare" through SnsPlainAction, carrying an id, a time and five
 * text fields. Every field is a reference type, and null means the matching "st_" key is omitted,
 * so the same class can send a full entry or only the fields the caller has.
 */
package com.talrizo.core.stsquare.request;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class SubmitStSquare extends SnsPlainAction {
    Long stId;
    /**
     * stTime is sent as its decimal text, and this class fixes no unit for it.
     */
    Integer stTime;
    String stPart;
    String stTitle;
    String stSummary;
    String stDesc;
    String stMatters;

    public SubmitStSquare(Context context, Long stId, Integer stTime, String stPart, String stTitle, String stSummary, String stDesc, String stMatters) {
        super(context);
        this.stId = stId;
        this.stTime = stTime;
        this.stPart = stPart;
        this.stTitle = stTitle;
        this.stSummary = stSummary;
        this.stDesc = stDesc;
        this.stMatters = stMatters;

    }

    /**
     * The checks run in field order and each one is independent. For example, stId 3 and stTitle
     * "Stretch" with all others null send only st_id=3 and st_title=Stretch.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        if (this.stId != null)
            ActionRequest.addToParames(params, "st_id", "" + stId);
        if (this.stTime != null)
            ActionRequest.addToParames(params, "st_time", "" + stTime);
        // The text fields are passed as is. An empty string is not null, so it is still sent.
        if (this.stPart != null)
            ActionRequest.addToParames(params, "st_part", this.stPart);
        if (this.stTitle != null)
            ActionRequest.addToParames(params, "st_title", this.stTitle);
        if (this.stSummary != null)
            ActionRequest.addToParames(params, "st_summary", this.stSummary);
        if (this.stDesc != null)
            ActionRequest.addToParames(params, "st_desc", this.stDesc);
        if (this.stMatters != null)
            ActionRequest.addToParames(params, "st_matters", this.stMatters);
    }

    @Override
    public String getSubUrl() {
        return "/submitStSquare";
    }

}
