/*
 * Renders a read-only preview of a structured training: its title, update line, description,
 * instruments, body-part split, movement list, author, rating, comments, related trainings and
 * users who trained it. Both beans arrive as JSON in the fragment arguments written by build, and
 * init restores them, draws once and starts the loads. Each async callback writes into the shared
 * lists (comments, relatedFeeds, relatedUsers) or into the managers' caches, then asks for a
 * redraw. The update methods read only that state and those caches, reusing existing child rows
 * before inflating new ones and hiding surplus rows. So the screen fills in stepwise as users,
 * movements and comments arrive.
 */
package com.valnovio.talrizo.module.movement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.FeedCommentBean;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.StSquareUserBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.FeedCommentsResponseBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.GetMovementsResponsebean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StSquareUsersResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.RatingBar;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.progressbar.ColorProgressBar;
import com.talrizo.core.ui.textview.EllipsizeTextView;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.comment.CommentListAdapter;
import com.valnovio.talrizo.module.movement.square.SquareItemAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@BindLayout(R.layout.structed_preview)
public class StructedPreviewFragment extends BaseFragmentPh {
    /**
     * The training being previewed; may be null if the argument JSON was absent, and every reader
     * checks for that.
     */
    StructuredTrainingBean structuredTraining;
    /**
     * Square feed that wraps the training; a null feed or one with id 0 turns off rating,
     * comments, related trainings and related users.
     */
    FeedBean feed;
    /**
     * When false, the movement list stops at five rows; init sets it to true when there is no
     * feed, and the view-all click sets it to true.
     */
    boolean showAllItems = false;
    /**
     * Hot comments for the feed, filled once by loadRelatedData; an empty list means they still
     * have to be fetched.
     */
    List<FeedCommentBean> comments = new ArrayList<>();
    /**
     * Other trainings from the same author, with this feed and this training removed; empty means
     * not yet loaded.
     */
    List<FeedBean> relatedFeeds = new ArrayList<>();
    /**
     * Users shown as avatars; seeded from the manager's cache in init so a cached list skips the
     * network load.
     */
    UniqueList<StSquareUserBean> relatedUsers = new UniqueList<StSquareUserBean>();
    /**
     * Ids of comments the user expanded; passed to every comment row so the expanded state
     * survives redraws.
     */
    Set<Long> expandedCommentIds = new HashSet<Long>();

    @BindView(R.id.authorUpdateContainer)
    View authorUpdateContainer;

    @BindView(R.id.stTitle)
    TextView stTitle;
    @BindView(R.id.stUpdate)
    TextView stUpdate;
    @BindView(R.id.stDescContainer)
    View stDescContainer;
    @BindView(R.id.stDesc)
    EllipsizeTextView stDesc;
    @BindView(R.id.stDescViewAll)
    View stDescViewAll;
    @BindView(R.id.instrument)
    View instrument;
    @BindView(R.id.instrumentName)
    TextView instrumentName;
    @BindView(R.id.stSummary)
    TextView stSummary;
    @BindView(R.id.part0)
    View part0;
    @BindView(R.id.part0Name)
    TextView part0Name;
    @BindView(R.id.part0Percent)
    ColorProgressBar part0Percent;
    @BindView(R.id.part1)
    View part1;
    @BindView(R.id.part1Name)
    TextView part1Name;
    @BindView(R.id.part1Percent)
    ColorProgressBar part1Percent;
    @BindView(R.id.part2)
    View part2;
    @BindView(R.id.part2Name)
    TextView part2Name;
    @BindView(R.id.part2Percent)
    ColorProgressBar part2Percent;
    @BindView(R.id.stItemContainer)
    ViewGroup stItemContainer;
    @BindView(R.id.stItemViewAll)
    View stItemViewAll;
    @BindView(R.id.attention)
    View attention;
    @BindView(R.id.attentionDesc)
    TextView attentionDesc;
    @BindView(R.id.stUserContainer)
    View stUserContainer;
    @BindView(R.id.userAvatar)
    LazyLoadingImageView avatar;
    @BindView(R.id.userName)
    TextView userName;

    @BindView(R.id.rate)
    View rate;
    @BindView(R.id.rateBar)
    RatingBar rateBar;
    @BindView(R.id.rateNotEnough)
    View rateNotEnough;

