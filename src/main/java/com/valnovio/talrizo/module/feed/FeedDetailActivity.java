/*
 * Shows one feed post with its author row, photos, training summary, praisers and two comment
 * sections, and keeps them current through network callbacks. init gets the feed from the cache or
 * the server, then setupView wires up the list and its listeners and starts the first round of
 * loads. The load callbacks mostly redraw from what FeedManager, UserManager, VideoManager and
 * TrainManager have cached, not from the response objects. reloadUi rebuilds the hot section (at
 * most three comments) and the full comment section from the cache on each call. FeedDetailAdapter
 * draws the header rows first and hands the remaining rows to a CommentListAdapter.
 * NotificationCenter messages for comment updates and login trigger further reloads.
 */
package com.valnovio.talrizo.module.feed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.FeedCommentBean;
import com.talrizo.core.bean.PraiseFeedBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.FeedCommentsResponseBean;
import com.talrizo.core.bean.response.FeedResponseBean;
import com.talrizo.core.bean.response.PraiseFeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.Section;
import com.talrizo.core.ui.textview.spannable.SpannableLinkMovementMethod;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.comment.CommentListAdapter;
import com.valnovio.talrizo.util.ContentTextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered as a NotificationCenter listener in setupView; onNotification handles the two names
 * subscribed there.
 */
public class FeedDetailActivity extends BaseActivityPh implements NotificationCenter.NotificationListener {

    /**
     * The post being shown. init sets it from the cache or a query, and reloadFeed replaces it.
     * setupView and the click handlers dereference it, so they must only run once it is non-null.
     */
    private FeedBean feed;
    /**
     * onDestroy sets this to null, so network callbacks test it before touching the list.
     */
    @BindView(R.id.listView)
    com.talrizo.core.ui.recyclerview.RecyclerView listView;
    /**
     * Comment total from the last refresh response, or 0 when the response has none. reloadUi
     * raises it to at least the number of cached comments, so the section title never shows fewer
     * than are listed.
     */
    private long commentTotal;
    /**
     * Image URL read from the launch bundle; setupView scrolls to the photo row whose URL matches
     * it.
     */
    String photoHint;
    /**
     * Praise records for this feed, taken from FeedManager's cache. They drive the avatar row in
     * the part3 header and the user lookups in loadPraisedUsers.
     */
    private List<PraiseFeedBean> praisedFeeds;


    /**
     * Hot comment total from loadHotComments; reloadUi raises it to the number of hot comments
     * shown.
     */
    private long hotCommentTotal;
    /**
     * Returned by LoadMoreUtil in setupView; loadComments reports through it whether more pages
     * exist, so it must be set before any loadComments callback runs.
     */
    private LoadMoreUtil.LoadMoreController loadMoreController;
    /**
     * Page number used by the paged branch of loadComments; while it is null, that method always
     * takes the refresh branch.
     */
    private Long commentPage;
    /**
     * Request code for the login started from the report menu; onActivityResult opens the feedback
     * screen when that login returns RESULT_OK.
     */
    private final int loginRequestCode = 2002;
    /**
     * Single adapter instance for the whole screen; setupView and every callback redraw through
     * it.
     */
    private FeedDetailAdapter adapter = new FeedDetailAdapter();
    /**
     * Both sections are reused on every reloadUi, which replaces their items and titles instead of
     * creating new sections.
     */
    private Section<CommentBean> hotSection = new Section<>();
    private Section<CommentBean> commentSection = new Section<>();

