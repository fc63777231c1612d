/*
 * An InfoBaseAction request for the getNowVideoInfo path. prepareParams is empty, so this class
 * adds no parameters.
 */
package com.talrizo.core.api.media.video;

import android.content.Context;

import com.talrizo.core.api.media.InfoBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class NowVideoInfo extends InfoBaseAction {

    public NowVideoInfo(Context context) {
        super(context);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> parames) {
    }

    @Override
    public String getSubUrl() {
        return "/getNowVideoInfo";
    }

}