    @BindView(R.id.commentContainer)
    ViewGroup commentContainer;
    @BindView(R.id.commentItemContainer)
    ViewGroup commentItemContainer;

    @BindView(R.id.relativeTrains)
    View relativeTrains;
    @BindView(R.id.relativeTrainsAll)
    View relativeTrainsAll;
    @BindView(R.id.relativeTrainItemsContainer)
    ViewGroup relativeTrainItemsContainer;
    @BindView(R.id.relativeUsers)
    View relateUsers;
    @BindView(R.id.relativeUserItemContainer)
    ViewGroup relativeUserItemContainer;

    @BindView(R.id.dailyTrainingDescHeader)
    LinearLayout dailyTrainingDescHeader;
    @BindView(R.id.dailyTrainingDate)
    TextView dailyTrainingDate;
    @BindView(R.id.dailyTrainingTitle)
    TextView dailyTrainingTitle;


    /**
     * Serializes both beans to JSON under the two keys init reads back, so a rebuilt fragment can
     * restore them from its arguments.
     */
    public static final StructedPreviewFragment build(StructuredTrainingBean structuredTrainingBean, FeedBean feedBean) {
        StructedPreviewFragment r = new StructedPreviewFragment();
        r.setArguments(BundleBuilder.create().putString("KEY_O_ST", JsonUtil.toJsonString(structuredTrainingBean)).putString("KEY_O_ST_FEED", JsonUtil.toJsonString(feedBean)).getBundle());
        return r;
    }

    /**
     * Looks for comment authors, reply targets and quoted comments missing from the caches and
     * fetches them in at most two batch queries. Each successful batch triggers a redraw so names
     * and quotes show.
     */
    private void checkDataComment(final List<FeedCommentBean> comments0, boolean checkComment) {
        if (comments0 != null && comments0.size() > 0) {

            // UniqueList keeps each id once, so three comments by the same user put one id into
            // the request.
            UniqueList<Long> uids = new UniqueList<Long>();
            UniqueList<Long> cids = new UniqueList<Long>();
            for (CommentBean c : comments0) {
                if (UserManager.getInstance().getCachedUser(c.getUserId()) == null) {
                    uids.add(c.getUserId());
                }
                if (c.getToUserId() != null && UserManager.getInstance().getCachedUser(c.getToUserId()) == null) {
                    uids.add(c.getToUserId());
                }
                if (c.getToCommentId() != null && FeedManager.getInstance().getCachedComment(c.getToCommentId()) == null) {
                    cids.add(c.getToCommentId());
                }
            }
            // Nothing is queried when every needed user is already cached, so an all-cached list
            // costs no request.
            if (uids.size() > 0) {
                UserManager.getInstance().queryUsers(AppManager.getInstance().getAppContext(), uids, new ActionTask.ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UsersResponseBean usersResponseBean) {
                        if (ResponseBean.isSuccess(usersResponseBean)) {
                            reloadUiIfReady();
                        }
                    }
                });
            }
            if (cids.size() > 0) {
                FeedManager.getInstance().queryCommentsByIds(AppManager.getInstance().getAppContext(), cids, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FeedCommentsResponseBean feedCommentsResponseBean) {
                        if (ResponseBean.isSuccess(feedCommentsResponseBean)) {
                            reloadUiIfReady();

                            // After the quoted comments arrive, the scan runs once more on the
                            // same list with checkComment false; the false flag stops a third
                            // pass.
                            if (checkComment) {
                                checkDataComment(comments0, false);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Prefetches authors and trainings of related feeds. Only the user batch triggers a redraw;
     * the training batch just fills the manager's cache for later screens.
     */
    private void checkDataFeed(final List<FeedBean> feeds0) {
        if (feeds0 != null && feeds0.size() > 0) {

            UniqueList<Long> uids = new UniqueList<Long>();
            UniqueList<Long> sids = new UniqueList<Long>();
            for (FeedBean f : feeds0) {
                if (UserManager.getInstance().getCachedUser(f.getUserId()) == null) {
                    uids.add(f.getUserId());
                }
                // A stId of 0 marks a feed with no training, so it is never sent to the training
                // query.
                if (f.getStId()!=0 && MovementManager.getInstance().getSt(f.getStId()) == null) {
                    sids.add(f.getStId());
                }
            }
            if (uids.size() > 0) {
                UserManager.getInstance().queryUsers(AppManager.getInstance().getAppContext(), uids, new ActionTask.ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UsersResponseBean usersResponseBean) {
                        if (ResponseBean.isSuccess(usersResponseBean)) {
                            reloadUiIfReady();
                        }
                    }
                });
            }
            if (sids.size() > 0) {
                MovementManager.getInstance().queryStructedTrainings(AppManager.getInstance().getAppContext(), sids, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, StructuredTrainingsResponseBean feedCommentsResponseBean) {
                    }
                });
            }
        }
    }

