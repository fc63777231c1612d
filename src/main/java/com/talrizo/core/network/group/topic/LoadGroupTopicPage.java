/*
 * Loads one page of topics from "/loadGroupTopicPage". The constructor stores every filter, and
 * prepareParams turns them into parameters. Paging values are always sent, while group, elite,
 * hot, key and user are each added only when set. For example, groupId 3, pageIndex 0, pageSize
 * 20, with the other filters null, sends group_id=3, page_index=0 and page_size=20.
 */
package com.talrizo.core.network.group.topic;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadGroupTopicPage extends SnsPlainAction {

    private Long groupId;
    private String key;
    private int pageIndex;
    /**
     * The class has only one constructor, and it always overwrites this default with its pageSize
     * argument, so 20 is never used.
     */
    private int pageSize = 20;
    private String elite;
    private String hot;
    private Long userId;

    public LoadGroupTopicPage(Context context, Long userId, Long groupId, String key, int pageIndex, int pageSize, String elite,
            String hot) {
        super(context);
        this.userId = userId;
        this.groupId = groupId;
        this.key = key;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.elite = elite;
        this.hot = hot;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Long.toString unboxes groupId, so this null check is what keeps a missing group from
        // throwing.
        if (groupId != null) { 
            
            params.add(new EntryBean<String, String>("group_id", Long.toString(this.groupId)));
        }

        // page_index and page_size are always sent, even when they are 0 or negative; they are not
        // checked here.
        params.add(new EntryBean<String, String>("page_index", "" + this.pageIndex));
        params.add(new EntryBean<String, String>("page_size", "" + this.pageSize));
        // elite, hot and key are sent exactly as given, so an empty string is still sent, and only
        // null leaves the parameter out.
        if (this.elite != null)
            params.add(new EntryBean<String, String>("elite", this.elite));
        if (this.hot != null)
            params.add(new EntryBean<String, String>("hot", this.hot));
        if (this.key != null)
            params.add(new EntryBean<String, String>("key", this.key));
        
        // Long.MAX_VALUE and 0 stand for "no user" and are not sent
        if (userId != null && userId.longValue() != Long.MAX_VALUE && userId != 0) {
            ActionRequest.addToParames(params, "user_id", ""+userId); 
        }
    }

    @Override
    public String getSubUrl() {
        return "/loadGroupTopicPage";
    }
}
