/*
 * Shows, in a RecyclerView, the topics a user took part in. Each row is filled from the topic and
 * user caches of GroupManager and UserManager, and the list items themselves carry only a topic id
 * and an optional user id. setPages, setTopics and appendTopics replace or extend the list and
 * then call loadTopicsInfo. That method collects every id missing from those caches and queries
 * them in batches. Each successful query posts notifyDataSetChanged to the main thread so
 * bindTopic runs again against the filled caches, and a topic query also chains into loadAuthors
 * so the authors of the topics just received get fetched. pageIndex records the last page loaded
 * and is handed back to callers.
 */
package com.valnovio.talrizo.module.group;

import android.content.Context;
import com.talrizo.core.network.action.ActionTask;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.PartakeTopicBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.data.PageResult;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicPartakeAdapter extends ViewHolderAdapter {
    /**
     * Looks up the row's views once per holder. The four indicator views are searched inside the
     * topicIndicator container rather than the whole row, so that container must exist in the
     * layout or the constructor fails on a null container.
     */
    static class XViewHolder extends ViewHolder {
        /**
         * Groups the badges and the image marker shown next to the title. bindTopic hides the
         * container itself when all four are gone, so an empty indicator takes no space.
         */
        class TopicIndicator {
            View container;
            ImageView imageView;
            ImageView topBadge, hotBadge, voteBadge;
        }

        TextView title, userName, updateTime, commentCount, praiseCount;
        LazyLoadingImageView avatar;
        ImageView userIdentifier;
        ViewGroup photoContainer;
        TopicIndicator indicator;
        View borderBottom;
        /**
         * A spacer above each row. Only the first row's spacer is ever hidden, and only when
         * hideFirstGap is set.
         */
        View gapTop;

        public XViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
            indicator = new TopicIndicator();
            title = (TextView) findViewById(R.id.title);
            indicator.container = findViewById(R.id.topicIndicator);
            indicator.imageView = (ImageView) indicator.container.findViewById(R.id.topicIndicatorImage);
            indicator.topBadge = (ImageView) indicator.container.findViewById(R.id.topicIndicatorTop);
            indicator.hotBadge = (ImageView) indicator.container.findViewById(R.id.topicIndicatorHot);
            indicator.voteBadge = (ImageView) indicator.container.findViewById(R.id.topicIndicatorVote);
            avatar = (LazyLoadingImageView) findViewById(R.id.avatar);
            userIdentifier = (ImageView) findViewById(R.id.userIdentifier);
            userName = (TextView) findViewById(R.id.userName);
            updateTime = (TextView) findViewById(R.id.updateTime);
            commentCount = (TextView) findViewById(R.id.commentCount);
            praiseCount = (TextView) findViewById(R.id.praiseCount);
            photoContainer = (ViewGroup) findViewById(R.id.photoContainer);
            borderBottom = findViewById(R.id.borderBottom);
            gapTop = findViewById(R.id.gapTop);
        }
    }

    /**
     * The rows in display order, read by getCount and getTopic. Only setPages, setTopics and
     * appendTopics change it, and each then starts cache loading for the whole list.
     */
    List<PartakeTopicBean> topics = new ArrayList<PartakeTopicBean>();

    /**
     * The index of the last page loaded. It is -1 after setPages receives null or no pages, and
     * getPageIndex2 returns it.
     */
    int pageIndex;
    boolean hideFirstGap = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindTopic((XViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTopicHolder(parent, viewType);
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    /**
     * viewType is ignored, so every row is built from the same layout and onBindViewHolder can
     * always cast to XViewHolder.
     */
    public XViewHolder createTopicHolder(ViewGroup parent, int viewType) {
        return new XViewHolder(parent, R.layout.group_detail_topic_item);
    }

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    /**
     * Select which time a row shows. When both flags are true the update time wins, and when both
     * are false the time view is hidden.
     */
    boolean showCreateTime = false;
    boolean showUpdateTime = false;

    /**
     * Resolves a row through the caches in two steps: the list item gives the topic id, and the
     * cached topic gives the author id. Until the topic is cached, the recycled holder is reset to
     * blank text and zero counts so it shows no data from an earlier row. The notifyDataSetChanged
     * posted by the topic query later rebinds it with real content.
     */
    public void bindTopic(XViewHolder item, int position) {
        PartakeTopicBean partakeTopicBean = getTopic(position);
        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(partakeTopicBean.getTopicId());
        UserBean user = null;
        if (topic != null) {
            user = UserManager.getInstance().getCachedUser(topic.getUserId());
        }

        // Set before the null check so the spacer is also correct on placeholder rows. For
        // example, with hideFirstGap true, position 0 gets GONE and position 1 gets VISIBLE.
        item.gapTop.setVisibility(position == 0 && hideFirstGap ? View.GONE : View.VISIBLE);

        if (topic == null) {
            item.title.setText(null);
            item.avatar.setImageBitmap(null);
            item.userName.setText(null);
            item.updateTime.setText(null);
            item.indicator.container.setVisibility(View.GONE);
            item.praiseCount.setText("0");
            item.praiseCount.setSelected(false);
            item.commentCount.setText("0");
        } else {

            ViewUtil.updateUserIdentifier(item.userIdentifier, user);

            // Colours the name from the author's cached user state. The state may still be null
            // here if its query has not returned yet.
            com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(item.userName, topic != null ? UserManager.getInstance().getCachedUserState(topic.getUserId()) : null, 0x9A3A3C4B);

            if (topic != null) {
                // The title comes from the topic's article content and is trimmed. It is null when
                // the topic has no article content, which clears the view.
                String title = topic.getContentArticele() != null ? topic.getContentArticele().getTitle().trim() : null;
                item.title.setText(title);
                // Counts above 999 are capped for display: 1500 shows "999+", 999 shows "999".
                item.commentCount.setText(topic.getCommentCount() > 999 ? "999+" : String.valueOf(topic.getCommentCount()));
                item.praiseCount.setText(topic.getPraiseCount() > 999 ? "999+" : String.valueOf(topic.getPraiseCount()));
                // The selected state of the praise count follows whether the topic is marked as
                // praised, so its drawable state can change with it.
                item.praiseCount.setSelected(topic.isPraised());
            } else {
                item.title.setText(null);
                item.commentCount.setText(null);
                item.praiseCount.setText(null);
                item.praiseCount.setSelected(false);
            }

            String timeStr = "";
            // Checked before showCreateTime, so with both flags set a topic with a null update
            // time shows no time at all, even if it has a create time. A create time is only used
            // when it is greater than 0.
            if (showUpdateTime) {
                if (topic != null && topic.getUpdateTime() != null) {
                    timeStr = FormatUtil.formatTime(item.itemView.getContext(), topic.getUpdateTime());
                }
            } else if (showCreateTime) {
                if (topic != null && topic.getCreateTime() > 0) {
                    timeStr = FormatUtil.formatTime(item.itemView.getContext(), topic.getCreateTime());
                }
            }

            // An empty string hides the view instead of leaving a blank gap in the row.
            item.updateTime.setVisibility(TextUtils.isEmpty(timeStr) ? View.GONE : View.VISIBLE);
            item.updateTime.setText(TextUtils.isEmpty(timeStr) ? null : timeStr);

            // The topic can be cached while its author is not. Until the user query's callback
            // rebinds the row, the avatar and name stay blank.
            if (user != null) {
                item.avatar.setImageId(user.getAvatar(), "small2");
                item.userName.setText(user.getUsername());
            } else {
                item.avatar.setImageBitmap(null);
                item.userName.setText("");
            }


            // topic indicator
            item.indicator.topBadge.setVisibility(topic.getRecommend() > 0 ? View.VISIBLE : View.GONE);
            item.indicator.hotBadge.setVisibility(topic.getElite() > 0 ? View.VISIBLE : View.GONE);
            // The vote badge is driven only by a type value of 2; all other types hide it.
            item.indicator.voteBadge.setVisibility(topic.getType() == 2 ? View.VISIBLE : View.GONE);
            // The image marker is shown only when the topic yields a non-empty first content
            // image.
            item.indicator.imageView.setVisibility(TextUtils.isEmpty(GroupTopicBean.getFirstContentImage(topic)) ? View.GONE : View.VISIBLE);
            // The container stays visible if any one of the four markers is visible. For example,
            // a topic with recommend 1 and no image keeps only the top badge and shows the
            // container.
            item.indicator.container.setVisibility((item.indicator.topBadge.getVisibility() == View.GONE && item.indicator.hotBadge.getVisibility() == View.GONE
                    && item.indicator.voteBadge.getVisibility() == View.GONE && item.indicator.imageView.getVisibility() == View.GONE) ? View.GONE : View.VISIBLE);


            // force a relayout of the title and the indicator after their content changed
            item.title.requestLayout();
            item.indicator.container.requestLayout();
        }
    }


    /**
     * Rebuilds the list by joining each page's items in page order, and takes pageIndex from the
     * last page. For example, pages 0 and 1 with 10 items each give 20 topics and pageIndex 1.
     * Cache loading then runs over the whole list.
     */
    public void setPages(List<PageResult<PartakeTopicBean>> pageTopics) {
        topics.clear();
        pageIndex = -1;
        if (pageTopics != null && pageTopics.size() > 0) {
            for (int i = 0; i < pageTopics.size(); i++) {
                topics.addAll(pageTopics.get(i).getItems());
            }
            pageIndex = pageTopics.get(pageTopics.size()-1).getPageIndex();
        }
        loadTopicsInfo(topics);
    }

    /**
     * Replaces the list and takes pageIndex from the caller, even when ts is null or empty.
     */
    public void setTopics(List<PartakeTopicBean> ts, int pageIndex) {
        topics.clear();
        this.pageIndex = pageIndex;
        if (ts != null && ts.size() > 0) {
            topics.addAll(ts);
        }
        loadTopicsInfo(topics);
    }

    /**
     * Makes one pass over every row and builds three id lists: topics missing from the cache,
     * authors missing from the cache and author states missing from the cache. An author can only
     * be checked once its topic is cached, so authors of missing topics are left to loadAuthors
     * after the topic query returns. The same id can appear more than once when several rows share
     * an author, and the lists are sent as they are.
     */
    private void loadTopicsInfo(List<PartakeTopicBean> topics) {
        if (topics != null && topics.size() > 0) {
            List<Long> missedTopicIds = new ArrayList<Long>();
            List<Long> missedAuthorIds = new ArrayList<Long>();
            List<Long> missedAuthorStatsIds = new ArrayList<Long>();
            for (PartakeTopicBean partakeTopicBean : topics) {
                GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(partakeTopicBean.getTopicId());
                if (topic == null) {
                    missedTopicIds.add(partakeTopicBean.getTopicId());
                }
                if (topic != null) {
                    if (UserManager.getInstance().getCachedUser(topic.getUserId()) == null) {
                        missedAuthorIds.add(topic.getUserId());
                    }
                    if (UserManager.getInstance().getCachedUserState(topic.getUserId()) == null) {
                        missedAuthorStatsIds.add(topic.getUserId());
                    }
                }
                // The item's own user id is checked as well when it is present and the topic is
                // missing or has a different author. This way a participant who is not the author
                // also gets user and state data loaded.
                if (partakeTopicBean.getUserId() != null && (topic == null || partakeTopicBean.getUserId() != topic.getUserId())) {
                    if (UserManager.getInstance().getCachedUser(partakeTopicBean.getUserId()) == null) {
                        missedAuthorIds.add(partakeTopicBean.getUserId());
                    }
                    if (UserManager.getInstance().getCachedUserState(partakeTopicBean.getUserId()) == null) {
                        missedAuthorStatsIds.add(partakeTopicBean.getUserId());
                    }
                }
            }

            // The three queries are started independently and none waits for another. Each success
            // posts a refresh through MainThreadUtil so notifyDataSetChanged runs on the main
            // thread. A failed query only leaves the affected rows blank until the list is set or
            // appended again.
            if (missedTopicIds.size() > 0) {
                GroupManager.getInstance().queryTopics(getContext(),missedTopicIds, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, GroupTopicsResponseBean resp) {
                        if (ResponseBean.isSuccess(resp)) {
                            MainThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                            // Runs right after the refresh is posted, because only now are the
                            // author ids of the newly fetched topics known.
                            loadAuthors(resp.getGroupTopics());
                        }
                    }
                });
            }
            if (missedAuthorIds.size() > 0) {
                UserManager.getInstance().queryUsers(getContext(), missedAuthorIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UsersResponseBean resp) {
                                if (ResponseBean.isSuccess(resp)) {
                                    MainThreadUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                );
            }
            if (missedAuthorStatsIds.size() > 0) {
                UserManager.getInstance().queryUserStates(getContext(), missedAuthorStatsIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UserStatsResponseBean resp) {
                                if (ResponseBean.isSuccess(resp)) {
                                    MainThreadUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                );
            }
        }
    }

    public void setHideFirstGap(boolean hideFirstGap) {
        this.hideFirstGap = hideFirstGap;
    }

    /**
     * Returns the pageIndex stored by the last setPages, setTopics or appendTopics call.
     */
    public int getPageIndex2() {
        return pageIndex;
    }

    public PartakeTopicBean getTopic(int index) {
        return topics.get(index);
    }

    /**
     * Adds to the end and updates pageIndex, then reloads info for the whole list. Ids already
     * cached are skipped by the cache checks, so only the missing ones are queried.
     */
    public void appendTopics(List<PartakeTopicBean> ts, int pageIndex) {
        this.pageIndex = pageIndex;
        if (ts != null && ts.size() > 0) {
            topics.addAll(ts);
        }
        loadTopicsInfo(topics);
    }

    /**
     * Queries receive the application context, so they are not tied to any view's lifetime.
     */
    private Context getContext() {
        return App.currentApp().getApplicationContext();
    }

    public void setShowCreateTime(boolean showCreateTime) {
        this.showCreateTime = showCreateTime;
    }

    public void setShowUpdateTime(boolean showUpdateTime) {
        this.showUpdateTime = showUpdateTime;
    }

    // 针对特殊情况， 如果某个topic的作者都没有，就去加载一下
    private void loadAuthors(List<GroupTopicBean> groupTopics) {
        // A null list does nothing. Otherwise this applies the same author and state checks as
        // loadTopicsInfo, but to the topics returned by the query.
        if (groupTopics != null) {
            List<Long> missedAuthorIds = new ArrayList<Long>();
            List<Long> missedAuthorStatsIds = new ArrayList<Long>();

            for (GroupTopicBean topic : groupTopics) {
                if (UserManager.getInstance().getCachedUser(topic.getUserId()) == null) {
                    missedAuthorIds.add(topic.getUserId());
                }
                if (UserManager.getInstance().getCachedUserState(topic.getUserId()) == null) {
                    missedAuthorStatsIds.add(topic.getUserId());
                }
            }
            if (missedAuthorIds.size() > 0) {
                UserManager.getInstance().queryUsers(getContext(), missedAuthorIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UsersResponseBean resp) {
                                if (ResponseBean.isSuccess(resp)) {
                                    MainThreadUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                );
            }
            if (missedAuthorStatsIds.size() > 0) {
                UserManager.getInstance().queryUserStates(getContext(), missedAuthorStatsIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UserStatsResponseBean resp) {
                                if (ResponseBean.isSuccess(resp)) {
                                    MainThreadUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                );
            }
        }
    }
}
