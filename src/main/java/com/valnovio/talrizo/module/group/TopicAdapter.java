/*
 * Shows a list of group topics, with each row drawn either as a strip of user tiles (type 3) or as
 * a common topic card. Topics live in one in-memory list: setTopics replaces its contents and
 * addTopics appends to it. Each then passes the incoming batch to checkItem, which queues
 * background work to find users missing from UserManager's caches and request them. On a
 * successful response it posts notifyDataSetChanged, so rows first bound with blanks fill in once
 * the users arrive. onBindViewHolder reads only cached user data and never fetches anything
 * itself.
 */
package com.valnovio.talrizo.module.group;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.GroupTopicArticleBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends ItemAdapter<TopicAdapter.TopicViewHolder> {
    /**
     * Backs getRowCount and getItem. setTopics clears and refills this same list object rather
     * than replacing it.
     */
    List<GroupTopicBean> topics = new ArrayList<>();
    /**
     * Set by the two-argument addTopics, reset to 0 by setTopics, and otherwise only returned by
     * getStartIndex; binding never reads it.
     */
    private int startIndex;

    /**
     * One layout holds both a common card and a hot strip, and binding switches between them by
     * toggling the two roots' visibility, because onCreateViewHolder always inflates the same
     * layout.
     */
    static class TopicViewHolder extends BaseViewHolder {
        class CommonItemHolder {
            View root;
            TextView title;

            class TopicIndicatorHolder {
                View root;
                ImageView indicatorImage;
                ImageView topImage;
                ImageView hotImage;
                ImageView voteImage;
            }

            TopicIndicatorHolder topicIndicators = new TopicIndicatorHolder();
            LazyLoadingImageView avatar;
            ImageView userIdentifier;
            TextView userName;
            TextView updateTime;
            TextView commentCount;
            TextView praiseCount;
            ViewGroup photoContainer;
            View borderBottom;
        }
        CommonItemHolder commonItem = new CommonItemHolder();
        class HotItemHolder {
            View root;
            ViewGroup userContainer;
        }
        HotItemHolder hotItem = new HotItemHolder();

        /**
         * Every view is looked up once here. Common-card children are searched under
         * commonItem.root so an id such as userName, which the hot user tiles also use, resolves
         * to the card's own view.
         */
        public TopicViewHolder(ViewGroup parent, int layout) {
            super(parent, layout);
            commonItem.root = findViewById(R.id.commonItem);
            commonItem.title = (TextView)commonItem.root.findViewById(R.id.title);
            commonItem.topicIndicators.root = commonItem.root.findViewById(R.id.topicIndicator);
            commonItem.topicIndicators.indicatorImage = (ImageView) commonItem.topicIndicators.root.findViewById(R.id.topicIndicatorImage);
            commonItem.topicIndicators.topImage = (ImageView) commonItem.topicIndicators.root.findViewById(R.id.topicIndicatorTop);
            commonItem.topicIndicators.hotImage = (ImageView) commonItem.topicIndicators.root.findViewById(R.id.topicIndicatorHot);
            commonItem.topicIndicators.voteImage = (ImageView) commonItem.topicIndicators.root.findViewById(R.id.topicIndicatorVote);
            commonItem.avatar = (LazyLoadingImageView)commonItem.root.findViewById(R.id.avatar);
            commonItem.userIdentifier = (ImageView)commonItem.root.findViewById(R.id.userIdentifier);
            commonItem.userName = (TextView)commonItem.root.findViewById(R.id.userName);
            commonItem.updateTime = (TextView)commonItem.root.findViewById(R.id.updateTime);
            commonItem.commentCount = (TextView)commonItem.root.findViewById(R.id.commentCount);
            commonItem.praiseCount = (TextView)commonItem.root.findViewById(R.id.praiseCount);
            commonItem.photoContainer = (ViewGroup)commonItem.root.findViewById(R.id.photoContainer);
            commonItem.borderBottom = commonItem.root.findViewById(R.id.borderBottom);

            hotItem.root = findViewById(R.id.hotItem);
            hotItem.userContainer = (ViewGroup) hotItem.root.findViewById(R.id.userContainer);
        }
    }

    /**
     * Builds two id lists: ids for users absent from the user cache and ids2 for users with no
     * cached state. Ids are not de-duplicated, so two topics by the same uncached user add that id
     * twice. A null or empty batch schedules nothing.
     */
    private void checkItem(final List<GroupTopicBean> items) {
        if (items != null && items.size() > 0) {
            BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
                @Override
                public void run() {
                    List<Long> ids = new ArrayList<Long>();
                    List<Long> ids2 = new ArrayList<Long>();
                    for (GroupTopicBean b : items) {
                        if (UserManager.getInstance().getCachedUser(b.getUserId()) == null) {
                            ids.add(b.getUserId());
                        }
                        if (UserManager.getInstance().getCachedUserState(b.getUserId()) == null) {
                            ids2.add(b.getUserId());
                        }

                        // Mirrors the hot branch of onBindViewHolder, which reads only the first
                        // section's users. Those users are checked against the user cache only,
                        // not the state cache, because the tiles show just names and avatars.
                        if (b.getType() == 3) {
                            List<GroupTopicArticleBean.ArticleUserItem> userItems = b.getContentArticele() != null && b.getContentArticele().getSections() != null && b.getContentArticele().getSections().size() > 0 ? b.getContentArticele().getSections().get(0).getUsers() : null;
                            if (userItems != null && userItems.size() > 0) {
                                for (GroupTopicArticleBean.ArticleUserItem u : userItems) {
                                    if (UserManager.getInstance().getCachedUser(u.getUserId()) == null) {
                                        ids.add(u.getUserId());
                                    }
                                }
                            }
                        }
                    }

                    // The two queries run independently, so one batch can trigger up to two
                    // refreshes. A failed response leaves rows unchanged, and these ids are looked
                    // up again only if the same topics are passed in once more.
                    if (ids.size() > 0) {
                        UserManager.getInstance().queryUsers(AppManager.getInstance().getAppContext(), ids, new ActionTask.ResultCallback<UsersResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest actionRequest, ActionResponse response, UsersResponseBean rb) {
                                if (ResponseBean.isSuccess(rb)) {
                                    // The refresh is posted through MainThreadUtil rather than
                                    // called directly from the network callback.
                                    MainThreadUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        });
                    }

                    if (ids2.size() > 0) {
                        UserManager.getInstance().queryUserStates(AppManager.getInstance().getAppContext(), ids2, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest actionRequest, ActionResponse response, UserStatsResponseBean rb) {
                                if (ResponseBean.isSuccess(rb)) {
                                    MainThreadUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Appends the batch; a null batch adds nothing and checkItem ignores it. No notify call
     * happens here, so the caller must refresh the adapter.
     */
    public void addTopics(List<GroupTopicBean> topics) {
        if (topics != null) {
            this.topics.addAll(topics);
        }
        // Receives the argument rather than the whole list, so only the new entries are checked
        // against the caches.
        checkItem(topics);

    }

    @Override
    public int getRowCount() {
        return topics.size();
    }

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * These flags choose the time label in onBindViewHolder; when both are set, the update time
     * wins.
     */
    public void setShowCreateTime(boolean b) {
        this.showCreateTime = b;
    }
    public void setShowUpdateTime(boolean b) {
        this.showUpdateTime = b;
    }
    private boolean showCreateTime;
    private boolean showUpdateTime;
    /**
     * Empties the list before refilling it and resets startIndex to 0. Like addTopics, it does not
     * notify the adapter.
     */
    public void setTopics(List<GroupTopicBean> topics2) {
        this.startIndex = 0;
        topics.clear();
        if (topics2 != null) {
            topics.addAll(topics2);
        }
        checkItem(topics2);
    }

    @Override
    public GroupTopicBean getItem(int row) {
        return topics.get(row);
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, final int position) {
        // A topic that fails isSupport is hidden but still takes a position and still counts in
        // getRowCount.
        final GroupTopicBean b = getItem(position);

        if (!GroupTopicBean.isSupport(b)) {
            holder.itemView.setVisibility(View.GONE);
            return ;
        }
        // Needed because a recycled holder may have been hidden by an unsupported or empty topic.
        holder.itemView.setVisibility(View.VISIBLE);


        if (b.getType() == 3) {
            // hot show
            holder.hotItem.root.setVisibility(View.VISIBLE);
            holder.commonItem.root.setVisibility(View.GONE);
            ViewUtil.clearViewMemory(holder.commonItem.root);

            // Same first-section lookup as in checkItem; a missing article, missing sections or
            // empty sections all give null.
            final List<GroupTopicArticleBean.ArticleUserItem> userItems = b.getContentArticele() != null && b.getContentArticele().getSections() != null && b.getContentArticele().getSections().size() > 0 ? b.getContentArticele().getSections().get(0).getUsers() : null;

            // An empty user list hides the whole row, even though the hot root was just made
            // visible.
            if (userItems == null || userItems.size() == 0) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                // Existing tiles are reused by index and new ones are inflated only past the
                // current child count. For example, with 2 children and 4 users, tiles 0 and 1 are
                // rebound and tiles 2 and 3 are inflated.
                for (int i=0; i<userItems.size(); i++) {
                    View container = i<holder.hotItem.userContainer.getChildCount() ?
                            holder.hotItem.userContainer.getChildAt(i) :
                            LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.topic_hot_user_item, holder.hotItem.userContainer, false);
                    // Inflating with attachToRoot false returns a view with no parent, so only new
                    // tiles get added. Reused children already have the container as their parent.
                    if (container.getParent() == null) {
                        holder.hotItem.userContainer.addView(container);
                    }
                    final GroupTopicArticleBean.ArticleUserItem u = userItems.get(i);
                    UserBean user = UserManager.getInstance().getCachedUser(u.getUserId());

                    // Uses the article item's avatar when it is non-blank, otherwise the cached
                    // user's avatar, otherwise null. The name comes only from the cache, so it
                    // stays empty until checkItem's fetch and refresh.
                    String picUrl = u.getAvatar() != null && u.getAvatar().trim().length()>0 ? u.getAvatar() : (user!=null?user.getAvatar():null);
                    ((LazyLoadingImageView) container.findViewById(R.id.photo)).setImageIdMedium(picUrl);
                    ((TextView) container.findViewById(R.id.userName)).setText(user!=null?user.getUsername():null);
                    // Hiding the left border on tile 0 puts separators only between tiles.
                    container.findViewById(R.id.hotItemBorderLeft).setVisibility(i==0?View.GONE:View.VISIBLE);

                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each listener captures its own item u, so tapping a tile opens that
                            // user's profile from the current top activity.
                            FlowUtil.startUserProfile((ControllerHost) AppManager.getInstance().getTopActivity(), u.getUserId());
                        }
                    });
                }
                // Removes leftover tiles from an earlier, longer binding. For example, with 5
                // children and 3 users, 2 views are removed starting at index 3.
                if (holder.hotItem.userContainer.getChildCount() > userItems.size()) {
                    holder.hotItem.userContainer.removeViews(userItems.size(), holder.hotItem.userContainer.getChildCount() - userItems.size());
                }
            }
            holder.hotItem.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            holder.commonItem.root.setVisibility(View.VISIBLE);
            holder.hotItem.root.setVisibility(View.GONE);
            UserBean user = UserManager.getInstance().getCachedUser(b.getUserId());
            // Two ViewUtil classes are in play: the fully qualified app-package one for the
            // identifier badge, and the imported core one for the name colour and clearViewMemory.
            com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(holder.commonItem.userIdentifier, user);
            ViewUtil.updateUserNameTextViewColor(holder.commonItem.userName, UserManager.getInstance().getCachedUserState(b.getUserId()), 0x9A3A3C4B);

            String message = b.getContentArticele() != null ? b.getContentArticele().getTitle().trim() : null;
            holder.commonItem.title.setText(message);
            // Counts above 999 are capped. For example, 1000 shows "999+" and 999 shows "999". The
            // praise line's inverted test gives the same split.
            holder.commonItem.commentCount.setText(b.getCommentCount() > 999 ? "999+" : "" + b.getCommentCount());
            holder.commonItem.praiseCount.setText(b.getPraiseCount() <= 999 ? "" + b.getPraiseCount() : "999+");
            holder.commonItem.praiseCount.setSelected(b.isPraised());
            holder.commonItem.topicIndicators.topImage.setVisibility(b.getRecommend() > 0? View.VISIBLE : View.GONE);
            holder.commonItem.topicIndicators.hotImage.setVisibility(b.getElite() > 0? View.VISIBLE : View.GONE);
            holder.commonItem.topicIndicators.voteImage.setVisibility(b.getType() == 2? View.VISIBLE : View.GONE);
            holder.commonItem.topicIndicators.indicatorImage.setVisibility(TextUtils.isEmpty(GroupTopicBean.getFirstContentImage(b))?View.GONE:View.VISIBLE);
            // Shows the indicator row if any of the four icons is visible. It must run after the
            // four lines above, because it reads their visibility.
            holder.commonItem.topicIndicators.root.setVisibility(holder.commonItem.topicIndicators.hotImage.getVisibility()!=View.GONE
                    || holder.commonItem.topicIndicators.voteImage.getVisibility()!=View.GONE
                    || holder.commonItem.topicIndicators.topImage.getVisibility()!=View.GONE
                    || holder.commonItem.topicIndicators.indicatorImage.getVisibility()!=View.GONE
                    ? View.VISIBLE : View.GONE);

            String updateTimeString = "";
            // showUpdateTime takes precedence even when the update time is null. In that case the
            // label stays empty and there is no fallback to the create time.
            if (showUpdateTime) {
                if (b.getUpdateTime() != null) {
                    updateTimeString = FormatUtil.timeTillNow(holder.itemView.getContext(), b.getUpdateTime().longValue());
                }
            } else if (showCreateTime) {
                // The create time is used only when it is positive; zero or below leaves the label
                // empty, which hides it.
                if (b.getCreateTime() > 0) {
                    updateTimeString = FormatUtil.timeTillNow(holder.itemView.getContext(), b.getCreateTime());
                }
            }
            holder.commonItem.updateTime.setVisibility(TextUtils.isEmpty(updateTimeString) ? View.GONE : View.VISIBLE);
            holder.commonItem.updateTime.setText(TextUtils.isEmpty(updateTimeString) ? null : updateTimeString);
            // When the user is not cached, the avatar and name are cleared so a recycled holder
            // does not show the previous row's user.
            if (user != null) {
                holder.commonItem.avatar.setImageId(user.getAvatar(), "small2");
                holder.commonItem.userName.setText(user.getUsername());
            } else {
                holder.commonItem.avatar.setImageBitmap(null);
                holder.commonItem.userName.setText("");
            }

            // The photo container is always hidden in this adapter.
            holder.commonItem.photoContainer.setVisibility(View.GONE);

            // The border shows on every row except the last, but position 0 always keeps it. With
            // 3 rows, positions 0 and 1 show it and 2 does not; with 1 row, position 0 is also the
            // last row and still shows it.
            holder.commonItem.borderBottom.setVisibility(position == 0 || position != getRowCount() - 1 ? View.VISIBLE : View.GONE);

            // Clears the hot strip that a recycled holder may still hold from a type 3 topic.
            ViewUtil.clearViewMemory(holder.hotItem.root);
            holder.commonItem.title.requestLayout();
            holder.commonItem.topicIndicators.root.requestLayout();
        }
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same layout, which is what lets one holder serve both row
        // styles.
        return new TopicViewHolder(parent, R.layout.group_detail_topic_item);
    }

    /**
     * Records startIndex before appending. setTopics later resets it to 0.
     */
    public void addTopics(List<GroupTopicBean> us, int startIndex) {
        this.startIndex = startIndex;
        this.addTopics(us);
    }
}
