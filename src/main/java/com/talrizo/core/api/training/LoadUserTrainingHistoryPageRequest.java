/*
 * Requests one page of training history from /loadUserTrainingHistoryPage. Page index and size are
 * always sent, and a type, a list of train types and a key can be added as filters. Unlike the
 * stat requests, it carries no user id.
 */
package com.talrizo.core.api.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadUserTrainingHistoryPageRequest extends ServiceRequest{
    int pageIndex;
    int pageSize;
    int type;
    int[] trainTypes;
    String key;

    public LoadUserTrainingHistoryPageRequest(Context context, int pageIndex, int pageSize, int type, int[] trainTypes, String key) {
        super(context);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.type = type;
        this.trainTypes = trainTypes;
        this.key = key;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
        ActionRequest.addToParames(paramsSet, "page_index", "" + pageIndex);
        ActionRequest.addToParames(paramsSet, "page_size", "" + pageSize);
        // type is a primitive int, so zero or a negative value is what leaves it out; only values
        // above 0 are sent.
        if (type > 0) ActionRequest.addToParames(paramsSet, "type", "" + type);
        // Each train type becomes a separate train_type entry, so {1, 3} adds train_type=1 and
        // train_type=3. A null array or an empty one adds none.
        if (trainTypes!=null) {
            for(int i=0;i<trainTypes.length;i++) {
                ActionRequest.addToParames(paramsSet, "train_type", "" + trainTypes[i]);
            }
        }
        // key is sent unchanged and is skipped only when it is null.
        if(this.key!=null) ActionRequest.addToParames(paramsSet, "key", this.key);
    }

    @Override
    public String getSubUrl() {
        return "/loadUserTrainingHistoryPage";
    }
}
