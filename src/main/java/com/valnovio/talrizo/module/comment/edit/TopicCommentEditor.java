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
 * CommentEditActivity passes (topic id, replied-to comment id, group id, author id), so the
 * superclass targetId holds the topic id and drafts are cached by topic and reply target, as
 * CommentBar reads them. The fields keep their names: groupId holds the topic id, topicId the
 * group id and parentTopicId the author id, in the order commentGroupTopicRequest takes them.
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
        // Storing null drops the draft for this topic and reply target.
        CommentCache.getInstance().cacheTopicComment(this.targetId, this.toCommentId, null);
    }

    @Override
    void saveCache() {
        CommentCache.getInstance().cacheTopicComment(this.targetId, this.toCommentId, getComment());
    }

    @Override
    CommentBean onCreateComment(long targetId, Long toCommentId) {
        // Called from the super constructor, before the fields are assigned.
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
        GroupManager.getInstance().commentGroupTopicRequest(context, groupId, getComment(), topicId, parentTopicId, new ActionTask.ResultCallback<IdResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, IdResponseBean responseBean) {
                if (callback != null) {
                    callback.onActionFinish(responseBean);
                }
            }
        });
    }
}
