/*
 * Shows, in a RecyclerView, a list of praise records, each pointing to a topic id and the praising
 * user's id. Rows are filled from the topic and user caches of GroupManager and UserManager.
 * setTopics and appendTopics change the list and then call loadTopicsInfo, which queries every
 * missing topic, user and user state. Each successful query posts notifyDataSetChanged to the main
 * thread so bindTopic runs again, and a topic query chains into loadAuthors for the authors it
 * reveals. Rows show the create time, falling back to the update time, and the last row hides its
 * bottom border. getLastId returns the id of the last record held.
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
import com.talrizo.core.bean.PraiseTopicBean;
import com.talrizo.core.bean.UserBean;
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

public class TopicPraiseAdapter extends ViewHolderAdapter {
    /**
     * Looks up the row's views once per holder. The indicator views are searched inside the
     * topicIndicator container, so that container must be present in the layout.
     */
    static class XViewHolder extends ViewHolder {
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
        }
    }

    /**
     * The praise records in display order. Only setTopics and appendTopics change it, and each
     * then triggers loading over the whole list.
     */
    List<PraiseTopicBean> praises = new ArrayList<PraiseTopicBean>();

    int pageIndex;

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
        return praises.size();
    }

    /**
     * viewType is ignored, so every row uses one layout and the cast in onBindViewHolder always
     * holds.
     */
    public XViewHolder createTopicHolder(ViewGroup parent, int viewType) {
        return new XViewHolder(parent, R.layout.group_detail_topic_item);
    }

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    /**
     * Looks up the topic by the record's topic id, and then the author by the topic's user id.
     * While the topic is not cached, the row is reset to blank text and zero counts so a recycled
     * holder shows nothing from an earlier row. A later notifyDataSetChanged from the topic query
     * rebinds it.
     */
    public void bindTopic(XViewHolder item, int position) {
        PraiseTopicBean partakeTopicBean = getTopic(position);
        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(partakeTopicBean.getTopicId());
        UserBean user = null;
        if (topic != null) {
            user = UserManager.getInstance().getCachedUser(topic.getUserId());
        }

        if (topic == null) {
            item.title.setText(null);
            item.avatar.setImageBitmap(null);
            item.userName.setText(null);
            item.updateTime.setText(null);
            item.indicator.container.setVisibility(View.GONE);
            item.praiseCount.setText("0");
            item.commentCount.setText("0");
        } else {
            ViewUtil.updateUserIdentifier(item.userIdentifier, user);

            // Colours the name from the author's cached state, which may still be null while its
            // query is pending.
            com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(item.userName, topic != null ? UserManager.getInstance().getCachedUserState(topic.getUserId()) : null, 0x9A3A3C4B);

            if (topic != null) {
                String title = topic.getContentArticele() != null ? topic.getContentArticele().getTitle().trim() : null;
                item.title.setText(title);
                // Counts above 999 are shown as "999+"; for example, 1200 becomes "999+" and 42
                // stays "42".
                item.commentCount.setText(topic.getCommentCount() > 999 ? "999+" : String.valueOf(topic.getCommentCount()));
                item.praiseCount.setText(topic.getPraiseCount() > 999 ? "999+" : String.valueOf(topic.getPraiseCount()));
                item.praiseCount.setSelected(topic.isPraised());
            } else {
                item.title.setText(null);
                item.commentCount.setText(null);
                item.praiseCount.setText(null);
                item.praiseCount.setSelected(false);
            }

            String timeStr = "";
            // Prefers the create time and falls back to the update time only when the create time
            // produced nothing. For example, a create time of 0 with a positive update time shows
            // the update time. When both are 0 or less, the view is hidden.
            if (topic != null && topic.getCreateTime() > 0) {
                timeStr += FormatUtil.formatTime(item.itemView.getContext(), topic.getCreateTime());
            }

            if (TextUtils.isEmpty(timeStr)) {
                if (topic != null && topic.getUpdateTime() > 0) {
                    timeStr += FormatUtil.formatTime(item.itemView.getContext(), topic.getUpdateTime());
                }
            }

            item.updateTime.setVisibility(TextUtils.isEmpty(timeStr) ? View.GONE : View.VISIBLE);
            item.updateTime.setText(TextUtils.isEmpty(timeStr) ? null : timeStr);

            // When the author is not yet cached, the time text is cleared as well, so the row
            // shows no name, avatar or time until the user query rebinds it.
            if (user != null) {
                item.avatar.setImageId(user.getAvatar(), "small2");
                item.userName.setText(user.getUsername());
            } else {
                item.avatar.setImageBitmap(null);
                item.userName.setText(null);
                item.updateTime.setText(null);
            }


            // topic indicator
            item.indicator.topBadge.setVisibility(topic.getRecommend() > 0 ? View.VISIBLE : View.GONE);
            item.indicator.hotBadge.setVisibility(topic.getElite() > 0 ? View.VISIBLE : View.GONE);
            item.indicator.voteBadge.setVisibility(topic.getType() == 2 ? View.VISIBLE : View.GONE);
            item.indicator.imageView.setVisibility(TextUtils.isEmpty(GroupTopicBean.getFirstContentImage(topic)) ? View.GONE : View.VISIBLE);
            // Hidden only when all four markers are gone; a single visible badge or image marker
            // keeps the container shown.
            item.indicator.container.setVisibility((item.indicator.topBadge.getVisibility() == View.GONE && item.indicator.hotBadge.getVisibility() == View.GONE
                    && item.indicator.voteBadge.getVisibility() == View.GONE && item.indicator.imageView.getVisibility() == View.GONE) ? View.GONE : View.VISIBLE);

            // Every row except the last shows the border, and a single-row list keeps it because
            // position 0 is always included. For example, with 3 rows, positions 0 and 1 show it
            // and position 2 hides it.
            item.borderBottom.setVisibility((position==0 || position!=getCount()-1) ? View.VISIBLE : View.GONE);
        }

        // Runs for placeholder and filled rows alike, so the title and indicator are measured
        // again after their content changes.
        item.title.requestLayout();
        item.indicator.container.requestLayout();

    }


    /**
     * Replaces all records and resets pageIndex to 0. A null list leaves the adapter empty, and
     * loadTopicsInfo then does nothing.
     */
    public void setTopics(List<PraiseTopicBean> ts) {
        praises.clear();
        pageIndex = 0;
        if (ts != null) {
            praises.addAll(ts);
        }
        loadTopicsInfo(praises);
    }

    /**
     * Returns the id of the last record, or 0 when the list is empty.
     */
    public long getLastId() {
        return praises.size() > 0 ? praises.get(praises.size() - 1).getId() : 0;
    }

    public PraiseTopicBean getTopic(int index) {
        return praises.get(index);
    }

    /**
     * Adds records to the end and reloads info for the whole list. Cached ids are skipped, so only
     * the missing ones are queried again.
     */
    public void appendTopics(List<PraiseTopicBean> ts) {
        if (ts != null) {
            praises.addAll(ts);
        }
        loadTopicsInfo(praises);
    }

    private Context getContext() {
        return App.currentApp().getApplicationContext();
    }

    /**
     * Builds three id lists in one pass: missing topics, missing users and missing user states. An
     * author can only be checked once its topic is cached, so authors of missing topics wait for
     * loadAuthors. Ids can repeat across rows and are sent as they are.
     */
    private void loadTopicsInfo(List<PraiseTopicBean> praises) {
        if (praises != null && praises.size() > 0) {
            List<Long> missedTopicIds = new ArrayList<Long>();
            List<Long> missedAuthorIds = new ArrayList<Long>();
            List<Long> missedAuthorStatsIds = new ArrayList<Long>();
            for (PraiseTopicBean praise : praises) {
                GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(praise.getTopicId());
                if (topic == null) {
                    missedTopicIds.add(praise.getTopicId());
                }
                if (topic != null) {
                    if (UserManager.getInstance().getCachedUser(topic.getUserId()) == null) {
                        missedAuthorIds.add(topic.getUserId());
                    }
                    if (UserManager.getInstance().getCachedUserState(topic.getUserId()) == null) {
                        missedAuthorStatsIds.add(topic.getUserId());
                    }
                }
                // The praising user's id is checked for every record, whether or not the topic is
                // cached. When that user is also the topic's author, the id can be added twice.
                if (UserManager.getInstance().getCachedUser(praise.getUserId()) == null) {
                    missedAuthorIds.add(praise.getUserId());
                }
                if (UserManager.getInstance().getCachedUserState(praise.getUserId()) == null) {
                    missedAuthorStatsIds.add(praise.getUserId());
                }
            }

            // The queries run independently and each success posts notifyDataSetChanged through
            // MainThreadUtil to the main thread. A failure leaves rows blank until the list is set
            // or appended again.
            if (missedTopicIds.size() > 0) {
                GroupManager.getInstance().queryTopics(getContext(), missedTopicIds, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, GroupTopicsResponseBean resp) {
                        if (ResponseBean.isSuccess(resp)) {
                            MainThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                            // Only after the topics arrive are their author ids known, so the
                            // author lookup is chained here.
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

    // 针对特殊情况， 如果某个topic的作者都没有，就去加载一下
    private void loadAuthors(List<GroupTopicBean> groupTopics) {
        // The lists are created before the null check, so a null response list leaves them empty
        // and no query is sent.
        List<Long> missedAuthorIds = new ArrayList<Long>();
        List<Long> missedAuthorStatsIds = new ArrayList<Long>();
        if (groupTopics != null) {
            for (GroupTopicBean topic : groupTopics) {
                if (UserManager.getInstance().getCachedUser(topic.getUserId()) == null) {
                    missedAuthorIds.add(topic.getUserId());
                }
                if (UserManager.getInstance().getCachedUserState(topic.getUserId()) == null) {
                    missedAuthorStatsIds.add(topic.getUserId());
                }
            }
        }
        // Sends one batch query for the missing authors; its callback refreshes the whole list
        // once the users are cached.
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
