/*
 * Keeps the hot-comment list for one info article. It starts from the info manager's cached hot
 * comments, and onCommentUpdated restores the list from that cache. refreshHot loads page 0 and
 * replaces the list, while loadMoreHot loads the next page and appends it. Each load updates
 * loadedPage, the total and hasMoreItems only on success, then reports success or failure to the
 * callback. Every manager call takes the article id narrowed to int.
 */
package com.valnovio.talrizo.module.comment.hot;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.InfoCommentBean;
import com.talrizo.core.bean.response.InfoCommentsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

public class InfoCommentHotModel extends HotCommentList<InfoCommentBean> {
    /**
     * Page counter shared by the two loaders. Refresh sets it to 0, and each successful load-more
     * raises it by one.
     */
    int loadedPage;
    /**
     * Holds the server's answer on whether pages remain. It is false before any load succeeds.
     */
    boolean hasMoreItems;

    InfoCommentHotModel(long targetId) {
        super(targetId);

        setHotItems(InfoManager.getInstance().getCachedHotComments((int) targetId));
    }

    @Override
    boolean hasMoreHot() {
        return hasMoreItems;
    }

    @Override
    Boolean isHotEmpty() {
        InfoBean info = InfoManager.getInstance().getCachedInfo((int) targetId);

        // The author is stored as a string, so the user's numeric id is turned into text for
        // comparison; user id 42 matches the author "42". Returns null when the info is not cached
        // or has no author.
        return info != null && info.getAuthor() != null ? info.getAuthor().equals("" + ContextManager.getInstance().getCurrentUser().getId()) : null;
    }

    @Override
    void onCommentUpdated() {
        setHotItems(InfoManager.getInstance().getCachedHotComments((int) targetId));
    }

    @Override
    void deleteComment(Context context, long commentId, final ModelNotifier.ResponseCallback callback) {
        // The long target id is narrowed to int because the info manager's calls take an int id.
        // The server's response goes back unchanged.
        InfoManager.getInstance().requestDeleteComment(context, (int) targetId, commentId, new ActionTask.ResultCallback<ResponseBean>() {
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
        // Computed before the request and stored only when the response succeeds. A failed page is
        // therefore requested again on the next attempt.
        final int nextPage = loadedPage + 1;
        InfoManager.getInstance().loadHotPage(context, (int) targetId, nextPage, 20, new ActionTask.ResultCallback<InfoCommentsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, InfoCommentsResponseBean responseBean) {
                boolean ok = ResponseBean.isSuccess(responseBean);
                if (ok) {
                    loadedPage = nextPage;
                    // A missing total leaves the count from the last response that carried one.
                    if (responseBean.getTotal() != null) {
                        setAllHotItemsCount(responseBean.getTotal());
                    }
                    // Appended after the existing items, following the order the server returns.
                    addHotItems(responseBean.getComments());
                    // Uses the isLast flag together with the returned comments, measured against
                    // the requested page size of 20.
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
        // Page 0 replaces everything loaded so far, and the page counter restarts from it.
        InfoManager.getInstance().loadHotPage(context, (int) targetId, 0, 20, new ActionTask.ResultCallback<InfoCommentsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, InfoCommentsResponseBean responseBean) {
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
