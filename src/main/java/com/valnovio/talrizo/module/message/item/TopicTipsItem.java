/*
 * Renders a message row saying that a user tipped the viewer points on a topic, and opens that
 * topic on tap. updateItem fills the reply-common-comment holder from cached user, stats and topic
 * data, shows the point count in the text, always hides the reply button, and shows follow only
 * for an unfollowed other user with cached stats. onItemClicked opens a cached topic directly, or
 * else queries the server behind a loading indicator. A deleted topic stops the navigation on
 * either path.
 */
package com.valnovio.talrizo.module.message.item;

import android.view.View;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessageTopicTips;
import com.talrizo.core.bean.response.GroupTopicResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ViewUtil;

public class TopicTipsItem extends BaseMessageItem<MessageViewHolder.ReplyCommonCommentHolder> {


    public TopicTipsItem(Message message) {
        super(message);
    }

    @Override
    protected MessageViewHolder.ReplyCommonCommentHolder getViewItem(MessageViewHolder holder) {
        // Binds to the reply-common-comment sub-holder rather than the praise one. Its reply
        // button is hidden on every update.
        return holder.replyCommonCommentHolder;
    }

    @Override
    public void onItemClicked(final ControllerHost host, View view) {
        // The topic id comes from the tips content. If the topic is in the cache, no request is
        // made.
        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(message.messageTopicTips().getTopicId());
        if (topic != null) {
            if (GroupTopicBean.isDeleted(topic)) {
                return;
            }
            FlowUtil.startTopicDetail(host, topic, null);
        } else {
            // On a cache miss, the host activity must be a BaseActivity for the loading and error
            // calls. Loading is dismissed first in the callback, on every outcome.
            final BaseActivity activity = (BaseActivity) host.getActivity();
            activity.showDefaultLoading();
            GroupManager.getInstance().queryTopic(host.getContext(), message.messageTopicTips().getTopicId(), new ActionTask.ResultCallback<GroupTopicResponseBean>() {
                @Override public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicResponseBean result) {
                    activity.dismissLoading();
                    // Both a failed response and a successful one without a topic lead to
                    // showNetworkError.
                    if (ResponseBean.isSuccess(result) && result.getGroupTopic() != null) {
                        if (GroupTopicBean.isDeleted(result.getGroupTopic())) {
                            return;
                        }
                        FlowUtil.startTopicDetail(host, result.getGroupTopic(), null);
                    } else {
                        activity.showNetworkError(result);
                    }
                }
            });
        }
    }

    @Override
    protected void updateItem(MessageViewHolder.ReplyCommonCommentHolder viewHolder) {
        Message message = getMessage();
        MessageTopicTips messageTopicTips = message.messageTopicTips();

        UserBean user = UserManager.getInstance().getCachedUser(messageTopicTips.getUserId());
        UserStatBean userState = UserManager.getInstance().getCachedUserState(messageTopicTips.getUserId());
        // True when the tipper is the signed-in user, which hides the follow button.
        boolean isMySelf = ContextManager.getInstance().getCurrentUser().getId() == messageTopicTips.getUserId();

        viewHolder.avatarView.setImageId(user != null ? user.getAvatar() : null, "small2");
        viewHolder.userNameView.setText(user != null ? user.getUsername() : null);
        viewHolder.timeView.setText(FormatUtil.timeTillNow(viewHolder.itemView.getContext(), message.getCreateTime()));

        // The point count is put into the sentence as is. For example, 5 points gives "赏了你 5 积分".
        viewHolder.commentView.setText("赏了你 " + messageTopicTips.getPoints() + " 积分");

        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(messageTopicTips.getTopicId());
        viewHolder.categoryView.setText("帖子：");
        // A cache miss on the topic leaves the title null.
        viewHolder.categoryTitleView.setText((topic != null) ? topic.getContentArticele().getTitle() : null);
        viewHolder.replyButtonView.setVisibility(View.GONE);
        // For a deleted topic the title becomes "已删除", a shorter label than the praise rows use.
        if (topic != null && GroupTopicBean.isDeleted(topic)) {
            viewHolder.categoryTitleView.setText("已删除");
        }
        viewHolder.followButtonView.setText(UserStatBean.isFollowed(userState) ? "已关注" : "+关注");
        viewHolder.followButtonView.setEnabled(!UserStatBean.isFollowed(userState));
        // The follow button is hidden for the signed-in user, for missing stats, or when the
        // sender is already followed. Because it shows only when the sender is not followed, a
        // visible button always carries "+关注" and is enabled.
        viewHolder.followButtonView.setVisibility((isMySelf || userState == null || UserStatBean.isFollowed(userState) ) ? View.GONE : View.VISIBLE);

        ViewUtil.updateUserIdentifier(viewHolder.identifierView, user);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(viewHolder.userNameView, UserManager.getInstance().getCachedUserState(messageTopicTips.getUserId()), 0xff3a3c4b);

        // The avatar and follow handlers are attached on each bind with the tipper's id.
        setAvatarEvent(viewHolder.avatarView, messageTopicTips.getUserId());
        setFollowButtonEvent(viewHolder.followButtonView, messageTopicTips.getUserId());
    }
}
