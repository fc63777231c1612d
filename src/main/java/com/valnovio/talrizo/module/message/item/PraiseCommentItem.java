/*
 * Shows and handles clicks for a message reporting that a user praised a comment on a topic.
 * updateItem builds a line of the current user's name followed by the comment. It then chooses
 * between a thank button and a follow button from the cached praise record, the praising user's
 * state and the comment. onItemClicked reads topic and comment ids from the message's
 * comment-topic content and opens the cached topic, or queries it first, ignoring deleted topics.
 * Both buttons are wired by setTopicCommentPraiseThankEvent with the praise id and the praising
 * user's id.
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
import com.talrizo.core.bean.PraiseCommentBean;
import com.talrizo.core.bean.PraiseTopicCommentBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessagePraiseTopicComment;
import com.talrizo.core.bean.response.GroupTopicResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ViewUtil;

public class PraiseCommentItem extends BaseMessageItem<MessageViewHolder.PraiseOrThankCommentHolder> {

    public PraiseCommentItem(Message message) {
        super(message);
    }

    @Override
    public void onItemClicked(final ControllerHost controllerHost, View v) {
        GroupTopicBean groupTopicBean = GroupManager.getInstance().getCachedGroupTopic(this.message.messageCommentGroupTopic().getTopicId());
        if (groupTopicBean != null) {
            if (GroupTopicBean.isDeleted(groupTopicBean)) {
                return;
            }
            // Opens the detail page at the comment id taken from the message, matching the fetched
            // path below.
            FlowUtil.startTopicDetail(controllerHost, groupTopicBean, this.message.messageCommentGroupTopic().getCommentId());
        } else {
            // Topic not cached yet: load it before opening the detail page
            final BaseActivity activity = (BaseActivity) controllerHost.getActivity();
            activity.showDefaultLoading();
            GroupManager.getInstance().queryTopic(controllerHost.getContext(), this.message.messageCommentGroupTopic().getTopicId(), new ActionTask.ResultCallback<GroupTopicResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicResponseBean resp) {
                    // Cleared before any branch, so success, a deleted topic and an error all
                    // remove the indicator.
                    activity.dismissLoading();
                    if (ResponseBean.isSuccess(resp) && resp.getGroupTopic() != null) {
                        if (GroupTopicBean.isDeleted(resp.getGroupTopic())) {
                            return;
                        }
                        FlowUtil.startTopicDetail(controllerHost, resp.getGroupTopic(), PraiseCommentItem.this.message.messageCommentGroupTopic().getCommentId());
                        return;
                    }
                    activity.showNetworkError(resp);
                }
            });
        }
    }

    @Override
    protected MessageViewHolder.PraiseOrThankCommentHolder getViewItem(MessageViewHolder holder) {
        return holder.praiseOrThankCommentHolder;
    }

    @Override
    protected void updateItem(MessageViewHolder.PraiseOrThankCommentHolder holder) {
        // isMine is true when the praising user is the current user; it hides both the thank and
        // follow buttons below.
        boolean isMine = false;
        Message item = getMessage();
        MessagePraiseTopicComment messagePraiseTopicComment = item.messagePraiseTopicComment();
        UserBean userBean = UserManager.getInstance().getCachedUser(messagePraiseTopicComment.getUserId());
        UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(messagePraiseTopicComment.getUserId());
        GroupTopicBean groupTopicBean = GroupManager.getInstance().getCachedGroupTopic(messagePraiseTopicComment.getTopicId());
        // The cached praise record supplies the thanked state; when it is not cached, both buttons
        // end up hidden.
        PraiseTopicCommentBean praiseTopicCommentBean = GroupManager.getInstance().getCachedPraisedTopicComment(messagePraiseTopicComment.getPraiseId());
        if (ContextManager.getInstance().getCurrentUser().getId() == messagePraiseTopicComment.getUserId()) {
            isMine = true;
        }
        holder.avatarView.setImageId(userBean != null ? userBean.getAvatar() : null, "small2");
        ViewUtil.updateUserIdentifier(holder.identifierView, userBean);
        holder.userNameView.setText(userBean != null ? userBean.getUsername() : null);
        holder.timeView.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), item.getCreateTime()));
        CommentBean commentBean = GroupManager.getInstance().getCacheTopicComment(messagePraiseTopicComment.getCommentId());
        // The VIP flag is the current user's, since the prefixed name below is the current user's
        // name.
        boolean isV = ContextManager.getInstance().isVip();
        // The praised comment is the current user's own: prefix it with their highlighted name
        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableStringBuilder name = new SpannableStringBuilder(ContextManager.getInstance().getCurrentUser().getUsername());
        // The colour span covers the whole name; which colour is used depends only on isV.
        name.setSpan(new ForegroundColorSpan(isV ? -43674 : -12960693), 0, name.length(), 33);
        sb.append(name);
        sb.append(": ");
        // Without a cached comment the line shows just the name and the separator.
        sb.append(commentBean != null ? getCommentContentSpannable(commentBean.getComment(), commentBean.getExtraObj(), commentBean.getImage()) : "");
        holder.toCommentView.setText(sb);
        holder.categoryView.setText("帖子：");
        holder.categoryTitleView.setText(groupTopicBean != null ? groupTopicBean.getContentArticele().getTitle() : null);
        holder.commentView.setText("赞了你");
        // The button is enabled only while the praise is not yet thanked.
        holder.replyButtonView.setEnabled(!PraiseCommentBean.isThanked(praiseTopicCommentBean));
        // The label is read back from the enabled state set just above, so label and state always
        // agree.
        holder.replyButtonView.setText(holder.replyButtonView.isEnabled() ? "答谢" : "已答谢");
        holder.followButtonView.setText(!UserStatBean.isFollowed(userStatBean) ? "+关注" : "已关注");
        holder.followButtonView.setEnabled(!UserStatBean.isFollowed(userStatBean));
        // Example: another user's praise with a cached record gives VISIBLE; the same praise by
        // the current user, or with no cached record, gives GONE.
        holder.replyButtonView.setVisibility((isMine || praiseTopicCommentBean == null) ? View.GONE : View.VISIBLE);
        // This runs before the follow decision, which reads the thank button's final visibility.
        // Example: the thank button is visible and the comment is deleted, so it becomes GONE;
        // follow can then show if the user state is cached and not followed.
        if (commentBean != null && CommentBean.isDelete(commentBean)) {
            // The deletion notice replaces the whole composed line, including the name prefix.
            holder.toCommentView.setText("评论已删除");
            holder.replyButtonView.setVisibility(View.GONE);
        }
        // The follow button only shows where the thank button is hidden
        holder.followButtonView.setVisibility((isMine || userStatBean == null || UserStatBean.isFollowed(userStatBean) || praiseTopicCommentBean == null || holder.replyButtonView.getVisibility() != View.GONE) ? View.GONE : View.VISIBLE);
        ViewUtil.updateUserIdentifier(holder.identifierView, userBean);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(holder.userNameView, UserManager.getInstance().getCachedUserState(messagePraiseTopicComment.getUserId()), -12960693);
        setAvatarEvent(holder.avatarView, messagePraiseTopicComment.getUserId());
        // Both buttons get handlers from one call, keyed by praise id and praising user, even when
        // either is hidden.
        setTopicCommentPraiseThankEvent(holder.replyButtonView, holder.followButtonView, messagePraiseTopicComment.getPraiseId(), messagePraiseTopicComment.getUserId());
    }
}
