/*
 * Shows a notice that someone praised the current user's comment on an info item, and opens that
 * comment thread when the row is tapped. updateItem reads only cached users, user states, infos,
 * comments and praise records, so any of them may be null. In that case the text falls back to
 * null or empty and the buttons stay hidden. The reply button's visibility must be settled before
 * the follow button's, because follow is shown only once reply is gone.
 */
package com.valnovio.talrizo.module.message.item;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.PraiseCommentBean;
import com.talrizo.core.bean.PraiseInfoCommentBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessagePraiseInfoComment;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ViewUtil;

public class PraiseInfoCommentItem extends BaseMessageItem<MessageViewHolder.PraiseOrThankCommentHolder> {
    public PraiseInfoCommentItem(Message message) {
        super(message);
    }

    @Override
    public void onItemClicked(ControllerHost ctx, View v) {
        FlowUtil.startInfoCommentList(ctx, message.messagePraiseInfoComment().getInfoId(), message.messagePraiseInfoComment().getCommentId());

        EventLogger.logEvent("click_message_item_info");
    }

    @Override
    protected MessageViewHolder.PraiseOrThankCommentHolder getViewItem(MessageViewHolder holder) {
        return holder.praiseOrThankCommentHolder;
    }

    @Override
    protected void updateItem(final MessageViewHolder.PraiseOrThankCommentHolder holder) {
        // Every lookup below is keyed by an id from the message content; a null result means the
        // object is not in the local cache.
        final Message message = getMessage();
        final MessagePraiseInfoComment content = message.messagePraiseInfoComment();

        final UserBean cachedUser = UserManager.getInstance().getCachedUser(content.getUserId());
        final UserStatBean cachedUserState = UserManager.getInstance().getCachedUserState(content.getUserId());
        final InfoBean cachedInfo = InfoManager.getInstance().getCachedInfo(content.getInfoId());
        final PraiseInfoCommentBean cachedPraiseInfoComment = InfoManager.getInstance().getCachedPraiseInfoComment(content.getPraiseId());
        // True when the praiser is the current user; both the reply and follow rules below require
        // it to be false.
        final boolean isSelf = ContextManager.getInstance().getCurrentUser().getId() == content.getUserId();

        holder.avatarView.setImageId(cachedUser != null ? cachedUser.getAvatar() : null, "small2");
        holder.userNameView.setText(cachedUser != null ? cachedUser.getUsername() : null);
        holder.timeView.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), message.getCreateTime()));

        CommentBean cachedInfoComment = InfoManager.getInstance().getCachedInfoComment(content.getCommentId());

        boolean isNightMode = ContextManager.getInstance().isVip();
        // Builds the quoted line: the current user's name, tinted with one of two colors chosen by
        // isVip(), then a full-width colon, then the comment body. With no cached comment, only
        // the name and colon remain.
        SpannableStringBuilder s = new SpannableStringBuilder();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(ContextManager.getInstance().getCurrentUser().getUsername());
        spannableStringBuilder.setSpan(new ForegroundColorSpan(isNightMode ? 0xffff5566 : 0xff3a3c4b), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.append(spannableStringBuilder);
        s.append("：");
        s.append(cachedInfoComment != null ? getCommentContentSpannable(cachedInfoComment.getComment(), cachedInfoComment.getExtraObj(), cachedInfoComment.getImage()) : "");
        holder.toCommentView.setText(s);

        holder.categoryView.setText("资讯：");
        holder.categoryTitleView.setText(cachedInfo != null ? cachedInfo.getTitle() : null);

        holder.commentView.setText("赞了你");
        // Enabled is set before the label because the label is read back from it: an unthanked
        // praise is enabled and reads 答谢, otherwise 已答谢.
        holder.replyButtonView.setEnabled(!PraiseCommentBean.isThanked(cachedPraiseInfoComment));
        holder.replyButtonView.setText(holder.replyButtonView.isEnabled() ? "答谢" : "已答谢");

        holder.followButtonView.setText(!UserStatBean.isFollowed(cachedUserState) ? "+关注" : "已关注");
        holder.followButtonView.setEnabled(!UserStatBean.isFollowed(cachedUserState));

        holder.replyButtonView.setVisibility(isSelf == false && cachedPraiseInfoComment != null ? View.VISIBLE : View.GONE);
        // A deleted comment replaces the whole quoted line and hides reply, which in turn can let
        // the follow button show.
        if (cachedInfoComment != null && CommentBean.isDelete(cachedInfoComment)) {
            holder.toCommentView.setText("评论已删除");
            holder.replyButtonView.setVisibility(View.GONE);
        }

        // Follow is the alternative to reply. Example: a deleted comment praised by an unfollowed
        // other user, with state and praise cached, hides reply and shows +关注. If the user state
        // is not cached, both stay hidden.
        holder.followButtonView.setVisibility(!isSelf && cachedUserState != null && !UserStatBean.isFollowed(cachedUserState) && cachedPraiseInfoComment != null && holder.replyButtonView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

        ViewUtil.updateUserIdentifier(holder.identifierView, cachedUser);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(holder.userNameView, UserManager.getInstance().getCachedUserState(content.getUserId()), 0xff3a3c4b);

        setAvatarEvent(holder.avatarView, content.getUserId());
        // Hands the thank and follow buttons the praise id and the praiser's id.
        setInfoCommentPraiseThankAndFollowEvent(holder.replyButtonView, holder.followButtonView, content.getPraiseId(), content.getUserId());
    }
}
