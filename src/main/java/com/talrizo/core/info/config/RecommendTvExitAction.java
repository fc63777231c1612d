/*
 * Info service request for the recommendation list at listRecommends4TvExit, sending a vip flag
 * and, when supplied, a position.
 */
package com.talrizo.core.info.config;

import android.content.Context;

import com.talrizo.core.api.media.InfoBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class RecommendTvExitAction extends InfoBaseAction {

    boolean vip;

    Integer pos;

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // vip is always sent as "1" or "0"; for example, vip=false yields vip=0.
        if(vip) {
            ActionRequest.addToParames(params, "vip", "1");
        }else {
            ActionRequest.addToParames(params, "vip", "0");
        }
        // pos is sent only when it is non-null, and the two-argument constructor leaves it null;
        // pos 3 yields pos=3.
        if(pos != null) {
            ActionRequest.addToParames(params, "pos", "" + pos.intValue());
        }
    }

    public RecommendTvExitAction(Context context, boolean vip) {
        super(context);
        this.vip = vip;
    }

    public RecommendTvExitAction(Context context, boolean vip, Integer pos) {
        super(context);
        this.vip = vip;
        this.pos = pos;
    }

    @Override
    public String getSubUrl() {
        return "/listRecommends4TvExit";
    }
}
