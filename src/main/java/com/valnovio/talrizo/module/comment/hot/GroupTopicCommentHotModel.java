/*
 * Keeps the hot-comment list for one group topic. The constructor fills it from the group
 * manager's cache and onCommentUpdated refills it the same way. refreshHot and loadMoreHot fetch
 * pages of 20 from the server. They update the shared paging fields only on success and pass the
 * outcome to the caller's callback. deleteComment hands the request to the group manager and
 * returns its response unchanged. isHotEmpty reports whether the signed-in user owns the cached
 * topic.
 */
package com.valnovio.talrizo.module.comment.hot;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicCommentBean;
import com.talrizo.core.bean.response.GroupTopicCommentsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

public class GroupTopicCommentHotModel extends HotCommentList<GroupTopicCommentBean> {
    /**
     * Last page index merged in: 0 after a refresh, then 1, 2 and so on as load-more calls
     * succeed.
     */
    int loadedPage;
    /**
     * Stays false until the first successful load sets it from the server's answer.
     */
    boolean hasMoreItems;

    GroupTopicCommentHotModel(long targetId) {
        super(targetId);

        // The hot-comment cache lookup takes an int, so the long topic id is narrowed here. The
        // load, delete and topic lookups use the long id as is.
        setHotItems(GroupManager.getInstance().getCachedHotComments((int) targetId));
    }

    @Override
    boolean hasMoreHot() {
        return hasMoreItems;
    }

    @Override
    Boolean isHotEmpty() {
        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(targetId);

        // True when the topic's author id equals the current user's id. Null when the topic is not
        // in the cache, which callers comparing with Boolean.TRUE treat as no.
        return topic != null ? topic.getUserId() == ContextManager.getInstance().getCurrentUser().getId() : null;
    }

    @Override
    void onCommentUpdated() {
        setHotItems(GroupManager.getInstance().getCachedHotComments((int) targetId));
    }

    @Override
    void deleteComment(Context context, long commentId, final ModelNotifier.ResponseCallback callback) {
        GroupManager.getInstance().requestDeleteComment(context, targetId, commentId, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
                if (callback != null) {
                    callback.onActionFinish(responseBean);
                }
            }
        });
    }

    @Override
    void loadMoreHot(Context context, final ModelNotifier.BooleanCallback callback) {
        // nextPage is captured for the callback and copied into loadedPage only after success. A
        // failed attempt is then retried with the same page number.
        final int nextPage = loadedPage + 1;
        GroupManager.getInstance().loadHotCommentPage(context, targetId, nextPage, 20, new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicCommentsResponseBean responseBean) {
                boolean ok = ResponseBean.isSuccess(responseBean);
                if (ok) {
                    loadedPage = nextPage;
                    // When the server sends no total, the previously set count stays in place.
                    if (responseBean.getTotal() != null) {
                        setAllHotItemsCount(responseBean.getTotal());
                    }
                    // Appends to the list. Calling this without a prior refresh adds onto whatever
                    // the cache seeded.
                    addHotItems(responseBean.getComments());
                    // Decided by the isLast flag together with how the returned comments compare
                    // with the page size of 20.
                    hasMoreItems = ResponseBean.hasMore(responseBean.isLast(), responseBean.getComments(), 20);
                }
                if (callback != null) {
                    callback.onActionFinish(ok);
                }
            }
        });
    }

    @Override
    void refreshHot(Context context, final ModelNotifier.BooleanCallback callback) {
        // Page 0 is reloaded and the list is replaced, so anything appended by earlier load-more
        // calls is dropped.
        GroupManager.getInstance().loadHotCommentPage(context, targetId, 0, 20, new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicCommentsResponseBean responseBean) {
                boolean ok = ResponseBean.isSuccess(responseBean);
                if (ok) {
                    loadedPage = 0;
                    if (responseBean.getTotal() != null) {
                        setAllHotItemsCount(responseBean.getTotal());
                    }
                    setHotItems(responseBean.getComments());
                    hasMoreItems = ResponseBean.hasMore(responseBean.isLast(), responseBean.getComments(), 20);
                }
                if (callback != null) {
                    callback.onActionFinish(ok);
                }
            }
        });
    }

}
