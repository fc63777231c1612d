/*
 * Fetches disposable training entries by id from the video service with a GET, sending one id
 * parameter per requested id.
 */
package com.talrizo.core.protocol.video.dispoableTraining;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.video.BaseVideoGetRequest;

import java.util.List;
import java.util.Set;

public class DisposableTrainingByIdRequest extends BaseVideoGetRequest{

    private List<Integer> ids;
    public DisposableTrainingByIdRequest(Context context, List<Integer> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    public String getSubUrl() {
        return "/getDisposableTrainingByIds";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        if(ids != null){
            // Each element becomes its own "id" entry, so the ids [3, 5] give id=3 and id=5; a
            // null list adds none.
            for(int id : ids){
                params.add(new EntryBean<String, String>("id", "" + id));
            }
        }
    }
}
