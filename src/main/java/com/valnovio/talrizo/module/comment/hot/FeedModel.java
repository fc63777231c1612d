/*
 * Keeps the paged list of hot comments for one feed item. The constructor seeds the list from
 * FeedManager's cache, refreshHot reloads page 0, loadMoreHot appends the next page, and
 * onCommentUpdate reseeds the list from the cache when the comment-update notice arrives.
 * pageIndex and hasMore carry the paging position between calls, and each successful load calls
 * updateUsers to fetch the users the comments mention.
 */
package com.valnovio.talrizo.module.comment.hot;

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
     * Index of the last page loaded successfully; it changes only inside the request callbacks.
     */
    int pageIndex;
    boolean hasMore;
    FeedModel(long srcId) {
        super(srcId);
        // Shows cached comments before any network call; a null or empty cache leaves the list
        // empty.
        this.setHotItems(FeedManager.getInstance().getCachedHotComments(srcId));
    }


    @Override
    void refreshHot(Context context, final ICallback callback) {
        // Asks for page 0 with a literal size of 20, equal to pageSize; hasMore below is judged
        // against pageSize, so changing one without the other would misjudge whether more pages
        // exist.
        FeedManager.getInstance().loadHotPage(context, srcId, 0, 20, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FeedCommentsResponseBean result) {
                boolean success = ResponseBean.isSuccess(result);
                if (success) {
                    // Reset only on success, so a failed refresh keeps the old list and paging
                    // position.
                    pageIndex = 0;
                    if (result.getTotal()!=null) {
                        setAllHotItemsCount(result.getTotal());
                    }
                    setHotItems(result.getComments());
                    updateUsers(context);
                    hasMore = ResponseBean.hasMore(result.isLast(), result.getComments(), pageSize);
                }

                if (callback!=null) {
                    // The callback runs on failure too, carrying the flag, so the caller learns of
                    // both outcomes.
                    callback.onActionFinish(success);
                }

            }
        });
    }

    @Override
    void loadMoreHot(Context context, final ICallback callback) {
        // The next page number lives in a local and is written back only on success. With
        // pageIndex 2 the request asks for page 3; if it fails, pageIndex stays 2 and the next
        // call retries page 3.
        final int pageIndex = this.pageIndex+1;
        FeedManager.getInstance().loadHotPage(context,srcId, pageIndex, pageSize, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FeedCommentsResponseBean result) {
                boolean success = ResponseBean.isSuccess(result);
                if (success) {
                    FeedModel.this.pageIndex = pageIndex;
                    if (result.getTotal()!=null) {
                        setAllHotItemsCount(result.getTotal());
                    }
                    // Appends rather than replaces, so items keep the order in which the pages
                    // arrived.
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
        // Replaces the whole list, including pages appended by loadMoreHot, with whatever
        // FeedManager now has cached.
        this.setHotItems(FeedManager.getInstance().getCachedHotComments(srcId));
    }

    @Override
    CommentBean getCommentBeanFromCache(long toCommentId) {
        // updateUsers calls this to find the comment a reply points to.
        return FeedManager.getInstance().getCachedComment(toCommentId);
    }

}
