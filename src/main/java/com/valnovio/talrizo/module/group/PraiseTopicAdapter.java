/*
 * Backs a RecyclerView list of praise entries, where each entry points to a group topic by id and
 * carries its own user id. Rows are bound only from data cached in GroupManager and UserManager.
 * Whenever items are added or replaced, checkTopic scans the whole list for topics, users and user
 * states missing from those caches and requests them. Each successful response posts
 * notifyDataSetChanged to the UI thread so the rows rebind with the new cache contents. Topics
 * fetched this way get a second pass through checkTopicUsers to load their authors, because an
 * author id is only known once its topic is cached.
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
import com.talrizo.core.bean.PraiseTopicBean;
import com.talrizo.core.bean.UserBean;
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

/**
 * Row count and row items come from the topics list; every row uses the same layout.
 */
public class PraiseTopicAdapter extends ItemAdapter<PraiseTopicAdapter.TopicViewHolder> {

    /**
     * Looks up every child view once at construction, so binding only sets values on stored
     * references.
     */
    static class TopicViewHolder extends BaseViewHolder {
        ImageView userIdentifier;
        LazyLoadingImageView avatar;
        TextView title;
        TextView userName;
        TextView updateTime;
        TextView commentCount;
        TextView praiseCount;
        ViewGroup photoContainer;

        /**
         * Groups the indicator container with its four icons; binding hides the container when all
         * four icons are hidden.
         */
        class TopicIndicatorHolder {
            View view;
            ImageView imageView;
            ImageView topImage;
            ImageView hotImage;
            ImageView voteImage;
        }
        TopicIndicatorHolder indicator = new TopicIndicatorHolder() ;

        View borderBottom;

        public TopicViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            title = (TextView)findViewById(R.id.title);

            indicator.view = findViewById(R.id.topicIndicator);
            indicator.imageView = (ImageView)indicator.view.findViewById(R.id.topicIndicatorImage);
            indicator.topImage = (ImageView)indicator.view.findViewById(R.id.topicIndicatorTop);
            indicator.hotImage = (ImageView)indicator.view.findViewById(R.id.topicIndicatorHot);
            indicator.voteImage = (ImageView)indicator.view.findViewById(R.id.topicIndicatorVote);

