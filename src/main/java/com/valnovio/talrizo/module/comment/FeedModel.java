/*
 * Keeps the feed comment list and its hot comments in the shared XModel state, using FeedManager
 * for both cached data and network pages. The constructor fills both lists from cache unless a
 * start comment id is given. After a successful refresh, loadMore or refreshHot, the callback
 * updates lists and counts, then calls updateUsers before the caller's callback gets the success
 * flag. A comment-update notification reloads both lists from cache, and getCommentBeanFromCache
 * lets updateUsers find the comments being replied to.
 */
package com.valnovio.talrizo.module.comment;

import android.content.Context;

import com.talrizo.core.app.Model;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.FeedCommentBean;
import com.talrizo.core.bean.response.FeedCommentsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

public class FeedModel extends XModel<FeedCommentBean> {
    /**
     * Holds the paging result of the last successful refresh or loadMore; it stays false until one
     * succeeds.
     */
    boolean hasMore;

    FeedModel(long srcId, Long fromId) {
        super(srcId, fromId);
        // When fromId is given, the list starts empty so that the first loadMore pages from that
        // comment, because getLastId then returns fromId + 1.
        if (fromId==null) {
            setHotItems(FeedManager.getInstance().getCachedHotComments(srcId));
            setItems(FeedManager.getInstance().getCachedComments(srcId));
        }
    }

    @Override
    void refresh(final Context context, final Model.ICallback callback) {
        FeedManager.getInstance().refreshComments(context, srcId, pageSize, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse httpResponse, FeedCommentsResponseBean responseBean) {
                // On failure the model is left unchanged, but the callback still runs and receives
                // false.
                boolean success = ResponseBean.isSuccess(responseBean);
                if (success) {
                    // If the total is missing, the stored count is kept rather than reset to zero.
                    if (responseBean.getTotal() != null) {
                        setAllItemsCount(responseBean.getTotal());
                    }
                    // Refresh replaces the list, so earlier pages are dropped and the next
                    // loadMore continues from the last comment of this page.
                    setItems(responseBean.getComments());
                    hasMore = ResponseBean.hasMore(responseBean.isLast(), responseBean.getComments() , pageSize);
                    updateUsers(context);
                }
                if (callback != null) {
                    callback.onActionFinish(success);
                }
            }
        });
    }

    @Override
    void loadMore(final Context context, final Model.ICallback callback) {
        // getLastId returns the id of the last loaded comment, so the server sends the page that
        // follows it.
        FeedManager.getInstance().loadMoreComments(context, srcId, getLastId(), pageSize, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse httpResponse, FeedCommentsResponseBean responseBean) {
                boolean success = ResponseBean.isSuccess(responseBean);
                if (success) {
                    if (responseBean.getTotal() != null) {
                        setAllItemsCount(responseBean.getTotal());
                    }
                    // The page is appended, so getLastId now points at the last comment of this
                    // page.
                    addItems(responseBean.getComments());
                    hasMore = ResponseBean.hasMore(responseBean.isLast(), responseBean.getComments() , pageSize);
                    // Listeners see the appended page right away; updateUsers sends its own update
                    // once the users arrive.
                    notifyModelUpdate();
                    updateUsers(context);
                }
                if (callback != null) {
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
        setItems(FeedManager.getInstance().getCachedComments(srcId));
        setHotItems(FeedManager.getInstance().getCachedHotComments(srcId));
    }

    @Override
    void refreshHot(final Context context, final Model.ICallback callback) {
        // Hot comments are always fetched from offset 0; getHotItems shows at most three, and
        // hasMoreHot reports whether more than that came back.
        FeedManager.getInstance().loadHotPage(context, srcId, 0, pageSize, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse httpResponse, FeedCommentsResponseBean responseBean) {
                boolean success = ResponseBean.isSuccess(responseBean);
                if (success) {
                    if (responseBean.getTotal() != null) {
                        setAllHotItemsCount(responseBean.getTotal());
                    }
                    setHotItems(responseBean.getComments());
                    updateUsers(context);
                }
                if (callback != null) {
                    callback.onActionFinish(success);
                }
            }
        });
    }

    @Override
    CommentBean getCommentBeanFromCache(long commentId) {
        return FeedManager.getInstance().getCachedComment(commentId);
    }
}
