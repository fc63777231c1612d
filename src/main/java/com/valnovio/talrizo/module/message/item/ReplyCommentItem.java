/*
 * Shows and handles clicks for a message reporting a reply to a comment on a group topic.
 * updateItem shows the reply comment, then a second line with the replied-to user's name and the
 * replied-to comment, all read from UserManager and GroupManager caches. Three deletion checks
 * (original comment, reply, topic) each replace text and hide the reply button. onItemClicked
 * opens the topic detail at the reply comment, loads the topic through queryTopic when it is not
 * cached and ignores deleted topics.
 */
package com.valnovio.talrizo.module.message.item;

import android.text.SpannableStringBuilder;
import com.talrizo.core.network.action.ActionTask;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessageReplyGroupTopicComment;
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

public class ReplyCommentItem extends BaseMessageItem<MessageViewHolder.ReplyCommonCommentHolder> {
    public ReplyCommentItem(Message message) {
        super(message);
    }

    @Override
    public void onItemClicked(final ControllerHost controllerHost, View v) {
        GroupTopicBean groupTopicBean = GroupManager.getInstance().getCachedGroupTopic(this.message.messageReplyGroupTopicComment().getTopicId());
        if (groupTopicBean != null) {
            if (GroupTopicBean.isDeleted(groupTopicBean)) {
                return;
            }
            // Navigation targets the reply comment itself, not the comment it answers.
            FlowUtil.startTopicDetail(controllerHost, groupTopicBean, this.message.messageReplyGroupTopicComment().getCommentId());
        } else {
            // Topic not cached yet: load it before opening the detail page
            final BaseActivity activity = (BaseActivity) controllerHost.getActivity();
            activity.showDefaultLoading();
            GroupManager.getInstance().queryTopic(controllerHost.getContext(), this.message.messageReplyGroupTopicComment().getTopicId(), new ActionTask.ResultCallback<GroupTopicResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicResponseBean resp) {
                    // Dismissed before any branch, so every outcome clears the indicator.
                    activity.dismissLoading();
                    if (ResponseBean.isSuccess(resp) && resp.getGroupTopic() != null) {
                        if (GroupTopicBean.isDeleted(resp.getGroupTopic())) {
                            return;
                        }
                        FlowUtil.startTopicDetail(controllerHost, resp.getGroupTopic(), ReplyCommentItem.this.message.messageReplyGroupTopicComment().getCommentId());
                        return;
                    }
                    // Reached for a failed response and for a successful response with no topic.
                    activity.showNetworkError(resp);
                }
            });
        }
    }

    @Override
    protected MessageViewHolder.ReplyCommonCommentHolder getViewItem(MessageViewHolder holder) {
        return holder.replyCommonCommentHolder;
    }

    @Override
    protected void updateItem(MessageViewHolder.ReplyCommonCommentHolder holder) {
        Message item = getMessage();
        CommentBean toCommentBean;
        MessageReplyGroupTopicComment messageReplyGroupTopicComment = item.messageReplyGroupTopicComment();
        UserBean userBean = UserManager.getInstance().getCachedUser(messageReplyGroupTopicComment.getUserId());
        GroupTopicBean groupTopicBean = GroupManager.getInstance().getCachedGroupTopic(messageReplyGroupTopicComment.getTopicId());
        holder.avatarView.setImageId(userBean != null ? userBean.getAvatar() : null, "small2");
        holder.userNameView.setText(userBean != null ? userBean.getUsername() : null);
        holder.timeView.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), item.getCreateTime()));
        CommentBean commentBean = GroupManager.getInstance().getCacheTopicComment(messageReplyGroupTopicComment.getCommentId());
        holder.commentView.setText(commentBean != null ? getCommentContentSpannable(commentBean.getComment(), commentBean.getExtraObj(), commentBean.getImage()) : null);
        // A message without a replied-to user id skips the lookup, so the name prefix below is
        // left out.
        UserBean toUserBean = messageReplyGroupTopicComment.getToUserId() != null ? UserManager.getInstance().getCachedUser(messageReplyGroupTopicComment.getToUserId()) : null;
        // Prefer the replied-to comment id from the cached comment, else from the message
        Long toCommentId = commentBean != null ? commentBean.getToCommentId() : Long.valueOf(messageReplyGroupTopicComment.getToCommentId());
        // When a cached reply exists, its toCommentId is used even if null, and the message's id
        // is not consulted; a null id leaves toCommentBean null.
        if (toCommentId != null) {
            toCommentBean = GroupManager.getInstance().getCacheTopicComment(toCommentId);
        } else {
            toCommentBean = null;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (toUserBean != null) {
            // Name colour follows the replied-to user's cached V state, not the viewer's.
            boolean isV = UserStatBean.isV(UserManager.getInstance().getCachedUserState(toUserBean.getId()));
            SpannableStringBuilder name = new SpannableStringBuilder(toUserBean.getUsername());
            name.setSpan(new ForegroundColorSpan(isV ? -43674 : -12960693), 0, name.length(), 33);
            sb.append(name);
        }
        // The separator is appended whether or not a name or comment is present, so the second
        // line always has at least this character.
        sb.append("：");
        if (toCommentBean != null) {
            sb.append(getCommentContentSpannable(toCommentBean.getComment(), toCommentBean.getExtraObj(), toCommentBean.getImage()));
        }
        holder.toCommentView.setText(sb);
        // Reset on each bind so only this message's deletion states can hide the button.
        holder.replyButtonView.setVisibility(View.VISIBLE);
        // Example: original comment deleted, reply and topic intact. The second line becomes a
        // notice, the reply text stays and the button is hidden.
        if (toCommentBean != null && CommentBean.isDelete(toCommentBean)) {
            holder.toCommentView.setText("原评论已删除");
            holder.replyButtonView.setVisibility(View.GONE);
        }
        // Checked after the original comment; each check only hides, so the order among the three
        // checks does not change the button result.
        if (commentBean != null && CommentBean.isDelete(commentBean)) {
            holder.commentView.setText("评论已删除");
            holder.replyButtonView.setVisibility(View.GONE);
        }
        holder.categoryView.setText("帖子：");
        holder.categoryTitleView.setText(groupTopicBean != null ? groupTopicBean.getContentArticele().getTitle() : null);
        // A deleted topic replaces only the title; the comment lines set above stay as they are.
        if (groupTopicBean != null && GroupTopicBean.isDeleted(groupTopicBean)) {
            holder.categoryTitleView.setText("已删除");
            holder.replyButtonView.setVisibility(View.GONE);
        }
        ViewUtil.updateUserIdentifier(holder.identifierView, userBean);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(holder.userNameView, UserManager.getInstance().getCachedUserState(messageReplyGroupTopicComment.getUserId()), -12960693);
        setAvatarEvent(holder.avatarView, messageReplyGroupTopicComment.getUserId());
        // The reply handler is attached even when the button is hidden, keyed by topic, reply
        // author and reply comment ids.
        setTopicCommentEvent(holder.replyButtonView, messageReplyGroupTopicComment.getTopicId(), messageReplyGroupTopicComment.getUserId(), messageReplyGroupTopicComment.getCommentId());
    }
}
