/*
 * Binds a MessagePraiseFeed message to the PraiseOrThankFeedHolder and handles taps on it.
 * updateItem reads the sender, the sender's cached stat, the feed and the cached PraiseFeedBean
 * for the message's praise id. It fills the header, image and preview, plus a thank button and a
 * follow button whose visibilities depend on each other. The preview's name prefix is built from
 * ContextManager's current user instead of a looked-up author. setFeedPraiseThankAndFollowEvent
 * then wires both buttons with the praise id and the sender id.
 */
package com.valnovio.talrizo.module.message.item;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.PraiseFeedBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessagePraiseFeed;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ViewUtil;

public class PraiseFeedMessageItem extends BaseMessageItem<MessageViewHolder.PraiseOrThankFeedHolder> {
    public PraiseFeedMessageItem(Message message) {
        super(message);
    }

    @Override
    public void onItemClicked(ControllerHost host, View view) {
        FeedBean feed = com.talrizo.core.business.moment.FeedManager.getInstance()
                .getCachedFeed(message.messagePraiseFeed().getFeedId());
        // Only a cached, deleted feed stops the tap. An uncached feed still opens its detail by
        // id.
        if (feed != null && FeedBean.isDeleted(feed)){
            return;
        }

        FlowUtil.startFeedDetail(host.getContext(), message.messagePraiseFeed().getFeedId());
        EventLogger.logEvent("click_message_item_feed");
    }

    @Override
    protected MessageViewHolder.PraiseOrThankFeedHolder getViewItem(MessageViewHolder messageViewHolder) {
        return messageViewHolder.praiseOrThankFeedHolder;
    }

    @Override
    protected void updateItem(MessageViewHolder.PraiseOrThankFeedHolder holder) {
        Message message = getMessage();
        MessagePraiseFeed messagePraiseFeed = message.messagePraiseFeed();
        UserBean user = com.talrizo.core.business.user.UserManager.getInstance()
                .getCachedUser(messagePraiseFeed.getUserId());
        FeedBean feed = FeedManager.getInstance().getCachedFeed(messagePraiseFeed.getFeedId());

        UserStatBean uf = UserManager.getInstance().getCachedUserState(messagePraiseFeed.getUserId());
        // praiseFeedBean comes from the FeedManager cache by praise id. When it is null, both the
        // thank button and the follow button stay hidden.
        PraiseFeedBean praiseFeedBean = FeedManager.getInstance()
                .getCachedPraiseFeed(messagePraiseFeed.getPraiseId());

        long myId = ContextManager.getInstance().getCurrentUser().getId();
        // isMyComment is true when the praise came from the current user. It hides both buttons
        // below.
        boolean isMyComment = myId == messagePraiseFeed.getUserId();

        holder.avatarView.setImageId(user != null ? user.getAvatar() : null, "small2");
        holder.userNameView.setText(user != null ? user.getUsername() : null);
        holder.timeView.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), message.getCreateTime()));

        holder.imageView.setImageMedium(feed != null ? AppUtil.getImageDefault(feed.getImage()) : null);
        // The image is VISIBLE only for a cached feed with a non-empty default image string.
        holder.imageView.setVisibility(feed != null && AppUtil.getImageDefault(feed.getImage()).length() > 0 ? View.VISIBLE : View.GONE);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        boolean isV = ContextManager.getInstance().isShowSplashTerms();
        // The prefix is always the current user's username. Its color is chosen by
        // ContextManager.isShowSplashTerms(), and the span covers the whole name.
        SpannableStringBuilder authorAuthorUserNameBuilder = new SpannableStringBuilder(ContextManager.getInstance().getCurrentUser().getUsername());
        authorAuthorUserNameBuilder
                .setSpan(new ForegroundColorSpan(isV ? 0xffff5566 : 0xff3a3c4b), 0,
                        authorAuthorUserNameBuilder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(authorAuthorUserNameBuilder);
        ssb.append("：");
        if (feed != null) {
            String feedImage = null;
            // Null or whitespace-only content passes the feed's default image into
            // getCommentContentSpannable. Otherwise feedImage stays null.
            if (feed.getContent() == null || feed.getContent().trim().length() <= 0) {
                feedImage = AppUtil.getImageDefault(feed.getImage());
            }
            ssb.append(getCommentContentSpannable(getFeedContentFixed(feed), feed.getExtraObj(), feedImage));
        }
        holder.feedContentView.setText(ssb);

        // 点评
        holder.commentView.setText("赞了你");

        // The enabled state must be set before the label, because the label reads isEnabled(). An
        // unthanked praise gives an enabled button with the first label, and a thanked one gives a
        // disabled button with the second.
        holder.replyButtonView.setEnabled(!PraiseFeedBean.isThanked(praiseFeedBean));
        holder.replyButtonView.setText(holder.replyButtonView.isEnabled() ? "答谢" : "已答谢");

        holder.followButtonView.setText(!UserStatBean.isFollowed(uf) ? "+关注" : "已关注");
        holder.followButtonView.setEnabled(!UserStatBean.isFollowed(uf));

        // The thank button is VISIBLE only when the praise is not your own and praiseFeedBean is
        // cached.
        holder.replyButtonView.setVisibility(!isMyComment && praiseFeedBean != null ? View.VISIBLE : View.GONE);
        // The deleted check runs after the preview and the thank visibility, so it overrides both.
        if (feed != null && FeedBean.isDeleted(feed)){
            holder.feedContentView.setText("该动态已被删除");
            holder.replyButtonView.setVisibility(View.GONE);
        }
        // the follow button only shows while the thank button is hidden
        holder.followButtonView.setVisibility(!isMyComment && uf != null && !UserStatBean.isFollowed(uf) && praiseFeedBean != null && holder.replyButtonView.getVisibility() == View.GONE ?
                View.VISIBLE : View.GONE);

        // The identifier badge is updated from the sender, which may be null on a cache miss.
        com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(holder.identifierView, user);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(holder.userNameView,
                UserManager.getInstance().getCachedUserState(messagePraiseFeed.getUserId()), 0xff3a3c4b);
        setAvatarEvent(holder.avatarView, messagePraiseFeed.getUserId());
        // Both buttons get their handlers on every bind, even when hidden. The praise id feeds the
        // thank action and the sender id feeds the follow action.
        setFeedPraiseThankAndFollowEvent(holder.replyButtonView, holder.followButtonView, messagePraiseFeed.getPraiseId(),
                messagePraiseFeed.getUserId());
    }
}
