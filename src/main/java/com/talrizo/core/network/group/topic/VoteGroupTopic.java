/*
 * Casts a vote on a topic through "/voteGroupTopic". The topic id and choice are always sent,
 * while author, group and comment are optional.
 */
package com.talrizo.core.network.group.topic;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class VoteGroupTopic extends SnsPlainAction {

    /**
     * These fields have package access, so other classes in this package can read or change them
     * before prepareParams runs.
     */
    long topicId, choice;
    String comment;
    Long groupId, authorId;

    public VoteGroupTopic(Context context, long topicId, String comment, Long groupId, Long authorId, long choice) {
        super(context);
        this.topicId = topicId;
        this.comment = comment;
        this.groupId = groupId;
        this.authorId = authorId;
        this.choice = choice;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The topic id and choice go in one addToParames call as alternating key and value
        // strings; for example, topic 8 and choice 1 give topic_id=8 and choice=1.
        ActionRequest.addToParames(params, "topic_id", "" + this.topicId, "choice", "" + choice);
        if (authorId != null) {
            ActionRequest.addToParames(params, "author_id", "" + authorId);
        }
        // The null test comes first because comparing to 0 unboxes groupId. A group id of 0 is
        // treated like a missing one and not sent.
        if (groupId != null && groupId != 0) {
            ActionRequest.addToParames(params, "group_id", "" + groupId);
        }
        if (comment != null) {
            ActionRequest.addToParames(params, "comment", comment);
        }
    }

    @Override
    public String getSubUrl() {
        return "/voteGroupTopic";
    }

}
