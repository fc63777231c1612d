/*
 * Keeps one feed, its ordered praise list and a user map for the praise screen, and wraps
 * FeedManager's praise, cancel, thank, refresh and load-more requests. Each wrapper calls
 * notifyModelUpdate before passing the raw result on to the caller's callback. Praise actions
 * notify only on success; list loads notify either way. List loads and setPraise also request the
 * users and user stats missing from UserManager's cache, and each successful lookup notifies
 * again. setFeedBean must be called first, because refresh, loadMore and isOwnFeed read the feed.
 */
package com.valnovio.talrizo.module.feed.praise;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.PraiseFeedBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.PraiseFeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class FeedPraiseModel extends ModelNotifier {

    private FeedBean feedBean;
    private List<PraiseFeedBean> praiseList;
    /**
     * A concurrent map that is exposed and replaceable through getUsers and setUsers.
     */
    private Map<Long, UserBean> usersMap = new ConcurrentHashMap<Long, UserBean>();

    /**
     * Builds two id lists from the praisers: users missing from the user cache, and users missing
     * from the stats cache. It sends at most one query per list, through the application context.
     * For example, with three praisers where only the second is cached as a user and none have
     * stats, the first query gets ids 1 and 3 and the second gets all three.
     */
    private void updateUsersPraise(Context context, List<PraiseFeedBean> praiseList) {
        if (praiseList != null) {
            List<Long> queryUserIds = new ArrayList(praiseList.size());
            List<Long> queryPraiseIds = new ArrayList();
            for (PraiseFeedBean s : praiseList) {
                if (UserManager.getInstance().getCachedUser(s.getUserId()) == null) {
                    queryUserIds.add(s.getUserId());
                }
                if (UserManager.getInstance().getCachedUserState(s.getUserId()) == null) {
                    queryPraiseIds.add(s.getUserId());
                }
            }

            // Empty lists send no request, so a fully cached page causes no extra update.
            if (queryUserIds.size() > 0) {
                UserManager.getInstance().queryUsers(AppManager.getInstance().getAppContext(), queryUserIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UsersResponseBean result) {
                        if (ResponseBean.isSuccess(result)) {
                            notifyModelUpdate();
                        }
                    }
                });
            }
            if (queryPraiseIds.size() > 0) {
                UserManager.getInstance().queryUserStates(AppManager.getInstance().getAppContext(), queryPraiseIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UserStatsResponseBean result) {
                        if (ResponseBean.isSuccess(result)) {
                            notifyModelUpdate();
                        }
                    }
                });
            }
        }
    }

    /**
     * The update is raised before the caller's callback runs, so the caller sees a redrawn screen
     * before it dismisses its loader.
     */
    public void cancelPraise(Context context, final ActionTask.ResultCallback<ResponseBean> callback) {
        FeedManager.getInstance().requestCancelPraiseFeed(context, feedBean, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean result) {
                if (actionResponse.isSuccess() && result != null && result.isSuccess()) {
                    notifyModelUpdate();
                }
                if (callback != null) {
                    callback.actionFinished(actionRequest, actionResponse, result);
                }
            }
        });
    }

    public FeedBean getFeedBean() {
        return feedBean;
    }

    /**
     * Returns false when no feed is set, rather than failing.
     */
    public boolean isOwnFeed() {
        return feedBean != null && feedBean.getUserId() == ContextManager.getInstance().getCurrentUser().getId();
    }

    public List<PraiseFeedBean> getPraise() {
        return this.praiseList;
    }

    public Map<Long, UserBean> getUsers() {
        return this.usersMap;
    }

    public void loadMore(final Context context, final ActionTask.ResultCallback<PraiseFeedsResponseBean> callback) {
        // The cursor is the id of the last loaded praise, or 0 when nothing is loaded, so a
        // load-more on an empty list starts from the server's first page.
        long loadMorePraiseTime = 0;
        if (this.praiseList != null && this.praiseList.size() > 0) {
            loadMorePraiseTime = this.praiseList.get(this.praiseList.size() - 1).getId();
        }
        FeedManager.getInstance().requestLoadMorePariseFeedList(context, feedBean.getId(), loadMorePraiseTime, 20, new ActionTask.ResultCallback<PraiseFeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, PraiseFeedsResponseBean result) {
                // New praises are appended in server order; on failure the existing list is left
                // untouched.
                if (result != null && result.isSuccess()) {
                    List<PraiseFeedBean> tasks = result.getPraiseFeeds();
                    if (praiseList == null) {
                        praiseList = new ArrayList(tasks != null ? tasks.size() : 0);
                    }
                    if (tasks != null) {
                        praiseList.addAll(tasks);
                    }
                }
                // Notifies even on failure, so the screen redraws from whatever list it already
                // has.
                notifyModelUpdate();
                // A non-null but failed result still passes along its praise list, if any, for the
                // user and stats lookups.
                updateUsersPraise(context, result != null ? result.getPraiseFeeds() : null);
                if (callback != null) {
                    callback.actionFinished(actionRequest, actionResponse, result);
                }
            }
        });
    }

    public void praise(Context context, final ActionTask.ResultCallback<ResponseBean> callback) {
        FeedManager.getInstance().requestPraiseFeed(context, feedBean, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean result) {
                if (actionResponse.isSuccess() && result != null && result.isSuccess()) {
                    notifyModelUpdate();
                }
                if (callback != null) {
                    callback.actionFinished(actionRequest, actionResponse, result);
                }
            }
        });
    }

    public void refresh(final Context context, final ActionTask.ResultCallback<PraiseFeedsResponseBean> callback) {
        FeedManager.getInstance().requestRefreshPariseFeedList(context, feedBean.getId(), 20, new ActionTask.ResultCallback<PraiseFeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, PraiseFeedsResponseBean result) {
                // A refresh replaces the list with a fresh copy only when a list came back;
                // otherwise the previous entries stay.
                if (result != null && result.isSuccess() && result.getPraiseFeeds() != null) {
                    praiseList = new ArrayList(result.getPraiseFeeds());
                }
                notifyModelUpdate();
                updateUsersPraise(context, result != null ? result.getPraiseFeeds() : null);
                if (callback != null) {
                    callback.actionFinished(actionRequest, actionResponse, result);
                }
            }
        });
    }

    /**
     * Must be set before refresh or loadMore, which read the feed's id without a null check.
     */
    public void setFeedBean(FeedBean feedBean) {
        this.feedBean = feedBean;
    }

    public void setPraise(Context context, List<PraiseFeedBean> praiseList) {
        // Stores the caller's list object itself, so later loadMore appends go into that same list
        // until a refresh swaps in a copy.
        this.praiseList = praiseList;
        updateUsersPraise(context, praiseList);
    }

    public void setUsers(Map<Long, UserBean> usersMap) {
        this.usersMap = usersMap;
    }

    public void thankPraise(Context context, PraiseFeedBean bean, final ActionTask.ResultCallback<ResponseBean> callback) {
        FeedManager.getInstance().requestThankPraiseFeed(context, bean, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean result) {
                if (actionResponse.isSuccess() && result != null && result.isSuccess()) {
                    notifyModelUpdate();
                }
                if (callback != null) {
                    callback.actionFinished(actionRequest, actionResponse, result);
                }
            }
        });
    }
}
