/*
 * Binds a MessageThankPraiseFeed message to the PraiseOrThankFeedHolder, the same holder field
 * that the praise item uses, and handles taps on it. updateItem looks up the sender, the sender's
 * cached stat, the feed, and the feed's author through the feed's user id. It fills the header,
 * image, fixed comment line and a preview built from the author's colored name and the feed
 * content. A follow button for the sender is shown under the usual conditions. onItemClicked opens
 * the feed detail unless the cached feed is deleted.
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
import com.talrizo.core.bean.message.content.MessageThankPraiseFeed;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ViewUtil;

public class ThankPraiseMessageItem extends BaseMessageItem<MessageViewHolder.PraiseOrThankFeedHolder> {
    public ThankPraiseMessageItem(Message message) {
        super(message);
    }

    @Override
    public void onItemClicked(ControllerHost host, View view) {
        FeedBean feed = com.talrizo.core.business.moment.FeedManager.getInstance()
                .getCachedFeed(message.messageThankPraiseFeed().getFeedId());
        // A feed missing from the cache does not block navigation. Only a cached feed flagged
        // deleted returns early.
        if (feed != null && FeedBean.isDeleted(feed)){
            return;
        }
        FlowUtil.startFeedDetail(host.getContext(), message.messageThankPraiseFeed().getFeedId());
        EventLogger.logEvent("click_message_item_feed");
    }

    @Override
    protected MessageViewHolder.PraiseOrThankFeedHolder getViewItem(MessageViewHolder messageViewHolder) {
        return messageViewHolder.praiseOrThankFeedHolder;
    }

    @Override
    protected void updateItem(MessageViewHolder.PraiseOrThankFeedHolder holder) {
        Message message = getMessage();
        MessageThankPraiseFeed messageThankPraiseFeed = message.messageThankPraiseFeed();
        UserBean user = com.talrizo.core.business.user.UserManager.getInstance()
                .getCachedUser(messageThankPraiseFeed.getUserId());
        // uf is the sender's cached stat. If it is null, the follow button stays hidden.
        UserStatBean uf = UserManager.getInstance().getCachedUserState(messageThankPraiseFeed.getUserId());
        FeedBean feed = FeedManager.getInstance().getCachedFeed(messageThankPraiseFeed.getFeedId());
        // The author is resolved only through a cached feed. A null feed leaves the preview
        // without a name prefix.
        UserBean authorUser = feed != null ? com.talrizo.core.business.user.UserManager
                .getInstance().getCachedUser(feed.getUserId()) : null;

        long myId = ContextManager.getInstance().getCurrentUser().getId();
        // isMyComment is true when the thanks came from the current user. It hides the follow
        // button.
        boolean isMyComment = myId == messageThankPraiseFeed.getUserId();

        holder.avatarView.setImageId(user != null ? user.getAvatar() : null, "small2");
        holder.userNameView.setText(user != null ? user.getUsername() : null);
        holder.timeView.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), message.getCreateTime()));

        holder.imageView.setImageMedium(feed != null ? AppUtil.getImageDefault(feed.getImage()) : null);
        // The image is VISIBLE only for a cached feed with a non-empty default image string.
        holder.imageView.setVisibility(feed != null && AppUtil.getImageDefault(feed.getImage()).length() > 0 ? View.VISIBLE : View.GONE);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (authorUser != null) {
            // The author's name gets the first ARGB constant when UserStatBean.isV holds for the
            // author's cached state, and the second otherwise.
            boolean isV = UserStatBean.isV(UserManager.getInstance().getCachedUserState(authorUser.getId()));
            SpannableStringBuilder authorAuthorUserNameBuilder = new SpannableStringBuilder(authorUser.getUsername());
            authorAuthorUserNameBuilder
                    .setSpan(new ForegroundColorSpan(isV ? 0xffff5566 : 0xff3a3c4b), 0,
                            authorAuthorUserNameBuilder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(authorAuthorUserNameBuilder);
        }
        // The separator is appended even without an author.
        ssb.append("：");
        if (feed != null) {
            String feedImage = null;
            // Content that is null or trims to length 0 sends the feed's default image to
            // getCommentContentSpannable. Text content leaves feedImage null.
            if (feed.getContent() == null || feed.getContent().trim().length() <= 0) {
                feedImage = AppUtil.getImageDefault(feed.getImage());
            }
            ssb.append(getCommentContentSpannable(getFeedContentFixed(feed), feed.getExtraObj(), feedImage));
        }
        holder.feedContentView.setText(ssb);
        // This runs after setText(ssb) so that the deleted-feed text replaces the preview.
        if (feed != null && FeedBean.isDeleted(feed)){
            holder.feedContentView.setText("该动态已被删除");
        }

        // 点评
        holder.commentView.setText("谢谢了你的赞");
        // The same holder's thank button can be made VISIBLE by the praise item's bind. It is
        // hidden explicitly here so that a reused holder does not keep showing it.
        holder.replyButtonView.setVisibility(View.GONE);

        holder.followButtonView.setText(!UserStatBean.isFollowed(uf) ? "+关注" : "已关注");
        // The label and the enabled state both follow UserStatBean.isFollowed(uf).
        holder.followButtonView.setEnabled(!UserStatBean.isFollowed(uf));

        // Worked case: another user's message with a cached, unfollowed uf gives VISIBLE. Your own
        // message, a null uf or an already-followed sender gives GONE.
        holder.followButtonView.setVisibility(!isMyComment && uf != null && !UserStatBean.isFollowed(uf) ? View.VISIBLE : View.GONE);

        com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(holder.identifierView, user);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(holder.userNameView,
                UserManager.getInstance().getCachedUserState(messageThankPraiseFeed.getUserId()), 0xff3a3c4b);
        setAvatarEvent(holder.avatarView, messageThankPraiseFeed.getUserId());
        // Binds the follow button to the sender's id, matching the avatar handler.
        setFollowButtonEvent(holder.followButtonView, messageThankPraiseFeed.getUserId());
    }
}
