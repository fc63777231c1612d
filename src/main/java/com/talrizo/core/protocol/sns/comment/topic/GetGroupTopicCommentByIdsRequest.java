/*
 * Builds the GET request to /getGroupTopicCommentByIds, which asks for several topic comments at
 * once by listing their ids.
 */
package com.talrizo.core.protocol.sns.comment.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.List;
import java.util.Set;

public class GetGroupTopicCommentByIdsRequest extends BaseSnsGetRequest {

    private List<Long> commentIds;

    public GetGroupTopicCommentByIdsRequest(Context context, List<Long> commentIds) {
        super(context);
        this.commentIds = commentIds;
    }

    public String getSubUrl() {
        return "/getGroupTopicCommentByIds";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> bindData) {
        // A null list adds no parameters. Otherwise each element is added under the same key "id",
        // so [5, 9] gives id "5" and id "9", and a null element becomes the text "null".
        if(commentIds != null) {
            for(Long id : commentIds) {
                addToParames(bindData, "id", "" + id);
            }
        }
    }

}
