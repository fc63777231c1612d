/*
 * Loads a page of a user's program history with a GET to "/refreshUserProgramHistory". It takes
 * optional program filters and a page size but no last_id, which LoadMoreUserProgramHistoryRequest
 * adds when it continues the list.
 */
package com.talrizo.core.protocol.user.progr;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserGetRequest;

import java.util.Set;

public class RefreshUserProgramHistoryRequest extends BaseUserGetRequest {

    private int pageSize;
    private Integer program_daily_id;
    private Integer program_id;

    public RefreshUserProgramHistoryRequest(Context context, Integer program_id, Integer program_daily_id, int pageSize) {
        super(context);
        this.program_id = program_id;
        this.program_daily_id = program_daily_id;
        this.pageSize = pageSize;
    }

    @Override
    public String getSubUrl() {
        return "/refreshUserProgramHistory";
    }

    /**
     * Null filters are skipped, since "" + a null Integer would send "null". pageSize is a
     * primitive int and is always sent, so 10 becomes "10".
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        if (this.program_id != null) {
            addToParames(params, "program_id", "" + this.program_id);
        }
        if (this.program_daily_id != null) {
            addToParames(params, "program_daily_id", "" + this.program_daily_id);
        }
        addToParames(params, "page_size", "" + this.pageSize);
    }
}
