/*
 * Keeps the paged list of hot comments for one group topic. The cache lookups narrow srcId to int,
 * while the page requests to GroupManager pass it as long. The list starts from the cache,
 * refreshHot replaces it with page 0, and loadMoreHot appends the following page. The
 * comment-update notice reloads the list from the cache, and every successful load recomputes
 * hasMore and lets updateUsers fetch the users the comments refer to.
 */
package com.valnovio.talrizo.module.comment.hot;

import android.content.Context;

import com.talrizo.core.app.Model;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.GroupTopicCommentBean;
import com.talrizo.core.bean.response.GroupTopicCommentsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

public class TopicModel extends XModel<GroupTopicCommentBean> {
    /**
     * Last page index loaded successfully; only the callbacks below change it.
     */
    int pageIndex;
    boolean hasMore;
    TopicModel(long srcId) {
        super(srcId);
        // Fills the list from GroupManager's cache before any request; nothing cached means an
        // empty list.
        this.setHotItems(GroupManager.getInstance().getCachedHotComments((int)srcId));
    }

    @Override
    void refreshHot(Context context, final ICallback callback) {
        GroupManager.getInstance().loadHotCommentPage(context, srcId, 0, pageSize, new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicCommentsResponseBean result) {
                boolean success = ResponseBean.isSuccess(result);
                if (success) {
                    // A failed refresh skips this block, so list, page and hasMore keep their
                    // earlier values.
                    pageIndex = 0;
                    if (result.getTotal()!=null) {
                        setAllHotItemsCount(result.getTotal());
                    }
                    setHotItems(result.getComments());
                    updateUsers(context);
                    // Set from this page alone, using isLast, the returned comments and pageSize.
                    hasMore = ResponseBean.hasMore(result.isLast(), result.getComments(), pageSize);
                }

                if (callback!=null) {
                    // Always called once the request ends, carrying whether it succeeded.
                    callback.onActionFinish(success);
                }

            }
        });
    }

    @Override
    void loadMoreHot(Context context, final ICallback callback) {
        // Request the page after the last good one, but store it only on success: from page 0 this
        // asks for page 1, and a failure keeps pageIndex at 0.
        final int pageIndex = this.pageIndex+1;
        GroupManager.getInstance().loadHotCommentPage(context, srcId, pageIndex, pageSize, new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicCommentsResponseBean result) {
                boolean success = ResponseBean.isSuccess(result);
                if (success) {
                    TopicModel.this.pageIndex = pageIndex;
                    if (result.getTotal()!=null) {
                        setAllHotItemsCount(result.getTotal());
                    }
                    // Appends this page after those already held.
                    addHotItems(result.getComments());
                    updateUsers(context);
                    hasMore = ResponseBean.hasMore(result.isLast(), result.getComments(), pageSize);
                }

                if (callback!=null) {
                    callback.onActionFinish(success);
                }
            }
        });
    }

    @Override
    boolean hasMore() {
        return hasMore;
    }

    @Override
    void onCommentUpdate() {
        // Resets the list to GroupManager's cached hot comments, dropping appended pages.
        this.setHotItems(GroupManager.getInstance().getCachedHotComments((int)srcId));
    }

    @Override
    CommentBean getCommentBeanFromCache(long toCommentId) {
        // Reply targets for updateUsers are resolved through GroupManager's topic-comment cache.
        return GroupManager.getInstance().getCacheTopicComment(toCommentId);
    }

}
