/*
 * Shows one group topic with its author header, article body (text, image, link and vote
 * sections), praise count and a sectioned comment list, and lets the user comment, praise, vote,
 * report and delete comments. init gets the topic from the GroupManager cache or from the network,
 * then setupViews wires the list, header, listeners and notification subscriptions and starts the
 * first loads of comments, hot comments, author data and vote results. Most network callbacks post
 * their work to the main thread, where reloadUi redraws the screen from the manager's caches
 * rather than from the responses themselves. The topic field is shared by nearly every method and
 * must be set before setupViews runs; request codes 1003, 186 and 187 tie login flows back to
 * onActivityResult.
 */
package com.valnovio.talrizo.module.group.topic.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.GroupBean;
import com.talrizo.core.bean.GroupTopicArticleBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicCommentBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.GroupTopicCommentsResponseBean;
import com.talrizo.core.bean.response.GroupTopicResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.bean.response.VoteResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.OnItemLongClickedListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.Section;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.comment.CommentListAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The BindLayout annotation supplies the layout and BindView injects views; GroupManager is the
 * model passed to reloadUi. The activity listens to NotificationCenter so it can refresh when
 * comments, users or login change.
 */
@BindLayout(R.layout.group_topic_detail)
public class TopicDetailActivity extends BaseActivityPh<GroupManager>
        implements NotificationCenter.NotificationListener {

    /**
     * One adapter for the whole list; reloadUi clears and refills its sections on every call.
     */
    private CommentListAdapter commentAdapter = new CommentListAdapter();
    /**
     * Total hot comments reported by the server; reloadUi raises it to at least the number
     * actually listed.
     */
    private long hotCommentCount;
    /**
     * Total comments reported by refreshComments; reloadUi never leaves it below the cached
     * comment count either.
     */
    private long commentCount;
    /**
     * Section objects are reused: reloadUi resets their items and titles instead of creating new
     * ones, and adds the hot section first so it sits at section index 0.
     */
    private Section<CommentBean> hotCommentSection = new Section<>();
    private Section<CommentBean> commentSection = new Section<>();

    /**
     * Injected through the BindView annotation, so it is available by the time setupViews uses it.
     */
    @BindView(R.id.listView)
    private RecyclerView listView;
    /**
     * Created in setupViews and null before that, so refreshComments depends on setupViews having
     * run.
     */
    private LoadMoreUtil.LoadMoreController loadMoreHelper;

    /**
     * Next-page anchor for refreshComments; while it is null, that method fetches the first page.
     */
    private Long page;

    /**
     * Topic header inflated into the list's below-header slot; onDestroy sets it to null.
     */
    private View headerView;

    /**
     * Re-queries the topic only when its article contains a vote section (type 3), so current vote
     * counts and the user's choice appear after login or on returning to the screen. On success it
     * swaps in the cached copy of the topic and redraws the header and praise count on the main
     * thread.
     */
    private void refreshTopicIfHasVote() {
        boolean hasVote = false;
        // A missing article or section list throws inside the loop; the catch swallows it, and no
        // query is made.
        try {
            for (GroupTopicArticleBean.ArticleContent section : topic.getContentArticele().getSections()) {
                if (section.getType() == 3) {
                    hasVote = true;
                    break;
                }
            }
            if (hasVote) {
                GroupManager.getInstance().queryTopic(getContext(), topic.getId(), new ActionTask.ResultCallback<GroupTopicResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicResponseBean result) {
                        if (result != null && result.isSuccess()) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the topic back from the cache rather than from result,
                                    // so it matches what the manager holds for the rest of the
                                    // screen.
                                    topic = GroupManager.getInstance().getCachedGroupTopic(topic.getId());
                                    updateHeader();
                                    updatePraiseCount();
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            // topic without readable article sections
        }
    }

    /**
     * Shows a one-item menu for the topic. Choosing the item opens feedback about this topic, or,
     * when logged out, first opens login with request code 1003, which onActivityResult answers by
     * opening feedback.
     */
    private void showMenu(View v) {
        String[] items = new String[]{"举报"};
        ViewUtil.showContextMenu(this.getActivity(), items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    if (!ContextManager.getInstance().isLoggedIn()) {
                        FlowUtil.startLogin(getHostInterface(), null, 1003);
                    } else {
                        FlowUtil.startFeedback(getContext(), null, topic.getId(), null);
                    }
                }
            }
        });
    }

    /**
     * Read from the launch bundle in init.
     */
    private long groupId;
    /**
     * Cached group for the topic's group id, looked up in setupViews and shown as a title by
     * updateHeader; it stays null when the group is not cached, and the title is then hidden.
     */
    private GroupBean group;


    /**
     * Runs once the topic is known, either directly from init or after the topic query returns. It
     * subscribes to notifications, builds the header and list, attaches listeners, starts the
     * first data loads and decides whether the menu button shows. Order matters: headerView and
     * loadMoreHelper must exist before reloadUiNow and refreshComments use them.
     */
    private void setupViews() {
        group = model.getCachedGroup(topic.getGroupId());


        // Each of these names is handled in onNotification.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_GROUP_TOPIC_COMMENT_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COMMENT_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOGIN");

        // A placeholder goes above the list header and the topic header below it, so the topic
        // scrolls together with the comments.
        listView.addAboveHeaderView(getLayoutInflater().inflate(R.layout.common_listview_header_placeholder, listView.getAboveHeader(), false));

        headerView = getLayoutInflater().inflate(R.layout.group_topic_detail_header, listView.getBelowHeader(), false);
        listView.addBelowHeaderView(headerView);
        // Loads pages of 20 comments anchored on the adapter's last item id; new items land in the
        // manager's cache, and reloadUiNow redraws from there.
        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
                GroupManager.getInstance().loadMoreGroupTopicComments(getContext(), topic.getId(), commentAdapter.getLastItemId(), 20, new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicCommentsResponseBean result) {
                        final boolean success = (result != null && result.isSuccess());
                        if (success && result.getComments() != null) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reloadUiNow();
                                }
                            });
                        }
                        // More pages are reported when the server says isLast is false, or when
                        // the page came back full with exactly 20 comments. For example, isLast
                        // null with 15 comments gives false, and a failed request always gives
                        // false.
                        callback.setLoadMoreFinished(success, !success ? false : (result.isLast() != null && !result.isLast()) || (result.getComments() != null && result.getComments().size() == 20));
                    }
                });
            }
        });    // 设置支持分页
        // Pull-to-refresh is disabled here; the listener is still registered to call
        // refreshComments.
        listView.setPullToRefreshEnable(false);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshComments();
            }
        });
        listView.setAdapter(commentAdapter);

        // Tapping a comment opens the comment editor for this topic with that comment passed in.
        commentAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View convertView) {
                if (item instanceof GroupTopicCommentBean) {
                    FlowUtil.startTopicCommentEdit(getHostInterface(), topic, (GroupTopicCommentBean) item);
                }
            }
        });

        commentAdapter.setOnItemLongClickedListener(new OnItemLongClickedListener() {
            @Override
            public boolean onItemLongClicked(int position, final Object item, final View convertView) {
                if (item instanceof GroupTopicCommentBean) {
                    // Deletion is offered only to the comment's author or the topic's author.
                    // Other users get no menu, but the long press is still consumed by returning
                    // true.
                    if ( ((CommentBean)item).getUserId() == ContextManager.getInstance().getCurrentUser().getId() || topic.getUserId() == ContextManager.getInstance().getCurrentUser().getId()) {
                        ViewUtil.showContextMenu(getActivity(), new String[]{"删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (i == 0) {
                                    // The loading indicator is dismissed in the callback whatever
                                    // the result; on success the list is redrawn from the cache,
                                    // otherwise a network error is shown.
                                    showDefaultLoading();
                                    GroupManager.getInstance().requestDeleteComment(getContext(), topic.getId(), ((GroupTopicCommentBean)item).getId(), new ActionTask.ResultCallback<ResponseBean>() {
                                        @Override
                                        public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                                            dismissLoading();
                                            if (ResponseBean.isSuccess(result)) {
                                                reloadUiNow();
                                            } else {
                                                ViewUtil.showNetworkError(getContext(), result);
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


        // Tapping the avatar opens the author's profile, except when the current user is the
        // author.
        headerView.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topic.getUserId() != ContextManager.getInstance().getCurrentUser().getId()) {
                    FlowUtil.startUserProfile(getHostInterface(), topic.getUserId());
                }
            }
        });
        this.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(view);
            }
        });

        // Draws from whatever is already cached, before the network loads below finish.
        reloadUiNow();

        // These three requests run independently, and each redraws on success, so the screen may
        // update several times.
        refreshComments();
        loadHotComments();
        refreshTopicIfHasVote();

        // If the author is not cached, fetch the user and redraw the header. If the author is
        // cached but their stats are not, fetch the stats, which updateHeader uses to colour the
        // user name.
        UserBean user = UserManager.getInstance().getCachedUser(topic.getUserId());
        if (user == null) {
            UserManager.getInstance().queryUsers(this, Arrays.asList(topic.getUserId()), new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean result) {
                    if (result != null && result.isSuccess()) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateHeader();
                            }
                        });
                    }
                }
            });
        } else {
            UserStatBean userState = UserManager.getInstance().getCachedUserState(user.getId());
            if (userState == null) {
                UserManager.getInstance().requestUserState(getContext(), user.getId(), new ActionTask.ResultCallback<UserStatResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserStatResponseBean result) {
                        if (ResponseBean.isSuccess(result)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateHeader();
                                }
                            });
                        }
                    }
                });
            }
        }


        commentAdapter.setListener(new CommentListAdapter.SectionListener() {

        });

        // The hot section's "more" link opens the full hot-comment list for this topic.
        commentAdapter.setMoreListener(new CommentListAdapter.MoreClickListener() {
            @Override
            public void onMoreClicked(int sectionIdx) {
                FlowUtil.startTopicHotComment(getHostInterface(), topic.getId());
            }
        });

        // The topic's own author gets no report menu.
        boolean allow = topic.getUserId() == ContextManager.getInstance().getCurrentUser().getId();
        if (allow) {
            findViewById(R.id.menu).setVisibility(View.GONE);
        } else {
            findViewById(R.id.menu).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads comments. When page is null or the adapter already has rows, it asks for the first
     * 20; otherwise it loads the page after page. Either way it stops the list's loading indicator
     * and, on success, records whether more pages exist.
     */
    private void refreshComments() {
        if (page == null || commentAdapter.getRowCount() != 0) {
            GroupManager.getInstance().refreshGroupTopicComments(getContext(), topic.getId(), 20, new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicCommentsResponseBean result) {
                    listView.setLoading(false);

                    boolean success = (result != null && result.isSuccess());
                    if (success) {
                        // A missing total counts as 0; reloadUi later raises it to the cached
                        // count if that is larger.
                        commentCount = result.getTotal() == null ? 0 : result.getTotal();
                        reloadUiNow();
                        if (success) {
                            // ResponseBean.hasMore derives the flag from isLast, the returned
                            // comments and the page size of 20.
                            loadMoreHelper.setHasMore(ResponseBean.hasMore(result.isLast(), result.getComments(), 20));
                        } else {
                            loadMoreHelper.setHasMore(false);
                        }
                    } else {
                        ViewUtil.showNetworkError(getContext(), result);
                    }
                }
            });
        } else {
            GroupManager.getInstance().loadMoreGroupTopicComments(getContext(), topic.getId(), page + 1, 20, new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicCommentsResponseBean result) {
                    listView.setLoading(false);

                    boolean success = (result != null && result.isSuccess());
                    if (success) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadUiNow();
                            }
                        });

                        // Same rule as the load-more callback: more pages exist when isLast is
                        // false or when a full page of 20 came back.
                        loadMoreHelper.setHasMore((result.isLast() != null && !result.isLast()) || (result.getComments() != null && result.getComments().size() == 20));
                    } else {
                        ViewUtil.showNetworkError(getContext(), result);
                    }
                }
            });
        }
    }

    /**
     * Fills the photo container with one panel per article section, reusing existing panels or
     * inflating new ones, and sets each panel up by section type: 0 text, 1 image, 2 link, 3 vote.
     * A panel for any other type is hidden. Panels are matched to sections by index, so panel i
     * shows section i.
     */
    private void updateArticleContent(View convertView, GroupTopicArticleBean article) {
        LinearLayout pictureContainer = (LinearLayout) convertView.findViewById(R.id.photoContainer);
        // With no sections, every existing panel is hidden.
        if (article == null || article.getSections() == null || article.getSections().size() == 0) {
            for (int i = 0; i < pictureContainer.getChildCount(); i++) {
                pictureContainer.getChildAt(i).setVisibility(View.GONE);
            }
        } else {
            // A deleted topic leaves the panels as they are; updateHeader replaces the title text
            // instead.
            if (GroupTopicBean.isDeleted(topic)) {
            } else {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Example: a screen 1080 pixels wide gives halfWidth 540.
                final int halfWidth = dm.widthPixels >> 1;
                for(int i=0;i<article.getSections().size();i++) {
                    final GroupTopicArticleBean.ArticleContent section = article.getSections().get(i);
                    View picturePanel;
                    if (i < pictureContainer.getChildCount()) {
                        picturePanel = pictureContainer.getChildAt(i);
                    } else {
                        picturePanel = getLayoutInflater().inflate(R.layout.list_item_photo, pictureContainer, false);
                        pictureContainer.addView(picturePanel);
                    }
                    LazyLoadingImageView imageView = (LazyLoadingImageView) picturePanel.findViewById(R.id.imageView);
                    TextView textView = (TextView) picturePanel.findViewById(R.id.textView);
                    TextView urlView = (TextView) picturePanel.findViewById(R.id.urlView);
                    LinearLayout voteContainer = (LinearLayout) picturePanel.findViewById(R.id.voteContainer);
                    if (section.getType() == 0) {
                        textView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                        urlView.setVisibility(View.GONE);
                        // Clears the image and its click handler so a reused panel that used to
                        // hold an image shows nothing stale.
                        imageView.setImageBitmap(null);
                        imageView.setOnClickListener(null);
                        textView.setText(section.getText());
                        ViewUtil.clearViewMemory(voteContainer);
                    } else if (section.getType() == 1) {
                        imageView.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                        urlView.setVisibility(View.GONE);
                        ViewUtil.clearViewMemory(voteContainer);
                        imageView.setImageOrig(section.getImage());
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        if (layoutParams != null) {
                            // imageDesc is read as width X height. With halfWidth 540, "400X300"
                            // is widened to 540 while "800X600" fills the parent. Any other format
                            // keeps the current width, and a non-numeric width makes parseInt
                            // throw.
                            String[] dimens = section.getImageDesc() != null ? section.getImageDesc().split("X") : null;
                            if (dimens != null && dimens.length == 2) {
                                layoutParams.width = (Integer.parseInt(dimens[0]) < halfWidth) ? halfWidth : ViewGroup.LayoutParams.MATCH_PARENT;
                                imageView.setLayoutParams(layoutParams);
                            }
                        }
                        imageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FlowUtil.startImagePreview(getActivity(), section.getImage());
                            }
                        });
                    } else if (section.getType() == 2) {
                        urlView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        imageView.setImageBitmap(null);
                        imageView.setOnClickListener(null);
                        ViewUtil.clearViewMemory(voteContainer);
                        urlView.setText(section.getText());
                        // Underlines the link; the click opens the section's url in the browser,
                        // not the displayed text.
                        urlView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        urlView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppHelper.startUrlInBrowser(getContext(), section.getUrl());
                            }
                        });
                    } else if (section.getType() == 3) {
                        List<GroupTopicArticleBean.ArticleVoteItem> voteItems = section.getVoteOptions();
                        if (voteItems != null && voteItems.size() > 0) {
                            voteContainer.setVisibility(View.VISIBLE);
                            // The topic counts as voted when it carries a non-empty choice; only
                            // then are result rows shown instead of voting buttons.
                            boolean voted = !TextUtils.isEmpty(topic.getChoice());
                            List<GroupTopicBean.VoteSummary> voteSummaries = voted ? topic.getVoteSummaryOb() : null;
                            long totalCount = 0;
                            // Sums the counts of all options to get the denominator for the
                            // percentages.
                            if (voted && voteSummaries != null) {
                                for (GroupTopicBean.VoteSummary voteSummary : voteSummaries) {
                                    totalCount += voteSummary.getCount();
                                }
                            }
                            LinearLayout voteContainerInV = (LinearLayout) voteContainer.findViewById(R.id.voteItemContainer);
                            for (int j = 0; j < voteItems.size(); j++) {
                                View itemView;
                                // Rows are reused by index. A freshly inflated row has no parent
                                // and is attached below; a reused row is already in the container.
                                if (j < voteContainerInV.getChildCount()) {
                                    itemView = voteContainerInV.getChildAt(j);
                                } else {
                                    LayoutInflater inflater = LayoutInflater.from(voteContainerInV.getContext());
                                    itemView = inflater.inflate(R.layout.topic_vote_item, voteContainerInV, false);
                                }
                                if (itemView.getParent() == null) {
                                    voteContainerInV.addView(itemView);
                                }
                                final GroupTopicArticleBean.ArticleVoteItem voteItem = voteItems.get(j);

                                LazyLoadingImageView lazyLoadingImageView = (LazyLoadingImageView) itemView.findViewById(R.id.imageView);
                                View votingContainer = itemView.findViewById(R.id.votingContainer);
                                View resultContainer = itemView.findViewById(R.id.resultContainer);

                                if (TextUtils.isEmpty(voteItem.getImage())) {
                                    lazyLoadingImageView.setVisibility(View.GONE);
                                    lazyLoadingImageView.setImageBitmap(null);
                                    lazyLoadingImageView.setOnClickListener(null);
                                } else {
                                    lazyLoadingImageView.setVisibility(View.VISIBLE);
                                    lazyLoadingImageView.setImageId(voteItem.getImage(), "small");
                                    lazyLoadingImageView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            FlowUtil.startImagePreview(getActivity(), voteItem.getImage());
                                        }
                                    });
                                }

                                if (voted) {
                                    votingContainer.setVisibility(View.GONE);
                                    resultContainer.setVisibility(View.VISIBLE);
                                    TextView resultText = (TextView) resultContainer.findViewById(R.id.resultText);
                                    ProgressBar resultProgress = (ProgressBar) resultContainer.findViewById(R.id.resultProgress);
                                    TextView resultPercent = (TextView) resultContainer.findViewById(R.id.resultPercent);

                                    resultText.setText(voteItem.getText());

                                    GroupTopicBean.VoteSummary voteSum = GroupTopicBean.getVoteSummary(topic, voteItem.getId());
                                    // With no votes yet, or no summary for this option, the row
                                    // shows 0%.
                                    if (totalCount <= 0 || voteSum == null) {
                                        resultProgress.setProgress(0);
                                        resultPercent.setText("0%");
                                    } else {
                                        // Example: 1 vote of 3 gives a ratio of 33.33, progress 33
                                        // and the text "33.3%". 3 of 4 gives 75.0, shown as "75%"
                                        // because the pattern drops a zero fraction.
                                        float ratio = voteSum.getCount() * 100f / totalCount;
                                        DecimalFormat decimalFormat = new DecimalFormat("##.#");
                                        resultProgress.setMax(100);
                                        resultProgress.setProgress((int) ratio);
                                        resultPercent.setText(decimalFormat.format(ratio) + "%");
                                        // Highlights the row whose summary id equals the user's
                                        // stored choice.
                                        resultContainer.setSelected(String.valueOf(voteSum.getId()).equals(topic.getChoice()));
                                    }
                                } else {
                                    votingContainer.setVisibility(View.VISIBLE);
                                    resultContainer.setVisibility(View.GONE);

                                    TextView voteText = (TextView) votingContainer.findViewById(R.id.voteText);
                                    voteText.setText(voteItem.getText());
                                    votingContainer.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Voting needs a login; a logged-in user's chosen
                                            // option is submitted through vote.
                                            if (!ContextManager.getInstance().isLoggedIn()) {
                                                FlowUtil.startLogin(getHostInterface(), null, 0);
                                            } else {
                                                vote(voteItem);
                                            }
                                        }
                                    });
                                }
                            }

                            // Hides and clears rows left over from an earlier draw that had more
                            // options.
                            for (int j = voteItems.size(); j < voteContainerInV.getChildCount(); j++) {
                                View itemView = voteContainerInV.getChildAt(j);
                                itemView.setVisibility(View.GONE);
                                ViewUtil.clearViewMemory(itemView);
                            }
                        }
                        voteContainer.requestLayout();
                    } else {
                        picturePanel.setVisibility(View.GONE);
                        imageView.setImageBitmap(null);
                    }
                }
            }
        }
    }

    /**
     * Fetches the first page of up to 20 hot comments into the manager cache, records their total
     * and redraws; reloadUi lists at most 3 of them.
     */
    private void loadHotComments() {
        GroupManager.getInstance().loadHotCommentPage(getContext(), topic.getId(), 0, 20, new ActionTask.ResultCallback<GroupTopicCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicCommentsResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    hotCommentCount = result.getTotal() == null ? 0 : result.getTotal();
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
     * Submits the chosen option together with a text naming it, under a loading indicator. On
     * success reloadUiNow redraws from the cache; on failure a network error is shown.
     */
    private void vote(final GroupTopicArticleBean.ArticleVoteItem voteItem) {
        showDefaultLoading();
        String text = "投票：投了\"" + voteItem.getText() + "\"";
        GroupManager.getInstance().publishVote(this, topic, voteItem, text, new ActionTask.ResultCallback<VoteResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, VoteResponseBean result) {
                dismissLoading();
                if (result != null && result.isSuccess()) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadUiNow();
                        }
                    });
                } else {
                    ViewUtil.showNetworkError(getContext(), result);
                }
            }
        });
    }

    /**
     * Shows the praise count capped for display: 0 or less shows the placeholder word, 42 shows
     * "42" and 1500 shows "999+". The selected state marks whether the current user has praised
     * the topic.
     */
    private void updatePraiseCount() {
        TextView tPraiseCount = (TextView) this.findViewById(R.id.bottomPraiseCount);

        tPraiseCount.setText(topic.getPraiseCount() <= 0 ? "赞" : (topic.getPraiseCount() > 999 ? "999+" : ("" + topic.getPraiseCount())));
        tPraiseCount.setSelected(topic.isPraised());
    }

    /**
     * Fills the header from the topic and from the user, stats and group caches, then draws the
     * article body through updateArticleContent. Every view is set from current data, including
     * clearing the avatar and name when the author is not cached, so repeated calls leave nothing
     * stale.
     */
    private void updateHeader() {
        LazyLoadingImageView avatar = (LazyLoadingImageView) headerView.findViewById(R.id.avatar);
        TextView userName = (TextView) headerView.findViewById(R.id.userName);
        TextView time = (TextView) headerView.findViewById(R.id.time);
        TextView desc = (TextView) headerView.findViewById(R.id.desc);
        ViewGroup pictureContainer = (ViewGroup) headerView.findViewById(R.id.photoContainer);
        TextView tCommentCount = (TextView) headerView.findViewById(R.id.commentCount);
        TextView tGroupTitle = (TextView) headerView.findViewById(R.id.groupTitle);

        UserBean tUser = UserManager.getInstance().getCachedUser(topic.getUserId());
        if (tUser != null) {
            avatar.setImageId(tUser.getAvatar(), "small2");
            userName.setText(tUser.getUsername());
        } else {
            avatar.setImageBitmap(null);
            userName.setText(null);
        }
        com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier((ImageView) this.findViewById(R.id.userIdentifier), tUser);
        UserStatBean userState = tUser == null ? null : UserManager.getInstance().getCachedUserState(tUser.getId());
        // The name colour depends on the cached user stats, with a fixed colour value passed in.
        ViewUtil.updateUserNameTextViewColor(userName, userState, -12960693);

        time.setText(FormatUtil.timeTillNow(this, topic.getCreateTime()));
        desc.setText(topic.getContentArticele() == null ? null : topic.getContentArticele().getTitle());
        tCommentCount.setText("评论（" + topic.getCommentCount() + "）");
        updateArticleContent(pictureContainer, topic.getContentArticele());

        GroupBean tGroup = this.group;
        if (tGroup != null) {
            tGroupTitle.setText(tGroup.getTitle());
            tGroupTitle.setVisibility(View.VISIBLE);
        } else {
            tGroupTitle.setVisibility(View.GONE);
        }

        // Runs after the title is set, so a deleted topic's title is replaced by the deleted
        // notice.
        if (GroupTopicBean.isDeleted(topic)) {
            desc.setText("帖子已删除");
        }

        tGroupTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private GroupTopicBean topic;

    /**
     * Reads the group id and topic id from the bundle; a missing topic id (default -1) closes the
     * screen. A cached topic goes straight to setupViews. Otherwise the topic is queried under a
     * loading indicator: on success setupViews runs on the main thread, and on failure or an empty
     * topic an error is shown and the screen closes.
     */
    @Override
    protected void init(Bundle params) {
        this.groupId = params.getLong("KEY_L_GROUP_ID");
        long topicId = params.getLong("KEY_L_GROUP_TOPIC_ID", -1);
        if (topicId == -1) {
            finish();
        } else {
            this.topic = model.getCachedGroupTopic(topicId);
            if (topic == null) {
                showDefaultLoading();
                GroupManager.getInstance().queryTopic(this, topicId, new ActionTask.ResultCallback<GroupTopicResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicResponseBean result) {
                        dismissLoading();
                        // A successful response without a topic is handled the same way as a
                        // failure.
                        if (ResponseBean.isSuccess(result) && result.getGroupTopic() != null) {
                            topic = result.getGroupTopic();

                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupViews();
                                }
                            });
                        } else {
                            ViewUtil.showNetworkError(getContext(), result);
                            finish();

                        }
                    }
                });
            } else {
                setupViews();
            }
        }
    }

    /**
     * Handles the login flows this screen starts. Code 1003 from the report menu continues by
     * opening feedback. Codes 186 (praise) and 187 (comment) only reload vote data, so the newly
     * logged-in user's vote state is shown. Other codes go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                FlowUtil.startFeedback(getContext(), null, topic.getId(), null);
            }
        } else if (requestCode == 187) {
            if (resultCode == RESULT_OK) {
                refreshTopicIfHasVote();
            }
        } else if (requestCode == 186) {
            if (resultCode == RESULT_OK) {
                refreshTopicIfHasVote();
            }
        } else if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                FlowUtil.startFeedback(getContext(), null, topic.getId(), null);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing for a deleted topic. A logged-out user is sent to login with code 187; a
     * logged-in user opens the editor for a new comment (null comment).
     */
    public void onCommentButtonClicked(View v) {
        if (GroupTopicBean.isDeleted(topic)) {
            return;
        }

        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 187);
        } else {
            FlowUtil.startTopicCommentEdit(getHostInterface(), topic, null);
        }
    }

    /**
     * Drops the header reference after the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        headerView = null;
    }

    /**
     * Comment changes redraw the whole screen and user changes redraw only the header, both posted
     * to the main thread. Login re-queries vote data, and that query's callback posts its own UI
     * work.
     */
    @Override
    public void onNotification(String name, Object content) {
        if ("NOTIFICATION_GROUP_TOPIC_COMMENT_UPDATE".equals(name) || "NOTIFICATION_COMMENT_UPDATE".equals(name)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadUiNow();
                }
            });
        } else if ("NOTIFICATION_USER_UPDATE".equals(name)) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateHeader();
                }
            });
        } else if ("NOTIFICATION_LOGIN".equals(name)) {
            refreshTopicIfHasVote();
        }
    }

    /**
     * Does nothing for a deleted topic, and requires login first with code 186. The topic's author
     * opens the list of users who praised the topic instead of praising it. Everyone else toggles
     * praise according to isPraised, and the count is redrawn from topic after success.
     */
    public void onPraiseButtonClicked(View v) {
        if (GroupTopicBean.isDeleted(topic)) {
            return;
        }

        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, 186);
        } else {
            if (ContextManager.getInstance().getCurrentUser().getId() == topic.getUserId()) {
                FlowUtil.startTopicPraiseUsers(getHostInterface(), topic.getId());
            } else {
                if (topic.isPraised()) {
                    showDefaultLoading();
                    GroupManager.getInstance().cancelPraiseTopic(getContext(), topic, new ActionTask.ResultCallback<ResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                            dismissLoading();
                            if (result != null && result.isSuccess()) {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updatePraiseCount();
                                    }
                                });
                            } else {
                                ViewUtil.showNetworkError(getContext(), result);
                            }
                        }
                    });
                } else {
                    showDefaultLoading();
                    GroupManager.getInstance().praiseTopic(getContext(), topic, new ActionTask.ResultCallback<ResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                            dismissLoading();
                            if (result != null && result.isSuccess()) {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updatePraiseCount();
                                    }
                                });
                            } else {
                                ViewUtil.showNetworkError(getContext(), result);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Clears any loading indicator left from before the screen was left, and refreshes vote data
     * in case votes changed meanwhile.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        dismissLoading();
        refreshTopicIfHasVote();
    }

    /**
     * Sharing is disabled for deleted topics.
     */
    public void onShareClicked(View v) {
        if (GroupTopicBean.isDeleted(topic)) {
            return;
        }

        ShareBusiness.getInstance().showShareTopic(getActivity(), topic);
    }

    /**
     * The model is the GroupManager singleton, the same one used directly throughout this class.
     */
    @Override
    protected GroupManager onCreateModel(Bundle params) {
        return GroupManager.getInstance();
    }

    /**
     * Rebuilds the screen from the cache: header, praise count, then the comment sections from
     * scratch. The hot section holds at most the first 3 cached hot comments and comes first; the
     * all-comments section follows. Empty sections are left out.
     */
    @Override
    protected void reloadUi(GroupManager model) {
        updateHeader();
        updatePraiseCount();

        // Sections are cleared on every call, so re-adding them never duplicates a section.
        commentAdapter.clearSections();

        List<GroupTopicCommentBean> hotComments = model.getCachedHotComments(topic.getId());
        List<CommentBean> hotCommentsListed = new ArrayList<>();
        if (hotComments != null) {
            for (int i = 0; i < hotComments.size(); i++) {
                // Example: 5 cached hot comments give 3 listed, and the section's "more" link is
                // turned on.
                if (hotCommentsListed.size() >= 3) {
                    break;
                }
                hotCommentsListed.add(hotComments.get(i));
            }
        }
        hotCommentSection.setItems(hotCommentsListed);
        // Keeps the title count from falling below what is listed: a server total of 0 with 2
        // listed shows 2, while a total of 10 with 3 listed stays 10.
        if (hotCommentSection.getItems() != null && hotCommentCount < hotCommentSection.getItems().size()) {
            hotCommentCount = hotCommentSection.getItems().size();
        }
        if (hotCommentCount > 0) {
            hotCommentSection.setTitle("热门评论　(" + hotCommentCount + ")");
        } else {
            hotCommentSection.setTitle("热门评论");
        }
        if (hotCommentSection.getItems() != null && hotCommentSection.getItems().size() > 0) {
            // Index 0 is the hot section because it is added first. When the hot section is empty
            // the flag is cleared, since index 0 then belongs to the all-comments section.
            commentAdapter.setSectionHasMore(0, hotComments!=null&& hotComments.size() > hotCommentsListed.size());
            commentAdapter.addSection(hotCommentSection);
        } else {
            commentAdapter.setSectionHasMore(0, false);
        }

        commentSection.setItems(model.getCachedTopicComments(topic.getId()));
        if (commentSection.getItems() != null && commentCount < commentSection.getItems().size()) {
            commentCount = commentSection.getItems().size();
        }
        if (commentCount > 0) {
            commentSection.setTitle("全部评论　(" + commentCount + ")");
        } else {
            commentSection.setTitle("全部评论");
        }
        if (commentSection.getItems() != null && commentSection.getItems().size() > 0) {
            commentAdapter.addSection(commentSection);
        }

        // The sections were changed in place, so the adapter is told to redraw everything.
        commentAdapter.notifyDataSetChanged();
    }
}
