/*
 * Keeps the comment list and hot comments of an info item in the shared XModel state, using
 * InfosManager for cached data and network pages. The manager takes an int id, so every call
 * narrows srcId with an int cast. The constructor fills both lists from cache unless a start
 * comment id is given. Each successful network callback updates lists and counts and then calls
 * updateUsers before the caller learns the result. The comment-update notification reloads both
 * lists from cache.
 */
package com.valnovio.talrizo.module.comment;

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
     * Holds the paging result of the last successful refresh or loadMore; it stays false before
     * either has succeeded.
     */
    boolean hasMore;

    InfoModel(long srcId, Long fromId) {
        super(srcId, fromId);
        // A start comment id means the list begins empty, so the first loadMore asks for comments
        // after fromId + 1, as computed by getLastId.
        if (fromId==null) {
            setItems(InfosManager.getInstance().getCachedInfoComments((int)srcId));
            setHotItems(InfosManager.getInstance().getCachedHotComments((int)srcId));
        }
    }

    @Override
    void refresh(final Context context, final Model.ICallback callback) {
        InfosManager.getInstance().requestRefreshComments(context, (int)srcId, pageSize, new NetworkTask.INetworkListener<InfoCommentsResponseBean>() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse httpResponse, InfoCommentsResponseBean responseBean) {
                // A failed response changes nothing in the model; the callback is still called,
                // with false.
                boolean success = ResponseBean.isSuccess(responseBean);
                if (success) {
                    // A null total keeps whatever count was stored before.
                    if (responseBean.getTotal() != null) {
                        setAllItemsCount(responseBean.getTotal());
                    }
                    // Replacing the list resets paging, so the next getLastId comes from the last
                    // comment of this page.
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
        // The cursor is the id of the last comment already held, or fromId + 1 when nothing has
        // been loaded.
        InfosManager.getInstance().requestLoadMoreComments(context, (int)srcId, getLastId(), pageSize, new NetworkTask.INetworkListener<InfoCommentsResponseBean>() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse httpResponse, InfoCommentsResponseBean responseBean) {
                boolean success = ResponseBean.isSuccess(responseBean);
                if (success) {
                    if (responseBean.getTotal() != null) {
                        setAllItemsCount(responseBean.getTotal());
                    }
                    // New comments are appended. Unlike the feed model, no update is sent here
                    // before the user fetch; listeners learn of the page through the callback or
                    // the later user update.
                    addItems(responseBean.getComments());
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
    boolean hasMore() {
        return hasMore;
    }

    @Override
    void onCommentUpdate() {
        setItems(InfosManager.getInstance().getCachedInfoComments((int)srcId));
        setHotItems(InfosManager.getInstance().getCachedHotComments((int)srcId));
    }

    @Override
    void refreshHot(final Context context, final Model.ICallback callback) {
        // Hot comments always start at offset 0 and ask for pageSize entries, while getHotItems
        // exposes only the first three.
        InfosManager.getInstance().loadHotPage(context, (int) srcId, 0, pageSize, new NetworkTask.INetworkListener<InfoCommentsResponseBean>() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse httpResponse, InfoCommentsResponseBean responseBean) {
                boolean success = ResponseBean.isSuccess(responseBean);
                if (success) {
                    if (responseBean.getTotal() != null) {
                        // The hot total is stored under its own key, separate from the regular
                        // count.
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
        return InfosManager.getInstance().getCachedInfoComment(commentId);
    }
}