    /**
     * Collects uncached user ids for the related-user avatars and, on success, redraws only that
     * section instead of the whole screen.
     */
    private void checkDataStUsers(Collection<StSquareUserBean> stSquareUserBeans) {
        Set<Long> uids = new HashSet<Long>();
        for (StSquareUserBean stu : stSquareUserBeans) {
            if (UserManager.getInstance().getCachedUser(stu.getUserId()) == null) {
                uids.add(stu.getUserId());
            }
        }
        if (uids.size() > 0) {
            UserManager.getInstance().queryUsers(getContext(), uids, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UsersResponseBean usersResponseBean) {
                    if (ResponseBean.isSuccess(usersResponseBean)) {
                        // The redraw is posted to the main thread because it touches views from
                        // inside a network callback.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateRelativeUsers();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Starts every background load the screen needs. Uncached movements are fetched whenever a
     * training exists. Related trainings, comments and related users load only for a non-official
     * feed with a nonzero id. Each list is fetched only while empty; otherwise its cached content
     * is just checked for missing users.
     */
    private void loadRelatedData() {
        if (structuredTraining != null) {
            UniqueList<Long> mids = new UniqueList<Long>();
            // A training with items whose movements are all cached issues no movement query.
            for (StructuredTrainingItem item : structuredTraining.getContentObj()) {
                if (MovementManager.getInstance().getCachedMovement(item.getmId()) == null) {
                    mids.add(item.getmId());
                }
            }
            if (mids.size() > 0) {
                MovementManager.getInstance().queryMovementsByIds(getContext(), mids, new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, GetMovementsResponsebean getMovementsResponsebean) {
                        if (ResponseBean.isSuccess(getMovementsResponsebean)) {
                            reloadUiIfReady();
                        }
                    }
                });
            }

            // The flag is simply hasFeed(): a feed with a nonzero id is present.
            final boolean isAuthor = hasFeed();
            final boolean offical = FeedBean.isOfficalSt(feed);

            if (isAuthor && !offical) {
                if (relatedFeeds.size() == 0) {
                    FeedManager.getInstance().queryUserPublishedStFeedInSquare(getContext(), structuredTraining.getUserId(), new ActionTask.ResultCallback<FeedsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final FeedsResponseBean responseBean) {
                            if (ResponseBean.isSuccess(responseBean) && responseBean.getFeeds() != null) {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        relatedFeeds.addAll(responseBean.getFeeds());
                                        try {
                                            // Leave out the current feed and other feeds of the same training
                                            if (feed != null) {
                                                // Walks from the end so removing index i never
                                                // shifts an element that has not been visited yet.
                                                // For example, with ids [7, 9, 7] and the current
                                                // feed id 7, indexes 2 then 0 are removed, leaving
                                                // [9].
                                                for (int i = relatedFeeds.size() - 1; i >= 0; i--) {
                                                    FeedBean feedItem = relatedFeeds.get(i);
                                                    // A feed is dropped if it is the current feed or
                                                    // points to this same training; feeds whose stId is
                                                    // 0 are kept.
                                                    if ((feed != null && feedItem.getId() == feed.getId()) || (structuredTraining != null && feedItem.getStId()!=0 && feedItem.getStId() == structuredTraining.getId())) {
                                                        relatedFeeds.remove(i);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                        }

                                        // The redraw runs before the prefetch so the rows appear
                                        // at once and are refreshed again when the authors arrive.
                                        reloadUiIfReady();
                                        checkDataFeed(relatedFeeds);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    checkDataFeed(relatedFeeds);
                }

                if (comments.size() == 0) {
                    // Requests the feed's hot-comment page with arguments 0 and 20, then appends
                    // the result and checks the new comments for missing users and quoted
                    // comments.
                    FeedManager.getInstance().loadHotPage(getContext(), feed.getId(), 0, 20, new ActionTask.ResultCallback<FeedCommentsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final FeedCommentsResponseBean responseBean) {
                            if (ResponseBean.isSuccess(responseBean)) {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the main thread, so the list is never changed
                                        // while an update method iterates it.
                                        comments.addAll(responseBean.getComments());
                                        reloadUiIfReady();
                                        checkDataComment(comments, true);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    checkDataComment(comments, true);
                }

                if (relatedUsers.size() == 0) {
                    // Loads the users tied to this feed; the result is appended to the UniqueList,
                    // so repeated entries collapse to one.
                    FeedManager.getInstance().loadStUserPage(getContext(), 0, 20, feed.getId(), new ActionTask.ResultCallback<StSquareUsersResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final StSquareUsersResponseBean responseBean) {
                            if (ResponseBean.isSuccess(responseBean) && responseBean.getData() != null) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    relatedUsers.addAll(responseBean.getData());
                                    updateRelativeUsers();

                                    checkDataStUsers(relatedUsers);
                                }
                            });
                            }
                        }
                    });
                } else {
                    checkDataStUsers(relatedUsers);
                }


            }
        }
    }

    /**
     * Asks for the comment hint only when none is cached for this feed; a null callback means the
     * result just goes into the manager.
     */
    private void loadCommentHint() {
        if (feed != null) {
            if (FeedManager.getInstance().getStSquareCommentHint(feed.getId())==null) {
                FeedManager.getInstance().queryStFeedCommentHint(getContext(), feed.getId(), null);
            }
        }
    }

    /**
     * A feed with id 0 counts as no feed, which is the test the rating, comment and related
     * sections use.
     */
    private boolean hasFeed() {
        return feed != null && feed.getId() != 0;
    }

    @Override
    protected void init(Bundle paramBundle) {
        // The two keys must match those written in build; a missing key leaves the matching field
        // as whatever JsonUtil returns for it.
        this.structuredTraining = JsonUtil.fromJsonString(paramBundle.getString("KEY_O_ST"), StructuredTrainingBean.class);
        this.feed = JsonUtil.fromJsonString(paramBundle.getString("KEY_O_ST_FEED"), FeedBean.class);

        // Without a feed the full movement list is shown at once and the view-all link stays
        // hidden.
        this.showAllItems = !hasFeed();

        if (feed != null) {
            dailyTrainingDescHeader.setVisibility(feed.isDailyTraining ? View.VISIBLE : View.GONE);
            if (feed.isDailyTraining) {
                RecommendBean dailyTrainRecommend = InfoManager.getInstance().getDailyTrainRecommend();
                // The header shows today's date, not a date from the feed, next to the daily
                // recommendation's title.
                dailyTrainingDate.setText(TimeUtils.format("yyyy / MM / dd", new Date()));
                dailyTrainingTitle.setText(dailyTrainRecommend.getTitle());
            }


            // Cached related users are copied in before the first draw, so the avatar row can
            // appear without waiting for loadStUserPage.
            try {
                UniqueList<StSquareUserBean> uniqueList = FeedManager.getInstance().getStUserCache(feed.getId());
                if (uniqueList != null) {
                    this.relatedUsers.addAll(uniqueList);
                }
            } catch (Exception e) {
            }
        }

        // Draws from whatever is cached before the loads start; the loads then refresh the screen
        // as their results come back.
        this.reloadUiIfReady();

        this.loadRelatedData();
        this.loadCommentHint();
    }

    @BindClick(R.id.move_summary_lookall)
    public void onAllRateButtonClicked(View paramView) {
        // Opens the full comment list for this feed.
        FlowUtil.startFeedCommentList(asHost(), feed.getId(), null);
    }

    @BindClick(R.id.relativeTrainsAll)
    public void onRelaTrainsAllClicked(View paramView) {
        // Hands the whole filtered related list to the square list screen, not only the three rows
        // shown here.
        FlowUtil.startStructedSquareItems(asHost(), relatedFeeds, "相关训练", false, false, false, true);
    }

    @BindClick({R.id.relativeUsers, R.id.relativeUserItemContainer})
    public void onRelativeUsersClicked(View paramView) {
        // Without a feed there is no id to open, so the click does nothing.
        if (feed!=null)
        FlowUtil.startSquareRelativeUser(asHost(), feed.getId());
    }

    @BindClick(R.id.stDescViewAll)
    public void onStDescViewAllClicked(View paramView) {
        // Lifting the threshold to Integer.MAX_VALUE lets the description grow to its full length.
        stDesc.setThresholdLines(Integer.MAX_VALUE);
    }

    @BindClick(R.id.stItemViewAll)
    public void onStItemViewAllClicked(View paramView) {
        // Set before the redraw so updateStItems builds every row instead of the first five.
        this.showAllItems = true;
        this.reloadUiIfReady();

        EventLogger.logEvent("click_st_square_detail_related");
    }

    private void hideAuthorUpdate() {
        this.authorUpdateContainer.setVisibility(View.GONE);
    }

    /**
     * Redraws every section from current state; each update method reads only fields and caches,
     * so calling this repeatedly is how async results reach the screen.
     */
    @Override
    protected void reloadUi(ModelNotifier paramModelNotifier) {
        hideAuthorUpdate();
        updateHeader();
        updateUser();
        updateTrainingParts();
        updateStItems();
        updateRateAndComments();
        updateRelativeTrains();
        updateRelativeUsers();
    }

    /**
     * Chooses what the rating and comment area shows. No feed or an official feed hides both
     * parts; a daily-training feed hides only the comments; otherwise the rating shows, and
     * comments show once any are loaded.
     */
    private void updateRateAndComments() {
        if (!hasFeed()) {
            rate.setVisibility(View.GONE);
            commentContainer.setVisibility(View.GONE);
            return;
        }

        if (FeedBean.isOfficalSt(feed)) {
            rate.setVisibility(View.GONE);
            commentContainer.setVisibility(View.GONE);
            return;
        }

        if (feed.isDailyTraining) {
            commentContainer.setVisibility(View.GONE);
            return;
        }

        rate.setVisibility(View.VISIBLE);

        // With no rating the not-enough notice shows in place of the bar; step 5 is only a filler
        // value for the hidden bar.
        rateNotEnough.setVisibility((feed != null && feed.getStRating() == null) ? View.VISIBLE : View.GONE);
        rateBar.setVisibility((feed != null && feed.getStRating() != null) ? View.VISIBLE : View.GONE);
        rateBar.setStep((feed != null && feed.getStRating() != null) ? feed.getStRating() : 5);

        if (comments.size() > 0) {
            commentContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < comments.size(); i++) {
                // Reuses the child at index i if it exists and inflates a new row only past the
                // end, so redraws do not pile up duplicate rows.
                final View item = i < commentItemContainer.getChildCount() ? commentItemContainer.getChildAt(i) : LayoutInflater.from(getContext()).inflate(R.layout.list_item_comment, commentItemContainer, false);
                if (item.getParent() == null) {
                    commentItemContainer.addView(item);
                }
                item.setVisibility(View.VISIBLE);
                // The callback redraws this section, so toggling a comment's expansion in
                // expandedCommentIds is reflected right away.
                CommentListAdapter.updateCommentItem(item, comments.get(i), false, false, expandedCommentIds, new Callback2() {
                    @Override
                    public void callback(Object arg) {
                        updateRateAndComments();
                    }
                });
            }

            // Rows left from a longer earlier list are hidden, not removed, so they can be reused
            // on the next redraw.
            for (int i = comments.size(); i < commentItemContainer.getChildCount(); i++) {
                final View item = commentItemContainer.getChildAt(i);
                item.setVisibility(View.GONE);
            }


        } else {
            commentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows up to three body parts with their share of movements. The share is computed over those
     * three only: counts 4, 2 and 1 give a sum of 7 and integer percents 57, 28 and 14, and any
     * fourth part is left out.
     */
    private void updateTrainingParts() {
        StructuredTrainingBean structuredTrainingBean = this.structuredTraining;

        Map<String, StructuredTrainingBean.MovPartCat> cats = StructuredTrainingBean.filterMovs(structuredTrainingBean);
        final List<StructuredTrainingBean.MovPartCat> results = new ArrayList<StructuredTrainingBean.MovPartCat>(cats.values());
        // Body parts with the most movements first
        Collections.sort(results, new Comparator<StructuredTrainingBean.MovPartCat>() {
            @Override
            public int compare(StructuredTrainingBean.MovPartCat o1, StructuredTrainingBean.MovPartCat o2) {
                // Negating an ascending comparison puts the part with more movements first; ties
                // keep their relative order because the sort is stable.
                int r = o1.movs.size() < o2.movs.size() ? -1 : (o1.movs.size() == o2.movs.size() ? 0 : 1);
                return -r;
            }
        });

        final StructuredTrainingBean.MovPartCat part0n = results.size() > 0 ? results.get(0) : null;
        final StructuredTrainingBean.MovPartCat part1n = results.size() > 1 ? results.get(1) : null;
        final StructuredTrainingBean.MovPartCat part2n = results.size() > 2 ? results.get(2) : null;

        final String type0 = part0n != null ? part0n.part : null;
        final String type1 = part1n != null ? part1n.part : null;
        final String type2 = part2n != null ? part2n.part : null;

        part0Name.setText(type0);
        part1Name.setText(type1);
        part2Name.setText(type2);

        // A sum of 0 (no parts) sets every bar to 0 instead of dividing by zero.
        int sum = (part0n != null ? part0n.movs.size() : 0) + (part1n != null ? part1n.movs.size() : 0) + (part2n != null ? part2n.movs.size() : 0);

        part0Percent.setPercent(sum > 0 && part0n != null ? part0n.movs.size() * 100 / sum : 0);
        part1Percent.setPercent(sum > 0 && part1n != null ? part1n.movs.size() * 100 / sum : 0);
        part2Percent.setPercent(sum > 0 && part2n != null ? part2n.movs.size() * 100 / sum : 0);

        // INVISIBLE rather than GONE keeps the three slots in place when fewer parts exist.
        part0.setVisibility((type0 != null && type0.trim().length() > 0) ? View.VISIBLE : View.INVISIBLE);
        part1.setVisibility((type1 != null && type1.trim().length() > 0) ? View.VISIBLE : View.INVISIBLE);
        part2.setVisibility((type2 != null && type2.trim().length() > 0) ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Shows up to three related trainings for a non-official, non-daily feed; the view-all link
     * appears only when more exist, so five feeds give three rows and a visible link.
     */
    private void updateRelativeTrains() {
        if (!hasFeed()) {
            relativeTrains.setVisibility(View.GONE);
            return;
        }

        if (FeedBean.isOfficalSt(feed)) {
            relativeTrains.setVisibility(View.GONE);
            return;
        }

        if (feed.isDailyTraining) {
            relativeTrains.setVisibility(View.GONE);
            return;
        }

        if (relatedFeeds.size() > 0) {
            relativeTrains.setVisibility(View.VISIBLE);
            final int n = Math.min(3, relatedFeeds.size());
            relativeTrainsAll.setVisibility(n < relatedFeeds.size() ? View.VISIBLE : View.GONE);
            for (int i = 0; i < n; i++) {
                // Rows are reused by index like the comment rows; surplus rows are hidden further
                // down.
                final View item = i < relativeTrainItemsContainer.getChildCount() ? relativeTrainItemsContainer.getChildAt(i) : LayoutInflater.from(getContext()).inflate(R.layout.square_item, relativeTrainItemsContainer, false);
                if (item.getParent() == null) {
                    relativeTrainItemsContainer.addView(item);
                }
                item.setVisibility(View.VISIBLE);

                final FeedBean relatedFeed = relatedFeeds.get(i);
                SquareItemAdapter.updateStItem(item, relatedFeed, false, false, false, true, false);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click passes the related feed together with this screen's own
                        // training object.
                        FlowUtil.startStructedPlanPreview(asHost(), relatedFeed, structuredTraining);
                    }
                });
            }

            for (int k = n; k < relativeTrainItemsContainer.getChildCount(); k++) {
                final View item = relativeTrainItemsContainer.getChildAt(k);
                item.setVisibility(View.GONE);
            }
        } else {
            relativeTrains.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header, preferring feed values and falling back to the training's. For example, a
     * feed with play count 12 yields the formatted date line followed by the count; a count of 0
     * adds nothing. A user id of 0 or below hides the update line.
     */
    private void updateHeader() {

        Long userId = feed != null ? feed.getUserId() : (structuredTraining != null ? structuredTraining.getUserId() : null);

        final boolean hideHeader = userId != null && (userId <= 0);

        String title = (feed != null && feed.getStTitle() != null) ? feed.getStTitle() : (structuredTraining != null ? structuredTraining.getTitle() : null);
        Date date = (feed != null && feed.getUpdateTime() != null) ? feed.getUpdateTime() : (structuredTraining != null ? new Date(structuredTraining.getUpdateTime()) : null);
        stTitle.setText(title);

        // dateFmt stays null when there is no date, so the count is appended only to an existing
        // date line.
        String dateFmt = date != null ? ("于" + TimeUtils.format("yyyy年MM月dd日", date) + "更新") : null;
        if (dateFmt != null && feed != null && feed.getStPlayCount() > 0) {
            dateFmt += "，" + feed.getStPlayCount() + "人练过";
        }
        stUpdate.setText(dateFmt);
        stUpdate.setVisibility(hideHeader || date == null || date.getTime() <= 0 ? View.GONE : View.VISIBLE);

        stDescContainer.setVisibility(feed != null && feed.getStDesc() != null && feed.getStDesc().trim().length() > 0 ? View.VISIBLE : View.GONE);
        stDesc.setText(feed != null ? feed.getStDesc() : null);
        // The link shows only when the first measured count is larger than the second, so a short
        // description never shows it.
        stDesc.setOnTextMeasureListener(new EllipsizeTextView.OnTextMeasureListener() {
            @Override
            public void onTextMeasure(int n, int m) {
                stDescViewAll.setVisibility(n > m ? View.VISIBLE : View.GONE);
            }
        });

        // An empty or blank feed summary falls back to a description built from the training with
        // a comma separator.
        stSummary.setText(feed != null && feed.getStSummary() != null && feed.getStSummary().trim().length() > 0 ? feed.getStSummary() : StructuredTrainingBean.getDesc(structuredTraining, "，", true));

        // Instruments are gathered from cached movements only, so the list grows once
        // queryMovementsByIds fills the cache and the screen redraws.
        UniqueList<String> instruments = new UniqueList<String>();
        if (structuredTraining != null) {
            for (int i = 0; i < structuredTraining.getContentObj().size(); i++) {
                MovementBean mov = MovementManager.getInstance().getCachedMovement(structuredTraining.getContentObj().get(i).getmId());
                if (mov != null) {
                    instruments.add(mov.getInstrument());
                }
            }
        }

        String instString = TextUtils.join((","), instruments);
        instrument.setVisibility(instString != null && instString.length() > 0 ? View.VISIBLE : View.GONE);
        // An empty join gives the fixed placeholder text, though the row itself is hidden in that
        // case.
        instrumentName.setText(instString != null && instString.length() == 0 ? "无" : instString);

        String attentionString = feed != null && feed.getStMatters() != null ? feed.getStMatters().trim() : "";
        // With a feed the attention block always shows; without one it shows only if the matters
        // text is not blank.
        attention.setVisibility(!hasFeed() && (attentionString == null || attentionString.trim().length() <= 0) ? View.GONE : View.VISIBLE);
        attentionDesc.setText(attentionString);
        attentionDesc.setVisibility(attentionString.length() <= 0 ? View.GONE : View.VISIBLE);


    }

    /**
     * Lists the training's movements, five at most until showAllItems is set. Eight items with the
     * flag off give rows 0 to 4 and a visible view-all link. Missing movements leave blank rows
     * that fill in after the movement query.
     */
    private void updateStItems() {
        final StructuredTrainingBean structuredTrainingBean = this.structuredTraining;
        if (structuredTrainingBean != null && structuredTrainingBean.getContentObj().size() > 0) {

            final int n = this.showAllItems ? structuredTrainingBean.getContentObj().size() : Math.min(structuredTrainingBean.getContentObj().size(), 5);
            for (int i = 0; i < n; i++) {
                final View item = i < stItemContainer.getChildCount() ? stItemContainer.getChildAt(i) : LayoutInflater.from(getContext()).inflate(R.layout.structed_preview_item, stItemContainer, false);
                if (item.getParent() == null) {
                    stItemContainer.addView(item);
                }
                item.setVisibility(View.VISIBLE);

                final LazyLoadingImageView image = (LazyLoadingImageView) item.findViewById(R.id.stItemImage);
                final TextView title = (TextView) item.findViewById(R.id.stItemTitle);
                final TextView desc = (TextView) item.findViewById(R.id.stItemCount);
                final TextView breakTime = (TextView) item.findViewById(R.id.stItemRestTime);

                final StructuredTrainingItem stItem = structuredTrainingBean.getContentObj().get(i);
                final MovementBean movement = MovementManager.getInstance().getCachedMovement(stItem.getmId());
                image.setImageIdMedium(movement != null ? movement.getPhoto() : null);
                title.setText(movement != null ? movement.getTitle() : null);
                // Types 2 and 3 show a repeat count such as x12; other types show a duration,
                // where a time of 30 is turned into 30000 milliseconds. The long cast keeps the
                // multiplication from overflowing int.
                desc.setText(movement != null ? (movement.getType() != 2 && movement.getType()!=3 ? TimeUtils.timeDuration4(((long) stItem.getTime()) * 1000) : ("x" + stItem.getCount())) : null);
                breakTime.setText("休息" + TimeUtils.timeDuration4(stItem.getBreakAfter() * 1000));

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (movement != null) {
                            FlowUtil.startMovementDetail(asHost(), movement);
                        }
                    }
                });
            }

            // Surplus rows are hidden and their images released through ViewUtil.clearViewMemory,
            // while the views stay for reuse.
            for (int i = n; i < stItemContainer.getChildCount(); i++) {
                final View j = stItemContainer.getChildAt(i);
                j.setVisibility(View.GONE);
                ViewUtil.clearViewMemory(j);
            }

            stItemContainer.setVisibility(View.VISIBLE);
            // Compares against the field, not the local copy, which holds the same reference here.
            stItemViewAll.setVisibility(n < structuredTraining.getContentObj().size() ? View.VISIBLE : View.GONE);
        } else {
            stItemContainer.setVisibility(View.GONE);
            stItemViewAll.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the author row unless the author is the signed-in user or the id is 0 or below. Name
     * and avatar come from the user cache, so they stay empty until a query fills it and the
     * screen redraws.
     */
    private void updateUser() {
        Long userId = feed != null ? feed.getUserId() : (structuredTraining != null ? structuredTraining.getUserId() : null);

        stUserContainer.setVisibility(userId != null && (userId != ContextManager.getInstance().getCurrentUser().getId()) && userId > 0 ? View.VISIBLE : View.GONE);

        UserBean userBean = userId != null ? UserManager.getInstance().getCachedUser(userId) : null;
        avatar.setImageIdSmallRound(userBean != null ? userBean.getAvatar() : null);
        userName.setText(userBean != null ? userBean.getUsername() : null);

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userId != null) {
                    FlowUtil.startUserProfile(asHost(), userId);
                }
            }
        });

    }

