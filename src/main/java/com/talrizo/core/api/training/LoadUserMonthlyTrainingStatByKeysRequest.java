/*
 * Fetches a user's monthly training statistics for a chosen set of keys from
 * /loadUserMonthlyTrainingStatByKeys. user_id is always sent. Each key becomes its own key
 * parameter instead of being joined into one string.
 */
package com.talrizo.core.api.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class LoadUserMonthlyTrainingStatByKeysRequest extends ServiceRequest {

    long userId;
    Collection<String> keys;
    public LoadUserMonthlyTrainingStatByKeysRequest(Context context, long userId, Collection<String> keys) {
        super(context);
        this.userId = userId;
        this.keys = keys;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
        ActionRequest.addToParames(paramsSet, "user_id", ""+userId);
        // A null collection sends only user_id. For keys ["a","b"], two separate key entries are
        // added, one per element in iteration order.
        if (this.keys!=null) {
            for(String key : this.keys) {
                ActionRequest.addToParames(paramsSet, "key", key);
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/loadUserMonthlyTrainingStatByKeys";
    }
}
