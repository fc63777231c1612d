/*
 * Loads and pages one program's comments through ProgramManager, twenty per request, converting
 * the owner id to int for each call. A list built without a maxId starts from the cached comments
 * and hot comments. One built with a maxId starts empty, and its first loadMore pages from maxId
 * plus one. refresh replaces the main list, loadMore appends to it and refreshHot replaces the hot
 * list; each one updates the shared totals when the response carries a total and reports success
 * to its callback.
 */
package com.valnovio.talrizo.module.comment;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramCommentBean;
import com.talrizo.core.bean.response.ProgramCommentsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

public class ProgramCommentList extends CommentList<ProgramCommentBean> {

    /**
     * False until a successful refresh or loadMore sets it from the response.
     */
    boolean hasMore;

    ProgramCommentList(long programId, Long maxId){
        super(programId, maxId);
        // Only a list opened without a starting id takes the cached pages; starting at a given id
        // leaves the lists empty so paging begins from that id.
        if (maxId == null) {
            setItems(ProgramManager.getInstance().getCachedProgramComments((int)(programId)));
            setHotItems(ProgramManager.getInstance().getCachedHotComments((int)(programId)));
        }
    }

    @Override
    void deleteComment(Context context, long commentId, final ModelNotifier.ResponseCallback callback) {
        ProgramManager.getInstance().requestDeleteComment(context, (int) ownerId, commentId, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                if (callback != null) {
                    // The response bean is passed on as is; the local lists are not changed here,
                    // so a deleted comment stays in the list until it is reloaded.
                    callback.onActionFinish(responseBean);
                }
            }
        });
    }

    @Override
    boolean hasMore() {
        return hasMore;
    }


    @Override
    Boolean supportsHot() {
        return false;
    }

    @Override
    ProgramCommentBean getNewestItem(long id) {
        return ProgramManager.getInstance().getCachedProgramComment(id);
    }

    @Override
    void loadCachedItems() {
        setItems(ProgramManager.getInstance().getCachedProgramComments((int)(ownerId)));
        setHotItems(ProgramManager.getInstance().getCachedHotComments((int)(ownerId)));
    }

    @Override
    void loadMore(Context context, final BooleanCallback callback) {
        ProgramManager.getInstance().requestLoadMoreComments(context, (int)(ownerId), getLastItemId(), 20, new ActionTask.ResultCallback<ProgramCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ProgramCommentsResponseBean responseBean) {
                boolean success = ResponseBean.isSuccess(responseBean);
                if (success) {
                    // A response without a total keeps the previous shared count.
                    if (responseBean.getTotal() != null){
                        setAllItemsCount(responseBean.getTotal());
                    }
                    addItems(responseBean.getComments());
                    // Updated only on success; a failed page leaves the list, the count and
                    // hasMore as they were, and the callback still runs with false.
                    hasMore = ResponseBean.hasMore(responseBean.isLast(), responseBean.getComments(), 20);
                }
                if (callback != null) {
                    callback.onActionFinish(success);
                }
            }
        });
    }

    @Override
    void refresh(Context context, final BooleanCallback callback) {
        ProgramManager.getInstance().requestRefreshComments(context, (int)(ownerId), 20, new ActionTask.ResultCallback<ProgramCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ProgramCommentsResponseBean responseBean) {
                boolean success = ResponseBean.isSuccess(responseBean);
                if (success) {
                    if (responseBean.getTotal() != null){
                        setAllItemsCount(responseBean.getTotal());
                    }
                    // Replaces rather than appends; an empty or null page leaves the list cleared.
                    setItems(responseBean.getComments());
                    hasMore = ResponseBean.hasMore(responseBean.isLast(), responseBean.getComments(), 20);
                }
                if (callback != null) {
                    callback.onActionFinish(success);
                }
            }
        });
    }

    @Override
    void refreshHot(Context context, final BooleanCallback callback) {
        // Fetches only the first page of 20; getHotItems exposes at most three of these.
        ProgramManager.getInstance().loadHotPage(context, (int)(ownerId), 0, 20, new ActionTask.ResultCallback<ProgramCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ProgramCommentsResponseBean responseBean) {
                boolean success = ResponseBean.isSuccess(responseBean);
                if (success) {
                    setHotItems(responseBean.getComments());
                    if (responseBean.getTotal() != null) {
                        setAllHotItemsCount(responseBean.getTotal());
                    }
                }
                if (callback != null) {
                    callback.onActionFinish(success);
                }
            }
        });
    }

}
