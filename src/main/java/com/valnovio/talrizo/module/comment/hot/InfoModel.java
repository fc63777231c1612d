/*
 * Keeps the paged list of hot comments for one info item, with srcId narrowed to int for each
 * InfosManager call. The list starts from the manager's cache, refreshHot replaces it with page 0,
 * and loadMoreHot appends the page after pageIndex. A comment-update notice reloads the list from
 * the cache. Each successful load recomputes hasMore and asks XModel.updateUsers to fetch the
 * authors and reply targets.
 */
package com.valnovio.talrizo.module.comment.hot;

import android.content.Context;

import com.talrizo.core.app.Model;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.InfoCommentBean;
import com.talrizo.core.bean.response.InfoCommentsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.infos.InfosManager;
import com.talrizo.core.network.action.HttpRequest;
import com.talrizo.core.network.action.HttpResponse;
import com.talrizo.core.network.action.NetworkTask;

public class InfoModel extends XModel<InfoCommentBean> {
    /**
     * Last page loaded successfully; refreshHot sets it to 0 and loadMoreHot advances it only when
     * a page arrives.
     */
    int pageIndex;
    boolean hasMore;
    InfoModel(long srcId) {
        super(srcId);
        // Gives the screen cached items at once; a null or empty cache just leaves the list empty.
        this.setHotItems(InfosManager.getInstance().getCachedHotComments((int)srcId));
    }

    @Override
    void refreshHot(Context context, final ICallback callback) {
        InfosManager.getInstance().loadHotPage(context,(int)srcId, 0, pageSize, new NetworkTask.INetworkListener<InfoCommentsResponseBean>() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response, InfoCommentsResponseBean result) {
                boolean success = ResponseBean.isSuccess(result);
                if (success) {
                    // Set only on success, so a failed refresh leaves the previous list, page and
                    // hasMore untouched.
                    pageIndex = 0;
                    if (result.getTotal()!=null) {
                        setAllHotItemsCount(result.getTotal());
                    }
                    setHotItems(result.getComments());
                    updateUsers(context);
                    // Recomputed from this page alone, using the isLast flag, the returned
                    // comments and pageSize.
                    hasMore = ResponseBean.hasMore(result.isLast(), result.getComments(), pageSize);
                }

                if (callback!=null) {
                    // Reports failure as well as success, so the caller always hears back.
                    callback.onActionFinish(success);
                }

            }
        });
    }

    @Override
    void loadMoreHot(Context context, final ICallback callback) {
        // Kept local until the response succeeds: from pageIndex 0 this asks for page 1, and only
        // a successful reply moves pageIndex to 1, so a failure repeats the same page next time.
        final int pageIndex = this.pageIndex+1;
        InfosManager.getInstance().loadHotPage(context, (int)srcId, pageIndex, pageSize, new NetworkTask.INetworkListener<InfoCommentsResponseBean>() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response, InfoCommentsResponseBean result) {
                boolean success = ResponseBean.isSuccess(result);
                if (success) {
                    InfoModel.this.pageIndex = pageIndex;
                    if (result.getTotal()!=null) {
                        setAllHotItemsCount(result.getTotal());
                    }
                    // Adds the page to the end of the existing list instead of replacing it.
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
        // Drops every loaded page and takes the list InfosManager now holds in its cache.
        this.setHotItems(InfosManager.getInstance().getCachedHotComments((int)srcId));
    }

    @Override
    CommentBean getCommentBeanFromCache(long toCommentId) {
        // Lets updateUsers find the comment a reply is aimed at, so its users can be fetched too.
        return InfosManager.getInstance().getCachedInfoComment(toCommentId);
    }



}
