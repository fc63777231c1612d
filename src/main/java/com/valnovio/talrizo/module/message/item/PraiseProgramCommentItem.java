/*
 * Shows a notice that someone praised the current user's comment on a program, and opens that
 * program's comment thread on tap. updateItem draws everything from the program and user caches,
 * treating each missing entry as null. A praise record that is not cached hides both buttons. The
 * follow button's visibility is read from the reply button's final visibility, so that ordering
 * has to be kept.
 */
package com.valnovio.talrizo.module.message.item;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.PraiseCommentBean;
import com.talrizo.core.bean.PraiseProgramCommentBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessagePraiseProgramComment;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ViewUtil;

public class PraiseProgramCommentItem extends BaseMessageItem<MessageViewHolder.PraiseOrThankCommentHolder> {
    public PraiseProgramCommentItem(Message message) {
        super(message);
    }

    @Override
    public void onItemClicked(ControllerHost ctx, View v) {
        FlowUtil.startProgramCommentList(ctx, message.messagePraiseProgramComment().getProgramId(), message.messagePraiseProgramComment().getCommentId());

        EventLogger.logEvent("click_message_item_program");
    }

    @Override
    protected MessageViewHolder.PraiseOrThankCommentHolder getViewItem(MessageViewHolder holder) {
        return holder.praiseOrThankCommentHolder;
    }

    @Override
    protected void updateItem(final MessageViewHolder.PraiseOrThankCommentHolder holder) {
        // The praiser, their follow state, the program, the praise record and the comment are all
        // looked up by ids carried in the message content.
        final Message message = getMessage();
        final MessagePraiseProgramComment content = message.messagePraiseProgramComment();

        final UserBean cachedUser = UserManager.getInstance().getCachedUser(content.getUserId());
        final UserStatBean cachedUserState = UserManager.getInstance().getCachedUserState(content.getUserId());
        final ProgramBean cachedProgram = ProgramManager.getInstance().getCachedProgram(content.getProgramId());
        final PraiseProgramCommentBean cachedPraisedProgramComment = ProgramManager.getInstance().getCachedPraisedProgramComment(content.getPraiseId());
        // True when the praiser is the current user; it keeps both buttons hidden below.
        final boolean isSelf = ContextManager.getInstance().getCurrentUser().getId() == content.getUserId();

        holder.avatarView.setImageId(cachedUser != null ? cachedUser.getAvatar() : null, "small2");
        ViewUtil.updateUserIdentifier(holder.identifierView, cachedUser);
        holder.userNameView.setText(cachedUser != null ? cachedUser.getUsername() : null);
        holder.timeView.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), message.getCreateTime()));

        CommentBean cachedProgramComment = ProgramManager.getInstance().getCachedProgramComment(content.getCommentId());

        boolean isNightMode = ContextManager.getInstance().isVip();
        // Quoted line: current user's name tinted by an isVip() choice, then ": ", then the
        // comment body, or nothing when the comment is not cached.
        SpannableStringBuilder s = new SpannableStringBuilder();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(ContextManager.getInstance().getCurrentUser().getUsername());
        spannableStringBuilder.setSpan(new ForegroundColorSpan(isNightMode ? 0xffff5566 : 0xff3a3c4b), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.append(spannableStringBuilder);
        s.append(": ");
        s.append(cachedProgramComment != null ? getCommentContentSpannable(cachedProgramComment.getComment(), cachedProgramComment.getExtraObj(), cachedProgramComment.getImage()) : "");
        holder.toCommentView.setText(s);

        holder.categoryView.setText("训练：");
        holder.categoryTitleView.setText(cachedProgram != null ? cachedProgram.getTitle() : null);

        holder.commentView.setText("赞了你");

        // This first setting depends only on the praise record being cached; the isSelf check
        // further down replaces it.
        holder.replyButtonView.setVisibility(cachedPraisedProgramComment != null ? View.VISIBLE : View.GONE);
        // A praise not yet thanked leaves the button enabled, and the label read back from that
        // state is 答谢; a thanked one reads 已答谢.
        holder.replyButtonView.setEnabled(!PraiseCommentBean.isThanked(cachedPraisedProgramComment));
        holder.replyButtonView.setText(holder.replyButtonView.isEnabled() ? "答谢" : "已答谢");

        // Label and enabled state follow the same follow check, so a followed user shows a
        // disabled 已关注.
        holder.followButtonView.setText(!UserStatBean.isFollowed(cachedUserState) ? "+关注" : "已关注");
        holder.followButtonView.setEnabled(!UserStatBean.isFollowed(cachedUserState));

        // Final reply visibility: only another user's praise with a cached record shows it.
        holder.replyButtonView.setVisibility(isSelf == false && cachedPraisedProgramComment != null ? View.VISIBLE : View.GONE);

        // A deleted comment swaps the quoted line for 评论已删除 and hides reply, which the follow rule
        // below depends on.
        if (cachedProgramComment != null && CommentBean.isDelete(cachedProgramComment)) {
            holder.toCommentView.setText("评论已删除");
            holder.replyButtonView.setVisibility(View.GONE);
        }

        // Follow appears only while reply is gone. Example: another user's praise on a deleted
        // comment, user state cached and not followed, shows +关注. The same case with an undeleted
        // comment shows reply instead.
        holder.followButtonView.setVisibility(!isSelf && cachedUserState != null && !UserStatBean.isFollowed(cachedUserState) && cachedPraisedProgramComment != null && holder.replyButtonView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

        ViewUtil.updateUserIdentifier(holder.identifierView, cachedUser);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(holder.userNameView, UserManager.getInstance().getCachedUserState(content.getUserId()), 0xff3a3c4b);

        setAvatarEvent(holder.avatarView, content.getUserId());
        // Passes the praise id and praiser id to the thank and follow buttons.
        setProgramCommentPraiseThankEvent(holder.replyButtonView, holder.followButtonView, content.getPraiseId(), content.getUserId());
    }
}