    /**
     * Fills the fixed avatar slots already present in relativeUserItemContainer; no slots are
     * inflated, so extra users beyond the slot count are not shown.
     */
    public void updateRelativeUsers() {
        if (!hasFeed()) {
            relateUsers.setVisibility(View.GONE);
            return;
        }

        if (FeedBean.isOfficalSt(feed)) {
            relateUsers.setVisibility(View.GONE);
            return;
        }

        relateUsers.setVisibility(relatedUsers.size() > 0 ? View.VISIBLE : View.GONE);
        if (relatedUsers.size() > 0) {
            // With ten users and six slots, n is 6 and every slot is used.
            final int n = Math.min(relatedUsers.size(), relativeUserItemContainer.getChildCount());
            for (int i = 0; i < n; i++) {
                final LazyLoadingImageView image = (LazyLoadingImageView) relativeUserItemContainer.getChildAt(i);
                image.setVisibility(View.VISIBLE);
                StSquareUserBean relatedUser = relatedUsers.get(i);
                UserBean userBean = UserManager.getInstance().getCachedUser(relatedUser.getUserId());
                image.setImageIdSmallRound(userBean != null ? userBean.getAvatar() : null);
            }
            // Unused slots are hidden and their image cleared so a stale avatar cannot reappear.
            for (int i = n; i < relativeUserItemContainer.getChildCount(); i++) {
                final LazyLoadingImageView image = (LazyLoadingImageView) relativeUserItemContainer.getChildAt(i);
                image.setVisibility(View.GONE);
                image.setImageIdSmallRound(null);
            }

        } else {
            // With no users the container's images are released; the section itself was already
            // hidden above.
            ViewUtil.clearViewMemory(relativeUserItemContainer);
        }
    }
}
