/*
 * Shows and handles clicks for a message telling the user their topic was marked as elite.
 * updateItem binds the sender's avatar and name and the topic title from caches, and sets a fixed
 * notice text in place of comment content. onItemClicked opens the topic detail with no comment
 * target. It fetches the topic first when the topic is not cached, ignores deleted topics and logs
 * a click event.
 */
package com.valnovio.talrizo.module.message.item;

import android.view.View;
import com.talrizo.core.network.action.ActionTask;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessageEliteTopic;
import com.talrizo.core.bean.response.GroupTopicResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;

public class EliteTopicItem extends BaseMessageItem<MessageViewHolder.TopicEliteHolder> {

    public EliteTopicItem(Message message) {
        super(message);
    }

    @Override
    public void onItemClicked(final ControllerHost controllerHost, View v) {
        GroupTopicBean groupTopicBean = GroupManager.getInstance().getCachedGroupTopic(this.message.messageEliteTopic().getTopicId());
        if (groupTopicBean != null) {
            if (GroupTopicBean.isDeleted(groupTopicBean)) {
                return;
            }
            // A null comment id opens the detail page at the topic itself, since this message
            // refers to no comment.
            FlowUtil.startTopicDetail(controllerHost, groupTopicBean, null);
        } else {
            // Topic not cached yet: load it before opening the detail page
            final BaseActivity activity = (BaseActivity) controllerHost.getActivity();
            activity.showDefaultLoading();
            GroupManager.getInstance().queryTopic(controllerHost.getContext(), this.message.messageEliteTopic().getTopicId(), new ActionTask.ResultCallback<GroupTopicResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicResponseBean resp) {
                    // Dismissed first on every result, so the indicator clears on success, on a
                    // deleted topic and on error alike.
                    activity.dismissLoading();
                    if (ResponseBean.isSuccess(resp) && resp.getGroupTopic() != null) {
                        if (GroupTopicBean.isDeleted(resp.getGroupTopic())) {
                            return;
                        }
                        FlowUtil.startTopicDetail(controllerHost, resp.getGroupTopic(), null);
                        return;
                    }
                    // Reached for a failed response and for a successful response with no topic.
                    activity.showNetworkError(resp);
                }
            });
        }
        // Runs on the cached-open path and right after the query starts, before its result
        // arrives, so a fetch that later fails is still logged; only a cached, deleted topic
        // returns before this line.
        EventLogger.logEvent("click_message_item_system");
    }

    @Override
    protected MessageViewHolder.TopicEliteHolder getViewItem(MessageViewHolder holder) {
        return holder.topicEliteHolder;
    }

    @Override
    protected void updateItem(MessageViewHolder.TopicEliteHolder holder) {
        Message message = getMessage();
        MessageEliteTopic messageEliteTopic = message.messageEliteTopic();
        // The user shown here is the sender of the elite notice, looked up through getSenderId,
        // not a comment author.
        UserBean userBean = UserManager.getInstance().getCachedUser(messageEliteTopic.getSenderId());
        GroupTopicBean groupTopicBean = GroupManager.getInstance().getCachedGroupTopic(messageEliteTopic.getTopicId());
        holder.avatarView.setImageId(userBean != null ? userBean.getAvatar() : null, "small2");
        holder.userNameView.setText(userBean != null ? userBean.getUsername() : null);
        holder.timeView.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), message.getCreateTime()));
        holder.categoryView.setText("帖子：");
        holder.categoryTitleView.setText(groupTopicBean != null ? groupTopicBean.getContentArticele().getTitle() : null);
        // Deletion only swaps the title text; the fixed notice set below is shown either way.
        if (GroupTopicBean.isDeleted(groupTopicBean)) {
            holder.categoryTitleView.setText("帖子已删除");
        }
        holder.commentView.setText("你的帖子被加为精华");
        // Name colour comes from the sender's cached user state, with the same fallback colour
        // value the other message items use.
        ViewUtil.updateUserNameTextViewColor(holder.userNameView, UserManager.getInstance().getCachedUserState(messageEliteTopic.getSenderId()), -12960693);
        // Only the avatar gets a click handler; this layout has no reply or thank button to wire.
        setAvatarEvent(holder.avatarView, messageEliteTopic.getSenderId());
    }
}
