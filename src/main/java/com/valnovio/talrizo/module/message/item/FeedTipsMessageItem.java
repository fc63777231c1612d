/*
 * Binds a MessageFeedTips message to the ReplyFeedHolder and handles taps on it. updateItem looks
 * up the sender, the sender's cached stat and the feed, then looks up the feed's author through
 * the feed's user id. It fills the header, the points line, an image and a preview made of the
 * author's name and the feed content, and sets up a follow button for the sender. All lookups come
 * from in-memory caches, so each missing value must be tolerated. onItemClicked opens the feed
 * detail from host.getActivity() unless the cached feed is deleted.
 */
package com.valnovio.talrizo.module.message.item;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessageFeedTips;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ViewUtil;

public class FeedTipsMessageItem extends BaseMessageItem<MessageViewHolder.ReplyFeedHolder> {
    public FeedTipsMessageItem(Message message) {
        super(message);
    }

    @Override
    public void onItemClicked(ControllerHost host, View view) {
        FeedBean feed = com.talrizo.core.business.moment.FeedManager.getInstance()
                .getCachedFeed(message.messageFeedTips().getFeedId());
        // A feed that is not cached (null) does not block navigation. Only a cached feed flagged
        // deleted stops the tap before anything is logged.
        if (feed != null && FeedBean.isDeleted(feed)){
            return;
        }
        FlowUtil.startFeedDetail(host.getActivity(), message.messageFeedTips().getFeedId());

        EventLogger.logEvent("click_message_item_feed");
    }

    @Override
    protected MessageViewHolder.ReplyFeedHolder getViewItem(MessageViewHolder messageViewHolder) {
        return messageViewHolder.replyFeedHolder;
    }

    @Override
    protected void updateItem(MessageViewHolder.ReplyFeedHolder holder) {
        Message message = getMessage();
        MessageFeedTips messageFeedTips = message.messageFeedTips();
        UserBean user = com.talrizo.core.business.user.UserManager.getInstance()
                .getCachedUser(messageFeedTips.getUserId());
        // uf is the sender's cached stat. It can be null, and a null uf keeps the follow button
        // hidden.
        UserStatBean uf = UserManager.getInstance().getCachedUserState(messageFeedTips.getUserId());
        FeedBean feed = FeedManager.getInstance().getCachedFeed(messageFeedTips.getFeedId());
        // The author can only be found through a cached feed. Without the feed, the preview gets
        // no name prefix.
        UserBean authorUser = feed != null ? com.talrizo.core.business.user.UserManager
                .getInstance().getCachedUser(feed.getUserId()) : null;

        long myId = ContextManager.getInstance().getCurrentUser().getId();
        // isMyComment is true when the sender is the current user. It is used only to hide the
        // follow button on the user's own messages.
        boolean isMyComment = myId == messageFeedTips.getUserId();

        holder.avatarView.setImageId(user != null ? user.getAvatar() : null, "small2");
        holder.userNameView.setText(user != null ? user.getUsername() : null);
        holder.timeView.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), message.getCreateTime()));
        // The points value is spliced between two fixed pieces of text. For example, getPoints()
        // of 20 yields the first piece, then " 20 ", then the second piece.
        holder.commentView.setText("赏了你 " + messageFeedTips.getPoints() + " 积分");

        holder.imageView.setImageMedium(feed != null ? AppUtil.getImageDefault(feed.getImage()) : null);
        // The image is shown only for a cached feed whose default image string is non-empty.
        holder.imageView.setVisibility(feed != null && AppUtil.getImageDefault(feed.getImage()).length() > 0 ? View.VISIBLE : View.GONE);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (authorUser != null) {
            boolean isV = UserStatBean.isV(UserManager.getInstance().getCachedUserState(authorUser.getId()));
            SpannableStringBuilder authorAuthorUserNameBuilder = new SpannableStringBuilder(authorUser.getUsername());
            authorAuthorUserNameBuilder
                    .setSpan(new ForegroundColorSpan(isV ? 0xffff5566 : 0xff3a3c4b), 0,
                            authorAuthorUserNameBuilder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(authorAuthorUserNameBuilder);
        }
        // The separator is appended even when authorUser is null.
        ssb.append("：");
        if (feed != null) {
            String feedImage = null;
            // Content that is null or only whitespace makes the feed's default image get passed to
            // getCommentContentSpannable. Otherwise feedImage stays null.
            if (feed.getContent() == null || feed.getContent().trim().length() <= 0) {
                feedImage = AppUtil.getImageDefault(feed.getImage());
            }
            ssb.append(getCommentContentSpannable(getFeedContentFixed(feed), feed.getExtraObj(), feedImage));
        }
        holder.feedContentView.setText(ssb);
        // The reply button is hidden for this message type whatever the feed state.
        holder.replyButtonView.setVisibility(View.GONE);
        // This must come after setText(ssb) so that the deleted-feed text overrides the built
        // preview.
        if (feed != null && FeedBean.isDeleted(feed)){
            holder.feedContentView.setText("该动态已被删除");
            holder.replyButtonView.setVisibility(View.GONE);
        }
        // The label and the enabled state both come from UserStatBean.isFollowed(uf).
        holder.followButtonView.setText(!UserStatBean.isFollowed(uf) ? "+关注" : "已关注");
        holder.followButtonView.setEnabled(!UserStatBean.isFollowed(uf));

        // Worked case: uf is cached, isFollowed is false and the sender is not the current user,
        // so the button is VISIBLE. A message from yourself, a null uf or an already-followed
        // sender gives GONE.
        holder.followButtonView.setVisibility(!isMyComment && uf != null && !UserStatBean.isFollowed(uf) ? View.VISIBLE : View.GONE);
        // Clears any click listener left on the content view, so a tap there runs no earlier
        // handler.
        holder.feedContentView.setOnClickListener(null);

        com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(holder.identifierView, user);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(holder.userNameView,
                UserManager.getInstance().getCachedUserState(messageFeedTips.getUserId()), 0xff3a3c4b);
        setAvatarEvent(holder.avatarView, messageFeedTips.getUserId());
        // Binds the follow button to the sender's id, matching the avatar handler bound just
        // above.
        setFollowButtonEvent(holder.followButtonView, messageFeedTips.getUserId());
    }
}
