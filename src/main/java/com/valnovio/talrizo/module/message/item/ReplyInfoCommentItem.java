/*
 * Shows a notice that someone replied under an info item. It puts the reply on one line and,
 * beneath it, the comment it answered with that comment's author. Tapping the row opens the info's
 * comment list, and tapping the category strip opens the info itself. All objects come from the
 * user and info caches and may be null. Reply is offered unless one of the two comments is known
 * to be deleted.
 */
package com.valnovio.talrizo.module.message.item;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessageReplyInfoComment;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ViewUtil;

public class ReplyInfoCommentItem extends BaseMessageItem<MessageViewHolder.ReplyCommonCommentHolder> {
    public ReplyInfoCommentItem(Message message) {
        super(message);
    }

    @Override
    public void onItemClicked(ControllerHost ctx, View v) {
        FlowUtil.startInfoCommentList(ctx, message.messageReplyInfoComment().getInfoId(), message.messageReplyInfoComment().getCommentId());

        EventLogger.logEvent("click_message_item_info");
    }

    @Override
    protected MessageViewHolder.ReplyCommonCommentHolder getViewItem(MessageViewHolder holder) {
        return holder.replyCommonCommentHolder;
    }

    @Override
    protected void updateItem(MessageViewHolder.ReplyCommonCommentHolder holder) {
        final Message message = getMessage();
        final MessageReplyInfoComment reply = message.messageReplyInfoComment();

        final UserBean cachedUser = UserManager.getInstance().getCachedUser(reply.getUserId());
        final InfoBean cachedInfo = InfoManager.getInstance().getCachedInfo(reply.getInfoId());

        holder.avatarView.setImageId(cachedUser != null ? cachedUser.getAvatar() : null, "small2");
        ViewUtil.updateUserIdentifier(holder.identifierView, cachedUser);
        holder.userNameView.setText(cachedUser != null ? cachedUser.getUsername() : null);
        holder.timeView.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), message.getCreateTime()));

        CommentBean cachedInfoComment = InfoManager.getInstance().getCachedInfoComment(reply.getCommentId());
        // Main line is the reply's own body; with no cached comment the view is cleared to null.
        holder.commentView.setText(cachedInfoComment != null ? getCommentContentSpannable(cachedInfoComment.getComment(), cachedInfoComment.getExtraObj(), cachedInfoComment.getImage()) : null);

        // The addressed user is looked up only when the message names one; otherwise the name part
        // of the quoted line is skipped.
        final UserBean toUser = reply.getToUserId() != null ? UserManager.getInstance().getCachedUser(reply.getToUserId()) : null;
        // Prefers the target id stored on the cached reply and falls back to the one in the
        // message when the reply is not cached. The result may still be null, which skips the
        // lookup below.
        Long toInfoCommentId = cachedInfoComment != null ? cachedInfoComment.getToCommentId() : Long.valueOf(reply.getToCommentId());
        CommentBean toInfoComment = toInfoCommentId != null ? InfoManager.getInstance().getCachedInfoComment(toInfoCommentId) : null;

        // Quoted line: addressee's name, tinted with one of two colors by their cached isV state,
        // then a full-width colon, then the answered comment's body. With nothing cached it is
        // just the colon.
        SpannableStringBuilder s = new SpannableStringBuilder();
        if (toUser != null) {
            boolean isV = UserStatBean.isV(UserManager.getInstance().getCachedUserState(toUser.getId()));
            SpannableStringBuilder ss = new SpannableStringBuilder(toUser.getUsername());
            ss.setSpan(new ForegroundColorSpan(isV ? 0xffff5566 : 0xff3a3c4b), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.append(ss);
        }
        s.append("：");
        if (toInfoComment != null) {
            s.append(getCommentContentSpannable(toInfoComment.getComment(), toInfoComment.getExtraObj(), toInfoComment.getImage()));
        }
        holder.toCommentView.setText(s);

        // Reset to visible first, so only the two deletion checks below decide whether reply is
        // hidden.
        holder.replyButtonView.setVisibility(View.VISIBLE);
        if (cachedInfoComment != null && CommentBean.isDelete(cachedInfoComment)) {
            holder.commentView.setText("评论已删除");
            holder.replyButtonView.setVisibility(View.GONE);
        }
        // Checked after the reply's own deletion, so when both are deleted the main line reads
        // 评论已删除, the quoted line reads 原评论已删除, and reply stays hidden.
        if (toInfoComment != null && CommentBean.isDelete(toInfoComment)) {
            holder.toCommentView.setText("原评论已删除");
            holder.replyButtonView.setVisibility(View.GONE);
        }

        holder.categoryView.setText("资讯：");
        holder.categoryTitleView.setText(cachedInfo != null ? cachedInfo.getTitle() : null);

        ViewUtil.updateUserIdentifier(holder.identifierView, cachedUser);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(holder.userNameView, UserManager.getInstance().getCachedUserState(reply.getUserId()), 0xff3a3c4b);

        setAvatarEvent(holder.avatarView, reply.getUserId());
        // Reply button is given the info id, replier id and reply comment id.
        setInfoCommentEvent(holder.replyButtonView, reply.getInfoId(), reply.getUserId(), reply.getCommentId());
        holder.categoryContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener holds the info captured at bind time; if it was not cached then,
                // tapping does nothing. It opens on the top activity rather than the row's host.
                if (cachedInfo != null) {
                    FlowUtil.startInfoDetail((ControllerHost) AppManager.getInstance().getTopActivity(), cachedInfo);
                }
            }
        });
    }
}
