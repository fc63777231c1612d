/*
 * Holds the state behind a feed's praise list: the feed, the praise entries loaded so far, and a
 * user map. refresh replaces the entries with the first page, and loadMore appends the next page
 * after the last loaded entry. Both then fetch any users and user states not yet cached. Praise,
 * cancel and thank requests go through FeedManager; they notify observers only on full success and
 * always forward the outcome to the caller's callback. A single load can notify observers up to
 * three times: when the list request ends and after each successful user or state fetch.
 */
package com.valnovio.talrizo.module.feed.praise;

import android.content.Context;

import com.talrizo.core.app.App;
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
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Model extends com.talrizo.core.app.Model {
    /**
     * Page size sent by both refresh and loadMore.
     */
    static final int pageSize = 20;

    private FeedBean feedBean;
    private List<PraiseFeedBean> praise;
    /**
     * Only setUsers replaces this map; updateUsers queries UserManager and never touches it.
     */
    private Map<Long, UserBean> users = new ConcurrentHashMap<>();

    /**
     * False with no feed; otherwise it calls getCurrentUser().getId(), so it expects a logged-in
     * user.
     */
    public boolean isMyFeed() {
        return feedBean != null && feedBean.getUserId() == ContextManager.getInstance().getCurrentUser().getId();
    }
    public FeedBean getFeedBean() {
        return feedBean;
    }

    public void setFeedBean(FeedBean feedBean) {
        this.feedBean = feedBean;
    }

    public List<PraiseFeedBean> getPraise() {
        return praise;
    }


    /**
     * Also starts fetching any missing users and states for the given entries.
     */
    public void setPraise(Context context, List<PraiseFeedBean> praise) {
        this.praise = praise;
        updateUsers(context, praise);
    }

    public Map<Long, UserBean> getUsers() {
        return users;
    }

    public void setUsers(Map<Long, UserBean> users) {
        this.users = users;
    }

    /**
     * Observers are notified only when the transport, the result and the server status all
     * succeed; the callback always receives the raw outcome, and the result may be null.
     */
    public void thankPraise(Context context, final PraiseFeedBean praiseFeedBean, final ActionTask.ResultCallback<ResponseBean> callback) {
        FeedManager.getInstance().requestThankPraiseFeed(context, praiseFeedBean, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if (response.isSuccess() == true && result != null && result.isSuccess() == true) {
                    notifyModelUpdate();
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }

    public void praise(Context context, final ActionTask.ResultCallback<ResponseBean> callback) {
        FeedManager.getInstance().requestPraiseFeed(context, feedBean, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if (response.isSuccess() == true && result != null && result.isSuccess() == true) {
                    notifyModelUpdate();
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }
    /**
     * Same notify-then-forward pattern as praise, for removing the praise.
     */
    public void cancelPraise(Context context, final ActionTask.ResultCallback<ResponseBean> callback) {
        FeedManager.getInstance().requestCancelPraiseFeed(context, feedBean, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                if (response.isSuccess() == true && result != null && result.isSuccess() == true) {
                    notifyModelUpdate();
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }

    public void refresh(final Context context, final ActionTask.ResultCallback<PraiseFeedsResponseBean> callback) {
        // Reads feedBean.getId(), so setFeedBean must come first.
        FeedManager.getInstance().requestRefreshPariseFeedList(context, feedBean.getId(), pageSize, new ActionTask.ResultCallback<PraiseFeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, PraiseFeedsResponseBean result) {
                // On failure the previous entries are kept, but observers are still notified and
                // the callback still runs.
                if (result != null && result.isSuccess() == true) {
                    praise = result.getPraiseFeeds();
                }
                notifyModelUpdate();
                // Users are fetched for the returned entries whenever a result object exists, even
                // if it reports failure.
                updateUsers(context, result != null ? result.getPraiseFeeds() : null);


                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        });

    }

    public void loadMore(final Context context, final ActionTask.ResultCallback<PraiseFeedsResponseBean> callback) {
        // The cursor is the id of the last loaded entry, or 0 when nothing is loaded; e.g. after
        // 20 entries ending with id 981, the request passes 981.
        long lastPraiseId = praise != null && praise.size() > 0 ? praise.get(praise.size() - 1).getId() : 0;
        FeedManager.getInstance().requestLoadMorePariseFeedList(context, feedBean.getId(), lastPraiseId, pageSize, new ActionTask.ResultCallback<PraiseFeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, PraiseFeedsResponseBean result) {
                if (result != null && result.isSuccess() == true) {
                    List<PraiseFeedBean> pfs = result.getPraiseFeeds();
                    // Created lazily so appending works even when no refresh has filled the list.
                    if (praise == null) {
                        praise = new ArrayList<>(pfs != null ? pfs.size() : 0);
                    }
                    if (pfs != null) {
                        // Entries are appended in the order the server returns them.
                        praise.addAll(pfs);
                    }
                }
                notifyModelUpdate();
                updateUsers(context, result != null ? result.getPraiseFeeds() : null);

                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }

    private void updateUsers(final Context context, List<PraiseFeedBean> pfs) {
        if (pfs != null) {
            // Two lists are needed because a user can be cached without its state, or the reverse.
            List<Long> unExistUsers = new ArrayList<>(pfs.size());
            List<Long> unExistUserStates = new ArrayList<>();
            for (PraiseFeedBean pf : pfs) {
                if (UserManager.getInstance().getCachedUser(pf.getUserId()) == null) {
                    unExistUsers.add(pf.getUserId());
                }
                if (UserManager.getInstance().getCachedUserState(pf.getUserId()) == null) {
                    unExistUserStates.add(pf.getUserId());
                }
            }
            if (unExistUsers.size() > 0) {
                // The queries use the application context; the context argument isn't used for
                // them.
                UserManager.getInstance().queryUsers(App.currentApp().getApplicationContext(), unExistUsers, new ActionTask.ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean result) {
                        if (ResponseBean.isSuccess(result)) {
                            // Observers are notified again so views can pick up the newly fetched
                            // users.
                            notifyModelUpdate();
                        }
                    }
                });
            }
            if (unExistUserStates.size() > 0) {
                UserManager.getInstance().queryUserStates(App.currentApp().getApplicationContext(), unExistUserStates, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean result) {
                        if (ResponseBean.isSuccess(result)) {
                            // Same re-notification for newly fetched user states.
                            notifyModelUpdate();
                        }
                    }
                });
            }
        }
    }
}
