/*
 * Sends a single request to the "/batchProgramPlanJoin" path that carries several program ids,
 * each paired with a daily id. It goes through the cached service-request base and retries up to
 * five times. Both constructors fill the two collections, and prepareParams turns them into
 * repeated "program_id" entries and indexed "daily_id" entries.
 */
package com.talrizo.core.h.k.program;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class BatchProgramPlanJoinRequest extends ServiceRequestWithCache {
    Collection<Integer> programIds;
    Collection<Integer> dailyIds;

    public BatchProgramPlanJoinRequest(Context context, Collection<Integer> programIds, Collection<Integer> dailyIds) {
        super(context);
        this.programIds = programIds;
        this.dailyIds = dailyIds;
        this.setRetryTimes(5);
    }

    /**
     * Pairs every program id with a daily id of 0, so three program ids give daily ids [0, 0, 0].
     * A null collection leaves dailyIds null, and neither field is then sent.
     */
    public BatchProgramPlanJoinRequest(Context context,Collection<Integer> programIds) {
        super(context);
        this.programIds = programIds;
        if (this.programIds != null) {
            this.dailyIds = new ArrayList<>();
            for (int i=0;i<this.programIds.size();i++) {
                dailyIds.add(0);
            }
        }
        this.setRetryTimes(5);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        if (programIds != null) {
            for (Integer id : programIds) {
                ActionRequest.addToParames(params, new String[]{"program_id", ""+id});
            }
        }
        if (dailyIds != null) {
            int index = 0;
            for (Integer id : dailyIds) {
                // The running index is passed as a third value, giving "0", "1", "2" for three ids
                // in iteration order.
                params.add(EntryBean.newEntry("daily_id", "" + id, ""+(index++)));
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/batchProgramPlanJoin";
    }
}
