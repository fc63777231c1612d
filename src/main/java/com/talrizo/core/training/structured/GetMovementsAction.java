/*
 * Requests the movement list for one gender value at /getMovements through the BaseVideoAction
 * base.
 */
package com.talrizo.core.training.structured;

import android.content.Context;

import com.talrizo.core.h.video.BaseVideoAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class GetMovementsAction extends BaseVideoAction {

    int gender;

    public GetMovementsAction(Context context, int gender){
        super(context);
        this.gender = gender;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The gender int is always sent as its decimal string; the code places no limit on which
        // values are allowed.
        ActionRequest.addToParames(params, "gender", "" + gender);
    }

    @Override
    public String getSubUrl() {
        return "/getMovements";
    }
}
