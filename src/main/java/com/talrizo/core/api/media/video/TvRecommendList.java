/*
 * Lists TV recommendations with a vip flag that is always sent, plus a position that is sent only
 * when one was given.
 */
package com.talrizo.core.api.media.video;

import android.content.Context;

import com.talrizo.core.api.media.InfoBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class TvRecommendList extends InfoBaseAction {

    boolean vip;
    Integer pos;
    public TvRecommendList(Context context, boolean vip) {
        super(context);
        this.vip=vip;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> parames) {
        // The boolean becomes "1" for true and "0" for false.
        if(this.vip){
            ActionRequest.addToParames(parames,"vip","1");
        } else{
            ActionRequest.addToParames(parames,"vip","0");
        }
        // The two-argument constructor leaves pos null, so the key is left out. The three-argument
        // one sends it when it is non-null, for example 5 as "5".
        if(pos!=null)
            ActionRequest.addToParames(parames,"pos",""+pos);
    }
    public TvRecommendList(Context context, boolean vip, Integer pos) {
        super(context);
        this.vip=vip;
        this.pos=pos;
    }
    @Override
    public String getSubUrl() {
        return "/listRecommends4Tv";
    }

}
