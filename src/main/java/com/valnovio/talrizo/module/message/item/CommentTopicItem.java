/*
 * Shows and handles clicks for a message reporting a comment on a group topic. updateItem fills
 * the shared reply row only from UserManager and GroupManager caches, so a user, comment or topic
 * that is not cached shows as empty text and no load is started. onItemClicked opens the topic
 * detail at the reported comment. It goes to the network through queryTopic only when the topic is
 * missing from the cache. A deleted topic, whether cached or fetched, makes the click do nothing.
 * The message field, getMessage and the avatar and reply event helpers come from BaseMessageItem.
 */
package com.valnovio.talrizo.module.message.item;

import android.view.View;
import com.talrizo.core.network.action.ActionTask;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessageCommentGroupTopic;
import com.talrizo.core.bean.response.GroupTopicResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ViewUtil;

public class CommentTopicItem extends BaseMessageItem<MessageViewHolder.ReplyCommonHolder> {
    public CommentTopicItem(Message message) {
        super(message);
    }

    @Override
    public void onItemClicked(final ControllerHost controllerHost, View v) {
        GroupTopicBean groupTopicBean = GroupManager.getInstance().getCachedGroupTopic(this.message.messageCommentGroupTopic().getTopicId());
        if (groupTopicBean != null) {
            if (GroupTopicBean.isDeleted(groupTopicBean)) {
                return;
            }
            // The comment id is passed so the detail page can target that comment; the cached path
            // and the fetched path pass the same id.
            FlowUtil.startTopicDetail(controllerHost, groupTopicBean, this.message.messageCommentGroupTopic().getCommentId());
        } else {
            // Topic not cached yet: load it before opening the detail page
            final BaseActivity activity = (BaseActivity) controllerHost.getActivity();
            // The callback dismisses this indicator before anything else, so every outcome
            // (success, deleted topic or error) clears it.
            activity.showDefaultLoading();
            GroupManager.getInstance().queryTopic(controllerHost.getContext(), this.message.messageCommentGroupTopic().getTopicId(), new ActionTask.ResultCallback<GroupTopicResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicResponseBean resp) {
                    activity.dismissLoading();
                    // A successful response that carries no topic is treated like a failure and
                    // falls through to showNetworkError.
                    if (ResponseBean.isSuccess(resp) && resp.getGroupTopic() != null) {
                        // A topic deleted since the message was sent is dropped without feedback:
                        // the loading indicator is already gone and no error is shown.
                        if (GroupTopicBean.isDeleted(resp.getGroupTopic())) {
                            return;
                        }
                        FlowUtil.startTopicDetail(controllerHost, resp.getGroupTopic(), CommentTopicItem.this.message.messageCommentGroupTopic().getCommentId());
                        return;
                    }
                    activity.showNetworkError(resp);
                }
            });
        }
    }

    @Override
    protected MessageViewHolder.ReplyCommonHolder getViewItem(MessageViewHolder holder) {
        // Picks which sub-holder of the shared MessageViewHolder this item type binds; updateItem
        // then receives that sub-holder.
        return holder.replyCommonHolder;
    }

    @Override
    protected void updateItem(MessageViewHolder.ReplyCommonHolder holder) {
        Message item = getMessage();
        MessageCommentGroupTopic messageCommentGroupTopic = item.messageCommentGroupTopic();
        UserBean userBean = UserManager.getInstance().getCachedUser(messageCommentGroupTopic.getUserId());
        holder.avatarView.setImageId(userBean != null ? userBean.getAvatar() : null, "small2");
        // When the user is not cached, the name view is still set (to null) so it does not keep an
        // earlier value.
        holder.userNameView.setText(userBean != null ? userBean.getUsername() : null);
        holder.timeView.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), item.getCreateTime()));
        CommentBean commentBean = GroupManager.getInstance().getCacheTopicComment(messageCommentGroupTopic.getCommentId());
        // Comment text is built by getCommentContentSpannable from the cached comment's text,
        // extra object and image; without a cached comment the view is set to null.
        holder.commentView.setText(commentBean != null ? getCommentContentSpannable(commentBean.getComment(), commentBean.getExtraObj(), commentBean.getImage()) : null);
        GroupTopicBean groupTopicBean = GroupManager.getInstance().getCachedGroupTopic(messageCommentGroupTopic.getTopicId());
        holder.categoryView.setText("帖子：");
        holder.categoryTitleView.setText(groupTopicBean != null ? groupTopicBean.getContentArticele().getTitle() : null);
        // Each bind starts the reply button as VISIBLE so its final state depends only on this
        // message; either deletion check below can then hide it.
        holder.replyButtonView.setVisibility(View.VISIBLE);
        if (commentBean != null && CommentBean.isDelete(commentBean)) {
            holder.commentView.setText("评论已删除");
            holder.replyButtonView.setVisibility(View.GONE);
        }
        // Both deletion checks only replace text and hide the button, so if comment and topic are
        // both deleted, both notices show and the button stays hidden.
        if (groupTopicBean != null && GroupTopicBean.isDeleted(groupTopicBean)) {
            holder.categoryTitleView.setText("已删除");
            holder.replyButtonView.setVisibility(View.GONE);
        }
        ViewUtil.updateUserIdentifier(holder.identifierView, userBean);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(holder.userNameView, UserManager.getInstance().getCachedUserState(messageCommentGroupTopic.getUserId()), -12960693);
        setAvatarEvent(holder.avatarView, messageCommentGroupTopic.getUserId());
        // The reply handler is attached even when the button is hidden; topic, author and comment
        // ids let a reply target that exact comment.
        setTopicCommentEvent(holder.replyButtonView, messageCommentGroupTopic.getTopicId(), messageCommentGroupTopic.getUserId(), messageCommentGroupTopic.getCommentId());
    }
}
