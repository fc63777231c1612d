/*
 * Sends a plain GET to the video service for the disposable training list; it takes no arguments
 * and adds no parameters of its own.
 */
package com.talrizo.core.protocol.video.dispoableTraining;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.video.BaseVideoGetRequest;

import java.util.Set;

public class DisposableTrainingsRequest extends BaseVideoGetRequest{

    public DisposableTrainingsRequest(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/getDisposableTraining";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }
}