            avatar = (LazyLoadingImageView)findViewById(R.id.avatar);
            userIdentifier = (ImageView)findViewById(R.id.userIdentifier);
            userName = (TextView)findViewById(R.id.userName);
            updateTime = (TextView)findViewById(R.id.updateTime);
            commentCount = (TextView)findViewById(R.id.commentCount);
            praiseCount = (TextView)findViewById(R.id.praiseCount);
            photoContainer = (ViewGroup)findViewById(R.id.photoContainer);
            borderBottom = findViewById(R.id.borderBottom) ;
        }
    }

    /**
     * Rows in display order; addItems appends to it and setAll replaces its contents.
     */
    List<PraiseTopicBean> topics = new ArrayList<>();

    public PraiseTopicAdapter() {
    }

    /**
     * Null input is skipped, but checkTopic runs over the whole list, not only the new items, so
     * earlier rows are checked again; rows whose data is already cached add no ids and so cause no
     * request.
     */
    public void addItems(List<PraiseTopicBean> items) {
        if (items != null) topics.addAll(items);
        checkTopic(topics);
    }

    @Override
    public int getRowCount() {
        return topics.size();
    }

    /**
     * Returns the id of the last entry, or 0 when the list is empty.
     */
    public long getLastTopicId() {
        return topics.size()>0?topics.get(topics.size()-1).getId() : 0;
    }

    // Fetches topics, users and user states missing from the cache and refreshes the list on success.
    private void checkTopic(List<PraiseTopicBean> items) {

        // Builds three id lists in a single pass: uncached topic ids, uncached user ids and user
        // ids with no cached state. Duplicates are kept, so if two entries share user 7 and that
        // user is uncached, 7 is queued twice.
        if (items != null && items.size() > 0) {
            List<Long> topicIds = new ArrayList<>();
            List<Long> uIds = new ArrayList<>();
            List<Long> usIds = new ArrayList<>();
            for (PraiseTopicBean topic : items) {
                // A topic's author can be checked only when the topic is cached; authors of
                // uncached topics are handled after queryTopics returns.
                GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(topic.getTopicId());
                if (topicBean == null) {
                    topicIds.add(topic.getTopicId());
                }
                if (topicBean != null) {
                    UserBean tUser = UserManager.getInstance().getCachedUser(topicBean.getUserId());
                    if (tUser == null) uIds.add(topicBean.getUserId());
                    if (UserManager.getInstance().getCachedUserState(topicBean.getUserId()) == null)
                        usIds.add(topicBean.getUserId());
                }
                // The entry's own user is checked whether or not its topic is cached.
                UserBean pUser = UserManager.getInstance().getCachedUser(topic.getUserId());
                if (pUser == null) uIds.add(topic.getUserId());
                if (UserManager.getInstance().getCachedUserState(topic.getUserId()) == null)
                    usIds.add(topic.getUserId());
            }

            // The three requests are independent and each refreshes the list on its own success; a
            // failed response is ignored, so affected rows stay blank until a later addItems or
            // setAll checks again.
            if (topicIds.size() > 0) {
                GroupManager.getInstance().queryTopics(getAppContext(), topicIds, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean resp) {
                        if (ResponseBean.isSuccess(resp)) {
                            // notifyDataSetChanged is posted to the UI thread because the callback
                            // may arrive on another thread; checkTopicUsers then runs on the
                            // callback's thread.
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PraiseTopicAdapter.this.notifyDataSetChanged();
                                }
                            });
                            // Only topics in this response are checked for authors, not the whole
                            // list.
                            checkTopicUsers(resp.getGroupTopics());
                        }
                    }
                });
            }
            if (uIds.size() > 0) {
                UserManager.getInstance().queryUsers(getAppContext(), uIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean resp) {
                        if (ResponseBean.isSuccess(resp)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PraiseTopicAdapter.this.notifyDataSetChanged();
                                }
                            });

                        }
                    }
                });
            }
            if (usIds.size() > 0) {
                UserManager.getInstance().queryUserStates(getAppContext(), usIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean resp) {
                        if (ResponseBean.isSuccess(resp)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PraiseTopicAdapter.this.notifyDataSetChanged();
                                }
                            });

                        }
                    }
                });
            }
        }
    }

    /**
     * Repeats checkTopic's user and state checks for the authors of newly fetched topics; a null
     * list, or one whose authors are all cached, sends no request.
     */
    private void checkTopicUsers(List<GroupTopicBean> items) {

        List<Long> uIds = new ArrayList<>();
        List<Long> usIds = new ArrayList<>();
        if(items != null) {
            for (GroupTopicBean topicBean : items) {
                UserBean tUser = UserManager.getInstance().getCachedUser(topicBean.getUserId());
                if (tUser == null) uIds.add(topicBean.getUserId());
                if (UserManager.getInstance().getCachedUserState(topicBean.getUserId()) == null)
                    usIds.add(topicBean.getUserId());
            }
        }
        if (uIds.size() > 0) {
            UserManager.getInstance().queryUsers(getAppContext(), uIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean resp) {
                    if (ResponseBean.isSuccess(resp)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PraiseTopicAdapter.this.notifyDataSetChanged();
                            }
                        });

                    }
                }
            });
        }
        if (usIds.size() > 0) {
            UserManager.getInstance().queryUserStates(getAppContext(), usIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean resp) {
                    if (ResponseBean.isSuccess(resp)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PraiseTopicAdapter.this.notifyDataSetChanged();
                            }
                        });

                    }
                }
            });
        }

    }

    /**
     * Requests use the application context from AppManager, since the adapter keeps no context of
     * its own.
     */
    private Context getAppContext() {
        return AppManager.getInstance().getAppContext();
    }

    /**
     * Reset to 0 by setAll and set by the two-argument addItems.
     */
    int offset;

    /**
     * Clears the list and offset before copying the new items; null leaves the list empty, and
     * checkTopic then does nothing.
     */
    public void setAll(List<PraiseTopicBean> items) {
        topics.clear();
        offset = 0;
        if (items != null) topics.addAll(items);
        checkTopic(topics);
    }

    @Override
    public PraiseTopicBean getItem(int row) {
        return topics.get(row);
    }


    @Override
    public void onBindViewHolder(TopicViewHolder itemViewHolder, int row) {
        // Looks up the topic and its author in the caches on every bind, so a refresh after a
        // fetch fills in rows that were blank.
        PraiseTopicBean pTopic = getItem(row);
        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(pTopic.getTopicId());
        UserBean u = topic != null ? UserManager.getInstance().getCachedUser(topic.getUserId()) : null;
        // Views are recycled, so a row whose topic is not cached yet is cleared explicitly;
        // otherwise it would show text left over from another row.
        if (topic == null) {
            itemViewHolder.title.setText(null);
            itemViewHolder.avatar.setImageBitmap(null);
            itemViewHolder.userName.setText(null);
            itemViewHolder.updateTime.setText(null);
            itemViewHolder.indicator.view.setVisibility(View.GONE);
            itemViewHolder.praiseCount.setText("0");
            itemViewHolder.commentCount.setText("0");
        } else {
            ViewUtil.updateUserIdentifier(itemViewHolder.userIdentifier, u);
            com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(itemViewHolder.userName, UserManager.getInstance().getCachedUserState(topic.getUserId()), 0x9A3A3C4B);
            // A null article leaves the title empty; otherwise the article title is trimmed.
            String content = topic.getContentArticele() != null ? topic.getContentArticele().getTitle().trim() : null;
            itemViewHolder.title.setText(content);
            // Counts above 999 are capped: 1000 shows "999+", 999 shows "999".
            itemViewHolder.commentCount.setText(topic.getCommentCount() > 999 ? "999+" : String.valueOf(topic.getCommentCount()));
            itemViewHolder.praiseCount.setText(topic.getPraiseCount() > 999 ? "999+" : String.valueOf(topic.getPraiseCount()));
            // The selected state follows isPraised, so the view's selector can mark topics the
            // user has praised.
            itemViewHolder.praiseCount.setSelected(topic.isPraised());

            // Creation time is preferred. Update time is used only when creation time gives no
            // text; for example, createTime 0 with updateTime above 0 shows the update time.
            // Appending to an empty string here is the same as assigning.
            String timeString = topic.getCreateTime() > 0 ? FormatUtil.timeTillNow(itemViewHolder.itemView.getContext(), topic.getCreateTime()) : "";
            if (TextUtils.isEmpty(timeString)) {
                timeString += topic.getUpdateTime() > 0 ? FormatUtil.timeTillNow(itemViewHolder.itemView.getContext(), topic.getUpdateTime()) : "";
            }
            // The time view is hidden when neither timestamp produces text.
            itemViewHolder.updateTime.setVisibility(TextUtils.isEmpty(timeString) ? View.GONE : View.VISIBLE);
            itemViewHolder.updateTime.setText(TextUtils.isEmpty(timeString) ? null : timeString);

            // Without a cached author, the avatar, name and time text are cleared; the time view's
            // visibility stays as set above.
            if (u != null) {
                // The avatar is loaded by image id with the "small2" key.
                itemViewHolder.avatar.setImageId(u.getAvatar(),"small2");
                itemViewHolder.userName.setText(u.getUsername());
            } else {
                itemViewHolder.avatar.setImageBitmap(null);
                itemViewHolder.userName.setText(null);
                itemViewHolder.updateTime.setText(null);
            }

            // Recommend above 0 shows the top icon, elite above 0 shows the hot icon, type 2 shows
            // the vote icon, and a non-empty first content image shows the image icon.
            itemViewHolder.indicator.topImage.setVisibility(topic.getRecommend() > 0 ? View.VISIBLE: View.GONE);
            itemViewHolder.indicator.hotImage.setVisibility(topic.getElite() > 0 ? View.VISIBLE : View.GONE);
            itemViewHolder.indicator.voteImage.setVisibility(topic.getType() == 2 ? View.VISIBLE : View.GONE);
            itemViewHolder.indicator.imageView.setVisibility(!TextUtils.isEmpty(GroupTopicBean.getFirstContentImage(topic)) ? View.VISIBLE : View.GONE);
            // The indicator container is visible if at least one of the four icons is visible.
            itemViewHolder.indicator.view.setVisibility(itemViewHolder.indicator.topImage.getVisibility() == View.GONE && itemViewHolder.indicator.hotImage.getVisibility() == View.GONE && itemViewHolder.indicator.voteImage.getVisibility() == View.GONE && itemViewHolder.indicator.imageView.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);

            // Every row shows the bottom border except the last; row 0 always shows it. With 3
            // rows, rows 0 and 1 show it and row 2 hides it; a single row shows it.
            itemViewHolder.borderBottom.setVisibility(row == 0 || row != getRowCount() - 1   ? View.VISIBLE : View.GONE);
        }
        // Both views are asked to lay out again after their text and visibility have changed.
        itemViewHolder.title.requestLayout();
        itemViewHolder.indicator.view.requestLayout();
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored because every row inflates the same layout.
        return new TopicViewHolder(parent, R.layout.group_detail_topic_item);
    }

    /**
     * Stores the given offset, then appends through addItems, which checks the whole list again.
     */
    public void addItems(List<PraiseTopicBean> topics, int offset) {
        this.offset = offset;
        addItems(topics);
    }
}
