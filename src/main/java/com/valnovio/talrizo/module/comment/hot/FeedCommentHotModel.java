/*
 * Keeps the hot-comment list for one feed post. The constructor seeds the list from the feed
 * manager's cache, refreshHot replaces it with page 0 from the server, and loadMoreHot appends the
 * next page. Both loads share loadedPage and hasMoreItems and change them only when the response
 * succeeds. Both then report the outcome through the Boolean callback so the list screen can
 * update its paging. onCommentUpdated reseeds from the cache, deleteComment forwards to the feed
 * manager, and isHotEmpty tells whether the signed-in user wrote the feed.
 */
package com.valnovio.talrizo.module.comment.hot;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.FeedCommentBean;
import com.talrizo.core.bean.response.FeedCommentsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

public class FeedCommentHotModel extends HotCommentList<FeedCommentBean> {
    /**
     * Index of the last page merged into the list. refreshHot resets it to 0 and loadMoreHot asks
     * for loadedPage + 1, so the first load-more after a refresh requests page 1.
     */
    int loadedPage;
    /**
     * Returned by hasMoreHot. It stays false until a load succeeds, so no further page is offered
     * before then.
     */
    boolean hasMoreItems;

    FeedCommentHotModel(long targetId) {
        super(targetId);

        setHotItems(FeedManager.getInstance().getCachedHotComments(targetId));
    }

    @Override
    boolean hasMoreHot() {
        return hasMoreItems;
    }

    @Override
    Boolean isHotEmpty() {
        FeedBean feed = FeedManager.getInstance().getCachedFeed(targetId);

        // Compares the feed author's id with the signed-in user's id. Returns null rather than
        // false when the feed is not cached, so callers must treat null as unknown.
        return feed != null ? feed.getUserId() == ContextManager.getInstance().getCurrentUser().getId() : null;
    }

    @Override
    void onCommentUpdated() {
        setHotItems(FeedManager.getInstance().getCachedHotComments(targetId));
    }

    @Override
    void deleteComment(Context context, long commentId, final ModelNotifier.ResponseCallback callback) {
        FeedManager.getInstance().requestDeleteComment(context, targetId, commentId, new ActionTask.ResultCallback<ResponseBean>() {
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
        // The page is computed up front and stored only on success. A failed load therefore leaves
        // loadedPage alone and the next attempt asks again; for example, if page 2 fails, the
        // retry still requests page 2.
        final int nextPage = loadedPage + 1;
        FeedManager.getInstance().loadHotPage(context, targetId, nextPage, 20, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FeedCommentsResponseBean responseBean) {
                boolean ok = ResponseBean.isSuccess(responseBean);
                if (ok) {
                    loadedPage = nextPage;
                    // The total is optional in the response. When it is absent, the count from an
                    // earlier load is kept.
                    if (responseBean.getTotal() != null) {
                        setAllHotItemsCount(responseBean.getTotal());
                    }
                    addHotItems(responseBean.getComments());
                    // Derived from the isLast flag and from the returned comments measured against
                    // the page size of 20 sent in the request.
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
        // Always restarts at page 0 and replaces the list rather than appending to it.
        FeedManager.getInstance().loadHotPage(context, targetId, 0, 20, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FeedCommentsResponseBean responseBean) {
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
