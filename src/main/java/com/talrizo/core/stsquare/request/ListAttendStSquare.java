/*
 * Lists attended square entries from "/listAttendStSquare". Which constructor is used decides
 * whether a user id is sent.
 */
package com.talrizo.core.stsquare.request;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class ListAttendStSquare extends SnsBaseAction {
    Long userId;

    public ListAttendStSquare(Context context) {
        super(context);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The one-argument constructor leaves userId null, so no "user_id" is sent. The
        // two-argument one sends the key only when the Long passed in is non-null.
        if(this.userId != null) {
            ActionRequest.addToParames(params, "user_id", "" + this.userId);
        }
    }

    public ListAttendStSquare(Context context, Long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getSubUrl() {
        return "/listAttendStSquare";
    }
}
