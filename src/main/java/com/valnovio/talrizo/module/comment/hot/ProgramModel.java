/*
 * Keeps the paged list of hot comments for one program, passing srcId narrowed to int to each
 * ProgramManager call. The constructor fills the list from the manager's cache, refreshHot swaps
 * in page 0, and loadMoreHot adds the page after pageIndex. onCommentUpdate restores the cached
 * list when the comment-update notice fires. After each successful load hasMore is recomputed and
 * updateUsers fetches the users named by the comments and the comments they reply to.
 */
package com.valnovio.talrizo.module.comment.hot;

import android.content.Context;

import com.talrizo.core.app.Model;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.ProgramCommentBean;
import com.talrizo.core.bean.response.ProgramCommentsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

public class ProgramModel extends XModel<ProgramCommentBean>{
    /**
     * Page last loaded successfully; a failed request never changes it.
     */
    int pageIndex;
    boolean hasMore;
    ProgramModel(long srcId) {
        super(srcId);
        // Cached comments are visible before the first request; null or empty cache gives an empty
        // list.
        this.setHotItems(ProgramManager.getInstance().getCachedHotComments((int)srcId));
    }

    @Override
    void refreshHot(Context context, final ICallback callback) {
        ProgramManager.getInstance().loadHotPage(context, (int)srcId, 0, pageSize, new ActionTask.ResultCallback<ProgramCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramCommentsResponseBean result) {
                boolean success = ResponseBean.isSuccess(result);
                if (success) {
                    // Only a successful response resets paging and replaces the list; on failure
                    // the old state stays.
                    pageIndex = 0;
                    if (result.getTotal()!=null) {
                        setAllHotItemsCount(result.getTotal());
                    }
                    setHotItems(result.getComments());
                    updateUsers(context);
                    // Decides whether loadMoreHot has anything left, from isLast, the page's
                    // comments and pageSize.
                    hasMore = ResponseBean.hasMore(result.isLast(), result.getComments(), pageSize);
                }

                if (callback!=null) {
                    // Called whether or not the load worked, with the success flag.
                    callback.onActionFinish(success);
                }

            }
        });
    }

    @Override
    void loadMoreHot(Context context, final ICallback callback) {
        // Page to request, written back only on success: after page 1 this asks for page 2, and a
        // failed request leaves pageIndex at 1 so the same page is tried again.
        final int pageIndex = this.pageIndex+1;
        ProgramManager.getInstance().loadHotPage(context,  (int)srcId, pageIndex, pageSize, new ActionTask.ResultCallback<ProgramCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ProgramCommentsResponseBean result) {
                boolean success = ResponseBean.isSuccess(result);
                if (success) {
                    ProgramModel.this.pageIndex = pageIndex;
                    if (result.getTotal()!=null) {
                        setAllHotItemsCount(result.getTotal());
                    }
                    // Later pages go after earlier ones, in arrival order.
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
        // Any pages appended since are discarded in favour of ProgramManager's cached list.
        this.setHotItems(ProgramManager.getInstance().getCachedHotComments((int)srcId));
    }

    @Override
    CommentBean getCommentBeanFromCache(long toCommentId) {
        // Used by updateUsers to resolve the comment a reply points to, from ProgramManager's
        // cache.
        return ProgramManager.getInstance().getCachedProgramComment(toCommentId);
    }

}
