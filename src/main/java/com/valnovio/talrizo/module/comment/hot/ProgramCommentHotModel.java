/*
 * Keeps the hot-comment list for one program. It is filled first from the program manager's cache
 * and refilled from it when onCommentUpdated is called. refreshHot fetches page 0 and replaces the
 * list, and loadMoreHot fetches loadedPage + 1 and appends. Both change the paging fields only on
 * success and always invoke the callback with the outcome. isHotEmpty always answers false, so for
 * programs only a user's own comments can be deleted from the list screen.
 */
package com.valnovio.talrizo.module.comment.hot;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramCommentBean;
import com.talrizo.core.bean.response.ProgramCommentsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

public class ProgramCommentHotModel extends HotCommentList<ProgramCommentBean> {
    /**
     * Last page merged in, starting at 0. The next load-more requests this value plus one.
     */
    int loadedPage;
    /**
     * False until a successful load reports that more pages exist.
     */
    boolean hasMoreItems;

    ProgramCommentHotModel(long targetId) {
        super(targetId);

        // The program manager takes int ids, so the long target id is narrowed for each call.
        setHotItems(ProgramManager.getInstance().getCachedHotComments((int) targetId));
    }

    @Override
    boolean hasMoreHot() {
        return hasMoreItems;
    }

    @Override
    Boolean isHotEmpty() {
        // A constant false: no extra delete rights exist for program comments.
        return false;
    }

    @Override
    void onCommentUpdated() {
        setHotItems(ProgramManager.getInstance().getCachedHotComments((int) targetId));
    }

    @Override
    void deleteComment(Context context, long commentId, final ModelNotifier.ResponseCallback callback) {
        // Forwards the server response, success or failure, to the caller, who decides how to
        // report it.
        ProgramManager.getInstance().requestDeleteComment(context, (int) targetId, commentId, new ActionTask.ResultCallback<ResponseBean>() {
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
        // If this request fails, loadedPage keeps its old value and the same page is asked for
        // next time; for example, after page 1 is merged, a failed page 2 is retried as page 2.
        final int nextPage = loadedPage + 1;
        ProgramManager.getInstance().loadHotPage(context, (int) targetId, nextPage, 20, new ActionTask.ResultCallback<ProgramCommentsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramCommentsResponseBean responseBean) {
                boolean ok = ResponseBean.isSuccess(responseBean);
                if (ok) {
                    loadedPage = nextPage;
                    // The total is used only when the server provides it.
                    if (responseBean.getTotal() != null) {
                        setAllHotItemsCount(responseBean.getTotal());
                    }
                    addHotItems(responseBean.getComments());
                    // Set from the isLast flag and from how the returned comments compare with the
                    // page size of 20.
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
        // Restarts at page 0 and replaces the whole list rather than appending to it.
        ProgramManager.getInstance().loadHotPage(context, (int) targetId, 0, 20, new ActionTask.ResultCallback<ProgramCommentsResponseBean>() {

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramCommentsResponseBean responseBean) {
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