    /**
     * Needs feed to be non-null. Builds the header rows, sets up load-more, the comment click
     * handlers and the nav menu, draws the cached state, and then starts every network load for
     * the screen.
     */
    private void setupView() {
        // Subscribes to exactly the two names that onNotification handles.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COMMENT_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOGIN");

        // setHeaderItems is called only here, so the header rows keep the photo list the feed had
        // at this point even after reloadFeed replaces the feed.
        adapter.setHeaderItems(feed);
        adapter.refresh2();

        praisedFeeds = FeedManager.getInstance().getCachedPraiseFeeds(feed.getId());

        // Load-more uses the same page size of 20 as the refresh. It asks for comments after the
        // adapter's last comment id and redraws from the cache on success. Its callback is called
        // on success and on failure, so the loading footer always ends.
        loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(com.talrizo.core.ui.recyclerview.RecyclerView view, final LoadMoreUtil.LoadMoreCallback callback) {
                FeedManager.getInstance().loadMoreComments(getContext(), feed.getId(), adapter.getLastCommentId(), 20, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, FeedCommentsResponseBean bean) {
                        // The redraw reads the comment cache, so the returned list is only checked
                        // for null here.
                        if (ResponseBean.isSuccess(bean) && bean.getComments() != null) {
                            reloadUiNow();
                        }

                        boolean success = ResponseBean.isSuccess(bean);
                        // On failure hasMore is false, so load-more stops instead of retrying on
                        // every scroll.
                        boolean hasMore = success && ResponseBean.hasMore(bean.isLast(), bean.getComments(), 20);
                        callback.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });

        // The refresh listener is registered, but the next line turns pull-to-refresh off, so
        // comments are reloaded only by the direct loadComments calls.
        listView.setPullToRefreshSimpleListener(new com.talrizo.core.ui.recyclerview.RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments();
            }
        });

        listView.setPullToRefreshEnable(false);
        listView.setAdapter(adapter);

        // A tap on a FeedCommentBean opens the reply editor with that comment's author and id as
        // the reply target; other CommentBean types are ignored.
        adapter.commentAdapter.setEventListener(new CommentListAdapter.ItemEventListener() {
            @Override
            public void onItemClicked(CommentBean bean) {
                if (bean instanceof FeedCommentBean) {
                    FlowUtil.startFeedCommentEdit(getActivity(), feed.getId(), bean.getUserId(), bean.getId());
                }
            }

            @Override
            public boolean onItemLongClicked(final CommentBean bean) {
                // Delete is offered only when the current user wrote the comment or owns the feed.
                // The method returns true in every case, so the long press is consumed even when
                // no menu appears.
                if (bean instanceof FeedCommentBean) {
                    if (bean.getUserId() == ContextManager.getInstance().getCurrentUser().getId() || feed.getUserId() == ContextManager.getInstance().getCurrentUser().getId()) {
                        ViewUtil.showContextMenu(getActivity(), new String[]{"删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the only entry in the menu.
                                if (which == 0) {
                                    showDefaultLoading();
                                    FeedManager.getInstance().requestDeleteComment(getContext(), feed.getId(), bean.getId(), new ActionTask.ResultCallback<ResponseBean>() {
                                        @Override
                                        public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                                            dismissLoading();
                                            // After a delete the screen first redraws from the
                                            // cache, then requests both comment lists again so the
                                            // counts and sections show the removal.
                                            if (ResponseBean.isSuccess(bean)) {
                                                reloadUiNow();
                                                loadComments();
                                                loadHotComments();
                                            } else {
                                                ViewUtil.showNetworkError(getContext(), bean);
                                            }
                                        }
                                    });

                                }
                            }
                        });
                    }
                }
                return true;
            }
        });
        // sectionIndex is not used; the link always opens the full hot-comment list for this feed.
        adapter.setMoreListener(new CommentListAdapter.MoreClickListener() {
            @Override
            public void onMoreClicked(int sectionIndex) {
                FlowUtil.startFeedHotCommentList(getHostInterface(), feed.getId());
            }
        });


        // Draws whatever the caches already hold before any of the requests below return.
        reloadUiNow();

        loadComments();
        loadHotComments();
        // If the author is not cached, the user is queried; otherwise, if only the author's stats
        // are missing, those are requested. At most one of the two requests is made, and each
        // success redraws on the UI thread.
        if (UserManager.getInstance().getCachedUser(feed.getUserId()) == null) {
            UserManager.getInstance().queryUsers(getContext(), Arrays.asList(feed.getUserId()), new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean bean) {
                    if (bean != null && bean.isSuccess()) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.refresh2();
                            }
                        });
                    }
                }
            });
        } else if (UserManager.getInstance().getCachedUserState(feed.getUserId()) == null) {
            UserManager.getInstance().requestUserState(getContext(), feed.getUserId(), new ActionTask.ResultCallback<UserStatResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.refresh2();
                            }
                        });
                    }
                }
            });
        }

        // refreshPraisedUsers fetches the newest praises, and loadPraisedUsers looks up the users
        // in the already-cached praise list without waiting for that fetch.
        refreshPraisedUsers(getContext());
        loadPraisedUsers();
        loadVideo();
        loadTrainingHistory();

        // The nav bar menu button opens the delete or report menu, depending on who owns the feed.
        getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });

        // Scroll to the image named by the photo hint, if it is not the first one
        if (photoHint != null && photoHint.length() > 0) {
            List<String> images = AppUtil.getImages(feed.getImage());
            // foundIndex stays 0 when no image matches. Index 0 is skipped below because the first
            // photo already sits right under the author row.
            int foundIndex = 0;
            for (int i = 0; i < images.size(); i++) {
                if (photoHint.equals(images.get(i))) {
                    foundIndex = i;
                    break;
                }
            }
            final int imageIndex = foundIndex;
            if (imageIndex >= 1) {
                // The two nested posts delay the scroll until two later turns of the UI thread's
                // message queue, after work queued earlier in setupView.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The +1 skips the part1 author row. For example, a hint that
                                // matches the third image gives imageIndex 2, so the target is the
                                // header view count plus 3.
                                listView.smoothScrollToPositionFixed(listView.getHeaderViewsCount() + imageIndex + 1);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Refreshes the first 20 comments when commentPage is null or the adapter already has rows.
     * Otherwise it loads the page after commentPage. Both branches stop the list's loading state
     * and update the load-more controller.
     */
    private void loadComments() {
        if (commentPage == null || adapter.getRowCount() > 0) {
            FeedManager.getInstance().refreshComments(getContext(), feed.getId(), 20, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, FeedCommentsResponseBean bean) {
                    // listView is null after onDestroy, so a late response skips the list call.
                    if (listView != null) {
                        listView.setLoading(false);
                    }

                    boolean success = bean != null && bean.isSuccess();
                    if (success) {
                        // A missing total becomes 0; reloadUiNow may then raise it to the number
                        // of cached comments.
                        commentTotal = bean.getTotal() != null ? bean.getTotal() : 0;
                        reloadUiNow();

                        // A full page of 20 that is not marked last keeps load-more enabled, for
                        // example.
                        boolean hasMore = success && ResponseBean.hasMore(bean.isLast(), bean.getComments(), 20);
                        loadMoreController.setHasMore(hasMore);
                    } else {
                        ViewUtil.showNetworkError(getContext(), bean);
                    }
                }
            });
        } else {
            // commentPage is unboxed here, which this branch can do only because the check above
            // found it non-null.
            FeedManager.getInstance().loadMoreComments(getContext(), feed.getId(), commentPage + 1, 20, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, FeedCommentsResponseBean bean) {
                    if (listView != null) {
                        listView.setLoading(false);
                    }

                    boolean success = ResponseBean.isSuccess(bean);
                    if (success) {
                        // Unlike the refresh branch, this one posts the redraw to the UI thread
                        // explicitly.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadUiNow();
                            }
                        });

                        boolean hasMore = success && ResponseBean.hasMore(bean.isLast(), bean.getComments(), 20);
                        loadMoreController.setHasMore(hasMore);
                    } else {
                        ViewUtil.showNetworkError(getContext(), bean);
                    }
                }
            });

        }
    }

    /**
     * Fetches the feed again and replaces the field, then redraws. On failure the old feed stays
     * and no error is shown. The header rows are not rebuilt.
     */
    private void reloadFeed() {
        FeedManager.getInstance().queryFeedById(getContext(), feed.getId(), new ActionTask.ResultCallback<FeedResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FeedResponseBean bean) {
                if (ResponseBean.isSuccess(bean)) {
                    feed = bean.getFeed();
                    reloadUiNow();
                }
            }
        });
    }

    /**
     * Always asks for page 0 with 20 hot comments. reloadUi shows at most 3 of them, and the rest
     * only decide whether the section's more link appears.
     */
    private void loadHotComments() {
        FeedManager.getInstance().loadHotPage(getContext(), feed.getId(), 0, 20, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, FeedCommentsResponseBean bean) {
                if (ResponseBean.isSuccess(bean)) {
                    // A null total becomes 0; reloadUi may raise it to the number shown.
                    hotCommentTotal = bean.getTotal() != null ? bean.getTotal() : 0;
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadUiNow();
                        }
                    });
                }
            }
        });
    }

    /**
     * The selected state of the bottom praise button follows feed.isPraised. Called from reloadUi
     * and after each praise toggle succeeds.
     */
    private void updatePraiseState() {
        findViewById(R.id.bottomPraiseCount).setSelected(feed.isPraised());
    }

    private void showMoreMenu() {
        // The owner gets a delete entry; everyone else gets a report entry.
        boolean isCurrentUserFeed = feed.getUserId() == ContextManager.getInstance().getCurrentUser().getId();
        if (isCurrentUserFeed) {
            ViewUtil.showContextMenu(getActivity(), new String[]{"删除"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        deleteFeed2();
                        EventLogger.logEvent("click_feed_detail_delete");
                    }
                }
            });
        } else {
            ViewUtil.showContextMenu(getActivity(), new String[]{"举报"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        // Reporting needs a login. The login result comes back under
                        // loginRequestCode, and onActivityResult then opens the feedback screen.
                        if (!ContextManager.getInstance().isLoggedIn()) {
                            FlowUtil.startLogin(getHostInterface(), null, FeedDetailActivity.this.loginRequestCode);
                        } else {
                            FlowUtil.startFeedback(getContext(), null, null, feed.getId());
                            EventLogger.logEvent("click_feed_detail_report");
                        }
                    }
                }
            });
        }
    }

    /**
     * Follows the given user when logged in and the user's stats are cached, then redraws the
     * header so the follow button can hide.
     */
    private void followUser(long userId) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            // Starts the login from the top activity with request code 0, which onActivityResult
            // passes to the superclass.
            FlowUtil.startLogin((ControllerHost) AppManager.getInstance().getTopActivity(), null, 0);
        } else {
            UserStatBean cachedUserState = UserManager.getInstance().getCachedUserState(userId);
            // Without cached stats the tap does nothing. The follow button is shown only when
            // those stats are cached, so a visible button normally has them.
            if (cachedUserState != null) {
                UserManager.getInstance().requestFollowUser(getContext(), cachedUserState, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                        if (ResponseBean.isSuccess(bean)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any exception from the redraw is dropped.
                                    try {
                                        adapter.refresh2();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        } else {
                            FeedDetailActivity.this.showNetworkError(bean);
                        }
                    }
                });
            }
        }
    }

    /**
     * Collects the user ids needed to draw both comment sections: each author and reply-to user,
     * and for a reply to a cached comment, that comment's author and its target. The list may hold
     * duplicates. reloadUi calls this at its end on every redraw.
     */
    private void fetchCommentUsers() {
        List<Long> userIds = new ArrayList<>();
        if (hotSection.getItems() != null) {
            for (CommentBean bean : hotSection.getItems()) {
                userIds.add(bean.getUserId());
                if (bean.getToUserId() != null) {
                    userIds.add(bean.getToUserId());
                }
                if (bean.getToCommentId() != null) {
                    CommentBean comment = FeedManager.getInstance().getCachedComment(bean.getToCommentId());
                    if (comment != null) {
                        userIds.add(comment.getUserId());
                        if (comment.getToCommentId() != null) {
                            userIds.add(comment.getToUserId());
                        }
                    }
                }
            }
        }
        if (commentSection.getItems() != null) {
            for (CommentBean bean : commentSection.getItems()) {
                userIds.add(bean.getUserId());
                if (bean.getToUserId() != null) {
                    userIds.add(bean.getToUserId());
                }
                if (bean.getToCommentId() != null) {
                    CommentBean comment = FeedManager.getInstance().getCachedComment(bean.getToCommentId());
                    if (comment != null) {
                        userIds.add(comment.getUserId());
                        if (comment.getToUserId() != null) {
                            userIds.add(comment.getToUserId());
                        }
                    }
                }
            }
        }
        // Redraws only when the Boolean result is true; null or false leaves the list as it is.
        UserManager.getInstance().fetchUsers(getContext(), userIds, new ActionTask.DualResultCallback<List<UserBean>, Boolean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, List<UserBean> users, Boolean refresh) {
                if (refresh != null && refresh) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refresh2();
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the photo hint and feed id from the Bundle passed in; the id falls back to -1 when the
     * key is missing.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        EventLogger.logEvent("show_feed_detail");
        setContentView(R.layout.activity_feed_detail);

        Bundle bundle = savedInstanceState;
        photoHint = bundle.getString("KEY_S_PHOTO_HINT");
        long feedId = bundle.getLong("KEY_L_FEED_ID", -1);

        // A cached feed sets up the view at once. Otherwise a loading indicator is shown while the
        // feed is queried.
        feed = FeedManager.getInstance().getCachedFeed(feedId);
        if (feed == null) {
            showDefaultLoading();
            FeedManager.getInstance().queryFeedById(getContext(), feedId, new ActionTask.ResultCallback<FeedResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, FeedResponseBean bean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(bean)) {
                        feed = bean.getFeed();
                        // A successful response without a feed closes the screen without calling
                        // setupView.
                        if (feed == null) {
                            FeedDetailActivity.this.finish();
                        } else {
                            // setupView touches views, so it is posted to the UI thread from the
                            // callback.
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupView();
                                }
                            });
                        }
                    } else {
                        // On a failed query an error is shown and the screen closes, so setupView
                        // never runs without a feed.
                        ViewUtil.showNetworkError(getContext(), bean);
                        FeedDetailActivity.this.finish();
                    }

                }
            });
        } else {
            setupView();
        }

    }

    /**
     * Handles 186, the code of the login started by the praise button, and loginRequestCode from
     * the report menu; other codes go to the superclass. After a login for praise, the praise
     * itself is not sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 186) {
            if (resultCode == Activity.RESULT_OK) {
                ContextManager.getInstance().isLoggedIn();
            }
        } else if (requestCode == loginRequestCode) {
            if (resultCode == Activity.RESULT_OK && ContextManager.getInstance().isLoggedIn()) {
                FlowUtil.startFeedback(getContext(), null, null, feed.getId());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Ignored for a deleted feed. Otherwise opens the comment editor with no reply target, which
     * makes a top-level comment.
     */
    public void onCommentButtonClicked(View view) {
        if (FeedBean.isDeleted(feed)) {
            return;
        }
        EventLogger.logEvent("click_feed_detail_comment");
        FlowUtil.startFeedCommentEdit(getActivity(), feed.getId(), null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the comment callbacks see that the screen is gone.
        listView = null;
    }

    @Override
    public void onNotification(String notificationName, Object notificationObject) {
        // Comment changes from other screens are redrawn from the cache on the UI thread.
        if ("NOTIFICATION_COMMENT_UPDATE".equals(notificationName)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadUiNow();
                }
            });
        } else if ("NOTIFICATION_LOGIN".equals(notificationName)) {
            // After a login the feed is fetched again and redrawn.
            reloadFeed();
        }

    }

    /**
     * Toggles the praise according to the current feed.isPraised. A deleted feed is ignored, and a
     * logged-out user is sent to login with code 186 instead.
     */
    public void onPraiseButtonClicked(View view) {
        if (FeedBean.isDeleted(feed)) {
            return;
        }
        EventLogger.logEvent("click_feed_detail_praise");

        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 186);
            return;
        }

        if (feed.isPraised()) {
            showDefaultLoading();
            FeedManager.getInstance().requestCancelPraiseFeed(getContext(), feed, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(bean)) {
                        // After either toggle succeeds, the praiser list is fetched again and the
                        // bottom button state updated; a failed request only hides the loading
                        // indicator.
                        refreshPraisedUsers(getContext());
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatePraiseState();
                            }
                        });
                    }
                }
            });
        } else {
            showDefaultLoading();
            FeedManager.getInstance().requestPraiseFeed(getContext(), feed, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(bean)) {
                        refreshPraisedUsers(getContext());
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatePraiseState();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Redraws from the cache when the screen comes back into view. The feed check covers the case
     * where init's query is still pending. A loading indicator left from before is also hidden.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (feed != null) {
            reloadUiNow();
        }

        dismissLoading();
    }

    public void onShareClicked(View view) {
        if (FeedBean.isDeleted(feed)) {
            return;
        }
        EventLogger.logEvent("click_feed_detail_share");

        // The author may not be cached, so null can be passed to the share call.
        UserBean user = UserManager.getInstance().getCachedUser(feed.getUserId());
        ShareBusiness.getInstance().showShareFeed(getActivity(), feed, user);
    }

    /**
     * Requests the first 10 praise records. On success it reads praisedFeeds back from the cache
     * on the UI thread, redraws, and then looks up any praisers whose users are not cached.
     */
    public void refreshPraisedUsers(final Context context) {
        FeedManager.getInstance().requestRefreshPariseFeedList(context, feed.getId(), 10, new ActionTask.ResultCallback<PraiseFeedsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, PraiseFeedsResponseBean bean) {
                if (bean != null && bean.isSuccess()) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            praisedFeeds = FeedManager.getInstance().getCachedPraiseFeeds(feed.getId());
                            adapter.refresh2();

                            loadPraisedUsers();
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds the comment sections from the cache on each call: clears them, adds the hot section
     * first when it has items, then the full section when it has items, redraws, and fetches the
     * users the rows need.
     */
    @Override
    protected void reloadUi(ModelNotifier firedNotifier) {
        updatePraiseState();

        adapter.resetComments();
        List<FeedCommentBean> cachedComments = FeedManager.getInstance().getCachedComments(feed.getId());
        List<FeedCommentBean> cachedHotComments = FeedManager.getInstance().getCachedHotComments(feed.getId());

        List<CommentBean> list = new ArrayList<>();
        if (cachedHotComments != null) {
            for (int i = 0; i < cachedHotComments.size(); i++) {
                // The hot section shows at most 3 comments however many are cached.
                if (list.size() >= 3) {
                    break;
                }
                list.add(cachedHotComments.get(i));
            }
        }
        hotSection.setItems(list);
        // With 0 from the server but 3 hot comments shown, the total becomes 3.
        if (hotSection.getItems() != null && hotCommentTotal < hotSection.getItems().size()) {
            hotCommentTotal = hotSection.getItems().size();
        }
        if (hotCommentTotal > 0) {
            hotSection.setTitle("热门评论　(" + hotCommentTotal + ")");
        } else {
            hotSection.setTitle("热门评论");
        }
        if (hotSection.getItems() != null && hotSection.getItems().size() > 0) {
            // Section 0 gets a more link when the cache holds more hot comments than are shown.
            // For example, 5 cached and 3 shown gives true; exactly 3 cached gives false.
            adapter.setSectionHasMore(0, cachedHotComments != null && cachedHotComments.size() > list.size());
            adapter.addSections(hotSection);
        } else {
            adapter.setSectionHasMore(0, false);
        }


        // The full cached list is used without a cap; a null or empty list leaves the section out.
        commentSection.setItems(cachedComments);
        if (commentSection.getItems() != null && commentTotal < commentSection.getItems().size()) {
            commentTotal = commentSection.getItems().size();
        }
        if (commentTotal > 0) {
            commentSection.setTitle("全部评论　(" + commentTotal + ")");
        } else {
            commentSection.setTitle("全部评论");
        }
        if (commentSection.getItems() != null && commentSection.getItems().size() > 0) {
            adapter.addSections(commentSection);
        }


        // Redraws after both sections are in place, so header and comment rows match.
        adapter.refresh2();

        fetchCommentUsers();
    }

    /**
     * One header row: which part it is and, for photo rows, the image URL.
     */
    static class HeaderItem {
        HeaderPart part;
        String photo;

        HeaderItem(HeaderPart part) {
            this.part = part;
        }

        public HeaderItem setPhoto(String photo) {
            this.photo = photo;
            return this;
        }

        /**
         * Each part carries the view type that getRes and onCreateViewHolder switch on; 101 to 103
         * must stay in sync with those switches.
         */
        enum HeaderPart {
            part1(101),
            part3(102),
            part2Image(103);

            final int viewType;

            HeaderPart(int viewType) {
                this.viewType = viewType;
            }

        }
    }

    /**
     * Either inflates a header layout for its view type or wraps a comment holder and reuses its
     * itemView, so a single holder type serves every row.
     */
    static class HeaderViewHolder extends BaseViewHolder {
        BaseViewHolder wrapped;

        public HeaderViewHolder(BaseViewHolder wrapped) {
            super(wrapped.itemView);
            this.wrapped = wrapped;
        }

        public HeaderViewHolder(ViewGroup parent, int viewType) {
            super(parent, getRes(viewType));
        }

        /**
         * Maps a header view type to its layout; any other type gives 0.
         */
        static int getRes(int viewType) {
            switch (viewType) {
                case 101:
                    return R.layout.feed_detail_header_part1;
                case 102:
                    return R.layout.feed_detail_header_part3;
                case 103:
                    return R.layout.feed_detail_header_part2_items;
            }
            return 0;
        }
    }

    /**
     * Row order is the header items, then the comment rows. With part1, 3 photos and part3 there
     * are 5 header rows, so position 7 is comment row 2.
     */
    public class FeedDetailAdapter extends ItemAdapter<HeaderViewHolder> {
        CommentListAdapter commentAdapter = new CommentListAdapter();
        List<HeaderItem> headerItems = new ArrayList<>();
        int headerImageCount = 0;


        public void addSections(Section<CommentBean> section) {
            commentAdapter.addSection(section);
        }

        @Override
        public int getRowCount() {
            return headerItems.size() + commentAdapter.getRowCount();
        }

        @Override
        public Object getItem(int position) {
            // Header rows have no item object and return null.
            return position < headerItems.size() ? null : commentAdapter.getItem(position - headerItems.size());
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so a row's id changes whenever rows before it are added or
            // removed.
            return position;
        }

        @Override
        protected void onDataPrepared() {
            // The comment adapter prepares its data before this adapter's base class does.
            commentAdapter.onDataPrepared();
            super.onDataPrepared();
        }

        public void resetComments() {
            commentAdapter.clearSections();
        }

        /**
         * The comment adapter's last item id, used as the load-more cursor.
         */
        public long getLastCommentId() {
            return commentAdapter.getLastItemId();
        }

        @Override
        public int getItemViewType(int position) {
            // Header rows use their part's view type; comment rows use the comment adapter's type
            // at the shifted position.
            return position < headerItems.size() ? headerItems.get(position).part.viewType : commentAdapter.getItemViewType(position - headerItems.size());
        }


        /**
         * Any exception thrown while notifying the list is dropped.
         */
        public void refresh2() {
            try {
                super.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

        /**
         * Rebuilds the header rows: part1, one part2Image row per photo unless the feed is
         * deleted, then part3. A null feed gives no header rows, and headerImageCount counts the
         * photo rows.
         */
        public void setHeaderItems(FeedBean feed2) {
            headerItems.clear();
            headerImageCount = 0;

            if (feed2 != null) {
                headerItems.add(new HeaderItem(HeaderItem.HeaderPart.part1));
                if (!FeedBean.isDeleted(feed2)) {
                    List<String> images = AppUtil.getImages(feed2.getImage());
                    for (String s : images) {
                        headerItems.add(new HeaderItem(HeaderItem.HeaderPart.part2Image).setPhoto(s));
                        headerImageCount++;
                    }

                }
                headerItems.add(new HeaderItem(HeaderItem.HeaderPart.part3));
            }
        }

        /**
         * These setters only forward to the comment adapter.
         */
        public void setListener(CommentListAdapter.SectionListener listener) {
            commentAdapter.setListener(listener);
        }

        public void setMoreListener(CommentListAdapter.MoreClickListener moreListener) {
            commentAdapter.setMoreListener(moreListener);
        }

        public void setSectionHasMore(int sectionIndex, boolean hasMore) {
            commentAdapter.setSectionHasMore(sectionIndex, hasMore);
        }

        public void setSections(List<Section<CommentBean>> sections) {
            commentAdapter.setSections(sections);
        }

        @Override
        public void onBindViewHolder(HeaderViewHolder holder, final int position) {
            // Positions below headerItems.size() are header rows; the rest are delegated further
            // down.
            if (position < headerItems.size()) {
                HeaderItem item = headerItems.get(position);
                if (item.part == HeaderItem.HeaderPart.part1) {
                    View itemView = holder.itemView;
                    LazyLoadingImageView avatar = (LazyLoadingImageView) itemView.findViewById(R.id.avatar);
                    ImageView userIdentifier = (ImageView) itemView.findViewById(R.id.userIdentifier);
                    TextView userName = (TextView) itemView.findViewById(R.id.userName);
                    TextView time = (TextView) itemView.findViewById(R.id.time);
                    TextView location = (TextView) itemView.findViewById(R.id.location);
                    View followButton = itemView.findViewById(R.id.followButton);
                    TextView contentText = (TextView) itemView.findViewById(R.id.contentText);

                    // When the author is not cached, the avatar and name are cleared until the
                    // user query in setupView redraws the row.
                    UserBean user = UserManager.getInstance().getCachedUser(feed.getUserId());
                    UserStatBean userState = UserManager.getInstance().getCachedUserState(feed.getUserId());
                    if (user != null) {
                        avatar.setImageId(user.getAvatar(), "small2");
                        userName.setText(user.getUsername());
                    } else {
                        avatar.setImageBitmap(null);
                        userName.setText(null);
                    }
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlowUtil.startUserProfile((ControllerHost) AppManager.getInstance().getTopActivity(), feed.getUserId());
                        }
                    });

                    com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(userIdentifier, user);
                    ViewUtil.updateUserNameTextViewColor(userName, UserManager.getInstance().getCachedUserState(feed.getUserId()), 0xff3a3c4b);

                    time.setText(FormatUtil.timeTillNow(getContext(), feed.getCreateTime()));

                    location.setText(feed.getAddress());
                    // The location row is hidden when the address text is empty.
                    location.setVisibility(location.length() > 0 ? View.VISIBLE : View.GONE);

                    if (FeedBean.isDeleted(feed)) {
                        followButton.setVisibility(View.GONE);

                        contentText.setText("动态已删除");
                        contentText.setVisibility(View.VISIBLE);
                    } else {
                        // Follow is shown only on another user's post whose stats are cached and
                        // show no follow yet.
                        followButton.setVisibility(feed.getUserId() != ContextManager.getInstance().getCurrentUser().getId() && userState != null && !UserStatBean.isFollowed(userState) ? View.VISIBLE : View.GONE);
                        followButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                followUser(feed.getUserId());
                            }
                        });

                        contentText.setText(ContentTextUtil.getFeedContentText(feed));
                        contentText.setMovementMethod(SpannableLinkMovementMethod.getInstance());
                        // The text row is hidden when the content is null or only whitespace.
                        contentText.setVisibility(feed.getContent() != null && feed.getContent().trim().length() > 0 ? View.VISIBLE : View.GONE);
                    }
                } else if (item.part == HeaderItem.HeaderPart.part2Image) {
                    LazyLoadingImageView imageView = (LazyLoadingImageView) holder.itemView.findViewById(R.id.imageView);
                    imageView.setImageIdLarge(item.photo);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                EventLogger.logEvent("click_feed_detail_photo");
                                // getFixedImageIndex turns the row position into the photo's
                                // index; any exception on the tap is dropped.
                                FlowUtil.startImagePreview(getHostInterface(), AppUtil.getImages(feed.getImage()), getFixedImageIndex(position), feed.getId());
                            } catch (Exception e) {
                            }
                        }
                    });
                } else if (item.part == HeaderItem.HeaderPart.part3) {
                    View itemView = holder.itemView;
                    View descContainer = itemView.findViewById(R.id.descContainer);
                    com.valnovio.talrizo.util.ViewUtil.updateFeedTrainDesc(descContainer, feed);

                    View praiseStatContainer = itemView.findViewById(R.id.praiseStatContainer);
                    // The praise row is hidden when the feed's deleted flag is 1 or there are no
                    // praise records.
                    if (feed.getDeleted() == 1 || praisedFeeds == null || praisedFeeds.size() == 0) {
                        praiseStatContainer.setVisibility(View.GONE);
                    } else {
                        praiseStatContainer.setVisibility(View.VISIBLE);
                        ViewGroup praiseUserContainer = (ViewGroup) praiseStatContainer.findViewById(R.id.praiseUserContainer);
                        // Only as many records as there are avatar slots are read, and repeats are
                        // merged. With 5 slots and records A, B, A, C, D, the ids are A, B, C, D,
                        // so 4 avatars show.
                        UniqueList<Long> pids = new UniqueList<>();
                        if (praisedFeeds != null) {
                            for (int i = 0; i < praisedFeeds.size() && i < praiseUserContainer.getChildCount(); i++) {
                                pids.add(praisedFeeds.get(i).getUserId());
                            }
                        }
                        for (int i = 0; i < pids.size() && i < praiseUserContainer.getChildCount(); i++) {
                            View iv = praiseUserContainer.getChildAt(i);
                            iv.setVisibility(View.VISIBLE);
                            LazyLoadingImageView avatar = (LazyLoadingImageView) iv.findViewById(R.id.praiserAvatar);
                            ImageView identifierCoach = (ImageView) iv.findViewById(R.id.identifierCoach);

                            UserBean user = UserManager.getInstance().getCachedUser(pids.get(i));
                            avatar.setImageId(user != null ? user.getAvatar() : null, "small2");

                            com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(identifierCoach, user);
                        }
                        // Slots without a praiser are hidden and their image memory is released.
                        for (int i = pids.size(); i < praiseUserContainer.getChildCount(); i++) {
                            View iv = praiseUserContainer.getChildAt(i);
                            iv.setVisibility(View.GONE);
                            ViewUtil.clearViewMemory(iv);
                        }
                        praiseStatContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventLogger.logEvent("click_feed_detail_praised_users");
                                FlowUtil.startFeedPraiseList(getHostInterface(), feed);
                            }
                        });
                        praiseStatContainer.findViewById(R.id.morePraiser).setVisibility(praisedFeeds == null || praisedFeeds.size() <= 0 ? View.GONE : View.VISIBLE);

                        View praiseContainer = praiseStatContainer.findViewById(R.id.praiseContainer);
                        TextView tv = (TextView) praiseContainer.findViewById(R.id.praiseCount);
                        // Counts up to 99998 are shown as is; 99999 and above show as "99999+".
                        tv.setText(feed.getPraiseCount() < 99999 ? "" + feed.getPraiseCount() : "99999+");
                        praiseContainer.setVisibility(feed.getPraiseCount() > 0 ? View.VISIBLE : View.GONE);

                        // With 4 or more praises and a horizontal dpi below 360, the last avatar
                        // slot is hidden.
                        if (praisedFeeds != null && (praisedFeeds.size() >= 4 && getResources().getDisplayMetrics().xdpi < 360)) {
                            View iv = praiseUserContainer.getChildAt(praiseUserContainer.getChildCount() - 1);
                            iv.setVisibility(View.GONE);
                        }
                    }

                    // INVISIBLE instead of GONE keeps the divider's space when there are no
                    // comment rows.
                    itemView.findViewById(R.id.userAndCommentDivider).setVisibility(commentAdapter.getRowCount() <= 0 ? View.INVISIBLE : View.VISIBLE);
                }
            } else {
                int position2 = position - headerItems.size();
                // Comment rows are bound through the wrapped holder that onCreateViewHolder built
                // for them.
                commentAdapter.bindViewHolder(holder.wrapped, position2);
            }
        }

        @Override
        public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 101 to 103 become header holders; anything else is built by the comment
            // adapter and wrapped, so comment view types must not fall in 101 to 103.
            switch (viewType) {
                case 101:
                case 102:
                case 103:
                    return new HeaderViewHolder(parent, viewType);
            }

            return new HeaderViewHolder(commentAdapter.onCreateViewHolder(parent, viewType));
        }

        private int getFixedImageIndex(int position) {
            // part1 sits at row 0, so photo i is at row i+1.
            return position - 1;
        }

    }

    /**
     * Deletes the feed and closes the screen on success; on failure it shows the error and the
     * screen stays open.
     */
    private void deleteFeed2() {
        showDefaultLoading();
        FeedManager.getInstance().deleteFeed(getContext(), feed, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                dismissLoading();
                if (ResponseBean.isSuccess(bean)) {
                    finish();
                } else {
                    showNetworkError(bean);
                }
            }
        });
    }

    private void loadTrainingHistory() {
        // Queries the training history only when the feed has a history id above 0 that is missing
        // from the detail-history cache; this success path calls notifyDataSetChanged directly
        // instead of refresh2.
        if (feed.getUthid() > 0 && TrainManager.getInstance().getHistoryCache().getAllDetailHistories().get(feed.getUthid()) == null) {
            TrainManager.getInstance().queryUserTrainingHistoriesById(getContext(), Arrays.asList(feed.getUthid()), new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Looks up the users behind the current praise records that are not cached yet; when all are
     * cached, or the list is empty or null, no request is made.
     */
    private void loadPraisedUsers() {
        List<PraiseFeedBean> currentUsers = praisedFeeds;
        List<Long> userIds = new ArrayList<>();
        if (currentUsers != null && currentUsers.size() > 0) {
            for (PraiseFeedBean p : currentUsers) {
                if (UserManager.getInstance().getCachedUser(p.getUserId()) == null) {
                    userIds.add(p.getUserId());
                }
            }

        }
        if (userIds.size() > 0) {
            UserManager.getInstance().queryUsers(getContext(), userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.refresh2();
                            }
                        });
                    }
                }
            });
        }
    }

    private void loadVideo() {
        // Queries the video only when the feed has a non-zero video id that is not cached, and
        // redraws once it arrives.
        if (feed != null && feed.getVideoId() != 0 && VideoManager.getInstance().getCachedVideo(feed.getVideoId()) == null) {
            VideoManager.getInstance().queryVideos(getContext(), Arrays.asList(feed.getVideoId()), new ActionTask.ResultCallback<VideosResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, VideosResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.refresh2();
                            }
                        });
                    }
                }
            });
        }
    }

}
