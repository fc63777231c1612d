package com.valnovio.talrizo.module.comment.edit;

import android.content.Context;

import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.GroupTopicCommentBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.business.CommentCache;

/**
 * In this editor the superclass targetId holds the group id, and toCommentId holds the
 * constructor's targetId argument. Drafts are therefore cached by group id and that value.
 */
public class TopicCommentEditor extends CommentEditor {
    long groupId;
    long topicId;
    long parentTopicId;

    /**
     * topicId and parentTopicId are unboxed into long fields, so passing null throws
     * NullPointerException.
     */
    protected TopicCommentEditor(long id, Long targetId, Long topicId, Long parentTopicId) {
        super(id, targetId);
        this.groupId = id;
        this.topicId = topicId;
        this.parentTopicId = parentTopicId;
    }

    @Override
    void clearCache() {
        // Storing null drops the draft for this group and reply target.
        CommentCache.getInstance().cacheTopicComment(this.targetId, this.toCommentId, null);
    }

    @Override
    void saveCache() {
        CommentCache.getInstance().cacheTopicComment(this.targetId, this.toCommentId, getComment());
    }

    @Override
    CommentBean onCreateComment(long targetId, Long toCommentId) {
        // Called from the super constructor, before groupId is assigned.
        CommentBean cacheBean = CommentCache.getInstance().getTopicCommentCache(targetId, toCommentId);
        if (cacheBean == null) {
            cacheBean = new GroupTopicCommentBean();
            cacheBean.setId(targetId);
            cacheBean.setToCommentId(toCommentId);
        }
        return cacheBean;
    }

    @Override
    void sendComment(Context context, final ResponseCallback callback) {
        // groupId, topicId and parentTopicId are assigned after the super constructor returns, so
        // they are set by the time this runs.
        GroupManager.E().commentGroupTopicRequest(context, groupId, getComment(), topicId, parentTopicId, new ActionTask.ResultCallback<IdResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, IdResponseBean responseBean) {
                if (callback != null) {
                    callback.onActionFinish(responseBean);
                }
            }
        });
    }
}
