/*
 * Shows a notice that someone replied under a program. It shows the reply text above the comment
 * it answered and opens the program's comment list on tap. Every user, program and comment is read
 * from the user and program caches, and null entries blank their text. Deletion of either comment
 * hides the reply button.
 */
package com.valnovio.talrizo.module.message.item;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessageReplyProgramComment;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ViewUtil;

public class ReplyProgramCommentItem extends BaseMessageItem<MessageViewHolder.ReplyCommonCommentHolder> {
    public ReplyProgramCommentItem(Message message) {
        super(message);
    }

    @Override
    public void onItemClicked(ControllerHost ctx, View v) {
        FlowUtil.startProgramCommentList(ctx, message.messageReplyProgramComment().getProgramId(), message.messageReplyProgramComment().getCommentId());

        EventLogger.logEvent("click_message_item_program");
    }

    @Override
    protected MessageViewHolder.ReplyCommonCommentHolder getViewItem(MessageViewHolder holder) {
        return holder.replyCommonCommentHolder;
    }

    @Override
    protected void updateItem(MessageViewHolder.ReplyCommonCommentHolder holder) {
        final Message message = getMessage();
        final MessageReplyProgramComment reply = message.messageReplyProgramComment();

        final UserBean cachedUser = UserManager.getInstance().getCachedUser(reply.getUserId());
        final ProgramBean cachedProgram = ProgramManager.getInstance().getCachedProgram(reply.getProgramId());

        holder.avatarView.setImageId(cachedUser != null ? cachedUser.getAvatar() : null, "small2");
        ViewUtil.updateUserIdentifier(holder.identifierView, cachedUser);
        holder.userNameView.setText(cachedUser != null ? cachedUser.getUsername() : null);
        holder.timeView.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), message.getCreateTime()));

        CommentBean cachedProgramComment = ProgramManager.getInstance().getCachedProgramComment(reply.getCommentId());
        // The replier's comment fills the main line, or null when it is not cached.
        holder.commentView.setText(cachedProgramComment != null ? getCommentContentSpannable(cachedProgramComment.getComment(), cachedProgramComment.getExtraObj(), cachedProgramComment.getImage()) : null);

        // A null addressee id in the message leaves toUser null, so no name is drawn.
        final UserBean toUser = reply.getToUserId() != null ? UserManager.getInstance().getCachedUser(reply.getToUserId()) : null;
        // Target comment id comes from the cached reply when present, else from the message; a
        // null id skips the lookup.
        Long toProgramCommentId = cachedProgramComment != null ? cachedProgramComment.getToCommentId() : Long.valueOf(reply.getToCommentId());
        CommentBean toProgramComment = toProgramCommentId != null ? ProgramManager.getInstance().getCachedProgramComment(toProgramCommentId) : null;

        // Quoted line is addressee name (color chosen by isV), full-width colon, answered comment
        // body; missing parts are simply left out.
        SpannableStringBuilder s = new SpannableStringBuilder();
        if (toUser != null) {
            boolean isV = UserStatBean.isV(UserManager.getInstance().getCachedUserState(toUser.getId()));
            SpannableStringBuilder ss = new SpannableStringBuilder(toUser.getUsername());
            ss.setSpan(new ForegroundColorSpan(isV ? 0xffff5566 : 0xff3a3c4b), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.append(ss);
        }
        s.append("：");
        if (toProgramComment != null) {
            s.append(getCommentContentSpannable(toProgramComment.getComment(), toProgramComment.getExtraObj(), toProgramComment.getImage()));
        }
        holder.toCommentView.setText(s);

        // Forced visible before the deletion checks, so only they can hide it.
        holder.replyButtonView.setVisibility(View.VISIBLE);
        if (cachedProgramComment != null && CommentBean.isDelete(cachedProgramComment)) {
            holder.commentView.setText("评论已删除");
            holder.replyButtonView.setVisibility(View.GONE);
        }
        // Runs after the own-comment check; either deletion hides reply, and both labels can show
        // together.
        if (toProgramComment != null && CommentBean.isDelete(toProgramComment)) {
            holder.toCommentView.setText("原评论已删除");
            holder.replyButtonView.setVisibility(View.GONE);
        }

        holder.categoryView.setText("训练：");
        holder.categoryTitleView.setText(cachedProgram != null ? cachedProgram.getTitle() : null);

        ViewUtil.updateUserIdentifier(holder.identifierView, cachedUser);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(holder.userNameView, UserManager.getInstance().getCachedUserState(reply.getUserId()), 0xff3a3c4b);

        setAvatarEvent(holder.avatarView, reply.getUserId());
        // Reply button gets the program id, replier id and reply comment id.
        setProgramCommentEvent(holder.replyButtonView, reply.getProgramId(), reply.getUserId(), reply.getCommentId());
    }
}
