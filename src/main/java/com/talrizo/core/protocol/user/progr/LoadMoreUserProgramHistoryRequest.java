/*
 * Fetches a further page of a user's program history with a GET to the same
 * "/refreshUserProgramHistory" sub-URL that RefreshUserProgramHistoryRequest uses. It differs from
 * that request only by the extra last_id value. program_id and program_daily_id are optional
 * filters, while page_size and last_id are always sent.
 */
package com.talrizo.core.protocol.user.progr;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserGetRequest;

import java.util.Set;

public class LoadMoreUserProgramHistoryRequest extends BaseUserGetRequest {

    private long lastId;
    private int pageSize;
    private Integer program_daily_id;
    private Integer program_id;

    public LoadMoreUserProgramHistoryRequest(Context context, Integer program_id, Integer program_daily_id, int pageSize, long lastId) {
        super(context);
        this.program_id = program_id;
        this.program_daily_id = program_daily_id;
        this.pageSize = pageSize;
        this.lastId = lastId;
    }

    @Override
    public String getSubUrl() {
        return "/refreshUserProgramHistory";
    }

    /**
     * The Integer filters need null checks because "" + a null Integer yields the text "null". The
     * primitives are always present, so pageSize 20 and lastId 1057 go out as "20" and "1057".
     */
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        if (this.program_id != null) {
            addToParames(params, "program_id", "" + this.program_id);
        }
        if (this.program_daily_id != null) {
            addToParames(params, "program_daily_id", "" + this.program_daily_id);
        }
        addToParames(params, "page_size", "" + this.pageSize, "last_id", "" + this.lastId);
    }
}
