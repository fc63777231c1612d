/*
 * Posts the end of a single-video training by video id; prepareParams adds the id as a string and,
 * if App.currentApp().isTV() is true, a TV=1 entry.
 */
package com.talrizo.core.protocol.user.train;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

/**
 * 提交单课训练结束
 */
public class FinishSingleVideoTrainRequest extends BaseUserPostRequest {
    private int videoId;

    public FinishSingleVideoTrainRequest(Context context, int videoId) {
        super(context);
        this.videoId = videoId;
    }

    @Override
    public String getSubUrl() {
        return "/finishSingleVideoTraining";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("video_id", ""+ videoId));
        // A failure while checking the TV flag is swallowed, so the video_id entry is still sent
        // on its own.
        try {
            if(App.currentApp().isTV()){
                params.add(EntryBean.newEntry("TV", "1"));
            }
        } catch (Exception ex){
        }
    }
}
