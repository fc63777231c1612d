/*
 * Shows the topics a user has taken part in. Each PartakeTopicBean supplies a topic id and an
 * optional user id, and the row content is read from the GroupManager and UserManager caches.
 * Every list change (addItems and both setAll overloads) runs checkTopic over the whole list.
 * checkTopic collects the ids missing from those caches and sends batch queries, and each
 * successful reply posts notifyDataSetChanged to the UI thread so the rows rebind from the filled
 * cache. A successful topic query also leads to checkTopicUsers, which fetches the authors of the
 * newly loaded topics. Until its topic is cached, a row shows blank text and zero counts.
 */
package com.valnovio.talrizo.module.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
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
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class PartakeTopicAdapter extends ItemAdapter<PartakeTopicAdapter.PartakeTopicViewHolder> {

    /**
     * Looks up every row view once, at construction. The indicator icons are searched for inside
     * topicIndicator, so that view must contain them.
     */
    static class PartakeTopicViewHolder extends BaseViewHolder {
        class PartakeIndicatorHolder {
            View indicatorView;
            ImageView imageView;
            ImageView topIcon;
            ImageView hotIcon;
            ImageView voteIcon;
        }

        ImageView userIdentifierView;
        LazyLoadingImageView avatarView;
        TextView userNameView;
        TextView updateTimeView;
        TextView titleView;
        PartakeIndicatorHolder indicator = new PartakeIndicatorHolder();
        TextView commentCountView;
        TextView praiseCountView;
        ViewGroup photoContainer;
        View borderBottomView;
        View gapTopView;

        public PartakeTopicViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);

            userIdentifierView = (ImageView) findViewById(R.id.userIdentifier);
            titleView = (TextView) findViewById(R.id.title);
            indicator.indicatorView = findViewById(R.id.topicIndicator);
            indicator.imageView = (ImageView) indicator.indicatorView.findViewById(R.id.topicIndicatorImage);
            indicator.topIcon = (ImageView) indicator.indicatorView.findViewById(R.id.topicIndicatorTop);
            indicator.hotIcon = (ImageView) indicator.indicatorView.findViewById(R.id.topicIndicatorHot);
            indicator.voteIcon = (ImageView) indicator.indicatorView.findViewById(R.id.topicIndicatorVote);
            avatarView = (LazyLoadingImageView) findViewById(R.id.avatar);
            userNameView = (TextView) findViewById(R.id.userName);
            updateTimeView = (TextView) findViewById(R.id.updateTime);
            commentCountView = (TextView) findViewById(R.id.commentCount);
            praiseCountView = (TextView) findViewById(R.id.praiseCount);
            photoContainer = (ViewGroup) findViewById(R.id.photoContainer);
            borderBottomView = findViewById(R.id.borderBottom);
            gapTopView = findViewById(R.id.gapTop);
        }
    }

    /**
     * Backing list, indexed directly by getItem and counted by getRowCount.
     */
    List<PartakeTopicBean> topics = new ArrayList<PartakeTopicBean>();

    /**
     * Last page index stored by addItems or setAll, and -1 after setAll is given no pages. It is
     * returned by getPageIndex2.
     */
    int pageIndex;
    /**
     * When true, the top gap is hidden on the row at position 0 only.
     */
    boolean hideFirstGap = false;
    /**
     * Used only when showUpdateTime is false. If both flags are false, the time view is hidden.
     */
    boolean showCreateTime = false;
    /**
     * Takes precedence over showCreateTime in onBindViewHolder.
     */
    boolean showUpdateTime = false;

    // Queries topics, users and user states missing from the cache and refreshes the list when they arrive
    private void checkTopic(List<PartakeTopicBean> topics) {
        // A null or empty list sends no requests at all.
        if (topics == null || topics.size() <= 0)
            return;

        // Three separate id lists: topics missing from the cache, users missing from the cache and
        // user states missing from the cache. An author shared by several topics is added once per
        // topic, so the query lists can hold repeated ids.
        List<Long> topicIds = new ArrayList<Long>();
        List<Long> topicUserIds = new ArrayList<Long>();
        List<Long> topicUserIds2 = new ArrayList<Long>();
        for (PartakeTopicBean topic : topics) {
            GroupTopicBean t = GroupManager.getInstance().getCachedGroupTopic(topic.getTopicId());
            // The author of an uncached topic is unknown at this point, so that author can only be
            // fetched after the topic query returns, through checkTopicUsers.
            if (t == null) {
                topicIds.add(topic.getTopicId());
            }
            if (t != null) {
                final UserBean user = UserManager.getInstance().getCachedUser(t.getUserId());
                if (user == null) {
                    topicUserIds.add(t.getUserId());
                }
                if (UserManager.getInstance().getCachedUserState(t.getUserId()) == null) {
                    topicUserIds2.add(t.getUserId());
                }
            }

            // The entry's own user id is checked as well when it is set and the topic is not
            // cached yet, or when the comparison with the cached topic's author finds them
            // different.
            if (topic.getUserId() != null && (t == null || topic.getUserId() != t.getUserId())) {
                final UserBean user = UserManager.getInstance().getCachedUser(topic.getUserId());
                if (user == null) {
                    topicUserIds.add(topic.getUserId());
                }
                if (UserManager.getInstance().getCachedUserState(topic.getUserId()) == null) {
                    topicUserIds2.add(topic.getUserId());
                }
            }
        }

        // The three queries are sent independently, with no order between their replies. A failed
        // reply is ignored, so the missing data is requested again only on the next list change.
        if (topicIds.size() > 0) {
            GroupManager.getInstance().queryTopics(getAppContext(), topicIds, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        // The refresh is posted through MainThreadUtil so that
                        // notifyDataSetChanged runs on the UI thread, whatever thread the callback
                        // arrives on.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PartakeTopicAdapter.this.notifyDataSetChanged();
                            }
                        });
                        // Posted before this call, so the rows first rebind with the topics and
                        // then again as the author data arrives.
                        checkTopicUsers(responseBean.getGroupTopics());
                    }
                }
            });
        }
        if (topicUserIds.size() > 0) {
            UserManager.getInstance().queryUsers(getAppContext(), topicUserIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PartakeTopicAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }

        if (topicUserIds2.size() > 0) {
            UserManager.getInstance().queryUserStates(getAppContext(), topicUserIds2, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PartakeTopicAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Same cache checks as checkTopic, but only for the authors of the topics just returned. An
     * empty list leaves all id lists empty, so no request is sent.
     */
    private void checkTopicUsers(List<GroupTopicBean> topicUserBeans) {
        if (topicUserBeans == null)
            return;
        List<Long> topicUserIds = new ArrayList<Long>();
        List<Long> topicUserIds2 = new ArrayList<Long>();
        for (GroupTopicBean topic : topicUserBeans) {
            final UserBean user = UserManager.getInstance().getCachedUser(topic.getUserId());
            if (user == null) {
                topicUserIds.add(topic.getUserId());
            }
            if (UserManager.getInstance().getCachedUserState(topic.getUserId()) == null) {
                topicUserIds2.add(topic.getUserId());
            }
        }
        if (topicUserIds.size() > 0) {
            UserManager.getInstance().queryUsers(getAppContext(), topicUserIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PartakeTopicAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }


        if (topicUserIds2.size() > 0) {
            UserManager.getInstance().queryUserStates(getAppContext(), topicUserIds2, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PartakeTopicAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Requests use the application context instead of a view context, which keeps them independent
     * of any row's lifetime.
     */
    private Context getAppContext() {
        return AppManager.getInstance().getAppContext();
    }

    /**
     * Appends non-empty input, then checks the whole list rather than only the new items, so ids
     * that are still missing from earlier pages are requested again.
     */
    public void addItems(List<PartakeTopicBean> topics, int pageIndex) {
        this.pageIndex = pageIndex;
        if (topics != null && topics.size() > 0) {
            this.topics.addAll(topics);
        }
        checkTopic(this.topics);
    }

    @Override
    public int getRowCount() {
        return this.topics.size();
    }

    public int getPageIndex2() {
        return this.pageIndex;
    }

    /**
     * Joins the item lists in page order, and each page must supply a non-null item list.
     * pageIndex comes from the last page: pages with indices 0, 1 and 2 leave it at 2, and null or
     * no pages leave it at -1.
     */
    public void setAll(List<PageResult<PartakeTopicBean>> pages) {
        this.topics.clear();
        this.pageIndex = -1;
        if (pages != null && pages.size() > 0) {
            for (int i = 0; i < pages.size(); i++) {
                this.topics.addAll(pages.get(i).getItems());
            }
            this.pageIndex = pages.get(pages.size() - 1).getPageIndex();
        }
        checkTopic(this.topics);
    }

    /**
     * Like the other two flag setters, it takes effect at the next bind, because no notify call is
     * made here.
     */
    public void setHideFirstGap(boolean hideFirstGap) {
        this.hideFirstGap = hideFirstGap;
    }

    public void setShowCreateTime(boolean showCreateTime) {
        this.showCreateTime = showCreateTime;
    }

    public void setShowUpdateTime(boolean showUpdateTime) {
        this.showUpdateTime = showUpdateTime;
    }

    @Override
    public PartakeTopicBean getItem(int i) {
        return this.topics.get(i);
    }

    @Override
    public void onBindViewHolder(PartakeTopicViewHolder vh, int position) {
        PartakeTopicBean topic = getItem(position);

        // The author is taken from the cached topic, not from the entry's own user id, so the user
        // stays null until the topic is cached.
        GroupTopicBean t = GroupManager.getInstance().getCachedGroupTopic(topic.getTopicId());
        UserBean user = t != null ? UserManager.getInstance().getCachedUser(t.getUserId()) : null;

        // Every row except possibly the first keeps its top gap as a separator.
        vh.gapTopView.setVisibility(position==0 && this.hideFirstGap ? View.GONE : View.VISIBLE);

        // Placeholder state for a topic that is not cached yet. The fields are reset so that a
        // recycled row does not show the previous item's data until the topic query triggers a
        // rebind.
        if (t == null) {
            vh.titleView.setText(null);
            vh.avatarView.setImageBitmap(null);
            vh.userNameView.setText(null);
            vh.updateTimeView.setText(null);
            vh.indicator.indicatorView.setVisibility(View.GONE);
            vh.praiseCountView.setText("0");
            vh.praiseCountView.setSelected(false);
            vh.commentCountView.setText("0");
        } else {

            // The user can still be null here while the user query is pending.
            ViewUtil.updateUserIdentifier(vh.userIdentifierView, user);
            // The name colour depends on the cached user state, which can also still be null until
            // queryUserStates returns.
            com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(vh.userNameView, UserManager.getInstance().getCachedUserState(t.getUserId()), 0x9a3a3c4b);

            String s = t.getContentArticele() != null ? t.getContentArticele().getTitle().trim() : null;
            vh.titleView.setText(s);

            // Counts are capped the same way in both branches, so 1500 shows as "999+" and 42
            // shows as "42".
            String commentCount = t.getCommentCount() > 999 ? "999+" : String.valueOf(t.getCommentCount());
            vh.commentCountView.setText(commentCount);

            String praiseCount = t.getPraiseCount() > 999 ? "999+" : String.valueOf(t.getPraiseCount());
            vh.praiseCountView.setText(praiseCount);
            vh.praiseCountView.setSelected(t.isPraised());

            // The update time is used only when it is non-null, and the creation time only when it
            // is positive. An example: with showUpdateTime set and a null update time, the text
            // stays empty and the view is hidden.
            String timeText = "";
            if (this.showUpdateTime) {
                timeText = t.getUpdateTime() != null ? FormatUtil.timeTillNow(vh.itemView.getContext(), t.getUpdateTime()) : "";
            } else if (this.showCreateTime) {
                timeText = t.getCreateTime() > 0 ? FormatUtil.timeTillNow(vh.itemView.getContext(), t.getCreateTime()) : "";
            }
            vh.updateTimeView.setVisibility(TextUtils.isEmpty(timeText) ? View.GONE : View.VISIBLE);
            vh.updateTimeView.setText(TextUtils.isEmpty(timeText) ? null : timeText);

            // Without a cached user, the avatar and name are cleared. They are filled in when the
            // user query's refresh rebinds the row.
            if (user != null) {
                vh.avatarView.setImageId(user.getAvatar(), "small2");
                vh.userNameView.setText(user.getUsername());
            } else {
                vh.avatarView.setImageBitmap(null);
                vh.userNameView.setText("");
            }
            vh.indicator.topIcon.setVisibility(t.getRecommend() > 0 ? View.VISIBLE : View.GONE);
            vh.indicator.hotIcon.setVisibility(t.getElite() > 0 ? View.VISIBLE : View.GONE);
            vh.indicator.voteIcon.setVisibility(t.getType() == 2 ? View.VISIBLE : View.GONE);
            vh.indicator.imageView.setVisibility(TextUtils.isEmpty(GroupTopicBean.getFirstContentImage(t)) ? View.GONE : View.VISIBLE);
            // The indicator bar is hidden when none of its icons is shown
            vh.indicator.indicatorView.setVisibility(vh.indicator.topIcon.getVisibility() == View.GONE && vh.indicator.hotIcon.getVisibility() == View.GONE && vh.indicator.voteIcon.getVisibility() == View.GONE && vh.indicator.imageView.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);

            // Asks for a new layout after the text and visibility changes, so the row can resize
            // to the new title and indicator bar.
            vh.titleView.requestLayout();
            vh.indicator.indicatorView.requestLayout();
        }
    }

    @Override
    public PartakeTopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PartakeTopicViewHolder(parent, R.layout.group_detail_topic_item);
    }

    /**
     * Replaces the list and stores the given page index, then checks the caches for the new
     * contents just as the other list-changing methods do.
     */
    public void setAll(List<PartakeTopicBean> topics, int pageIndex) {
        this.topics.clear();
        this.pageIndex = pageIndex;
        if (topics != null && topics.size() > 0) {
            this.topics.addAll(topics);
        }
        checkTopic(this.topics);
    }
}
