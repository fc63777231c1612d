/*
 * Posts the start of a single-video training, sending video_id as a string plus a TV=1 entry when
 * App.currentApp().isTV() is true; FinishSingleVideoTrainRequest sends the same video_id.
 */
package com.talrizo.core.protocol.user.train;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

/**
 * 提交开始单课训练
 */
public class StartSingleVideoTrainRequest extends BaseUserPostRequest {
    private int videoId;

    public StartSingleVideoTrainRequest(Context context, int videoId) {
        super(context);
        this.videoId = videoId;
    }

    @Override
    public String getSubUrl() {
        return "/startSingleVideoTraining";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("video_id", ""+ videoId));
        // An exception thrown during the TV check is swallowed, so only the video id is sent.
        try {
            if(App.currentApp().isTV()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        } catch (Exception ex){
        }
    }
}
