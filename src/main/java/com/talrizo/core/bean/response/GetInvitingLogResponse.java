/*
 * Response carrying InvitingLogBean entries typed as a concrete ArrayList, so setLogs accepts only
 * an ArrayList, not any List.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.InvitingLogBean;

import java.util.ArrayList;

public class GetInvitingLogResponse extends ResponseBean{
    private ArrayList<InvitingLogBean> logs;

    public GetInvitingLogResponse() {
    }

    public ArrayList<InvitingLogBean> getLogs() {
        return logs;
    }

    public void setLogs(ArrayList<InvitingLogBean> logs) {
        this.logs = logs;
    }
}
