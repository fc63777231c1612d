/*
 * Binds a MessageEliteFeed message to the FeedEliteHolder that getViewItem picks out of the shared
 * MessageViewHolder, and handles taps on it. updateItem reads the sender, the feed author and the
 * feed from the UserManager and FeedManager caches, using the ids carried in the message. A cache
 * miss gives null, and each view copes with it: the header gets null values, the image is hidden
 * and the feed text part is skipped. onItemClicked re-reads the cached feed and calls
 * FlowUtil.startFeedDetail unless that feed is marked deleted.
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
import com.talrizo.core.bean.message.content.MessageEliteFeed;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;

public class EliteFeedMessageItem extends BaseMessageItem<MessageViewHolder.FeedEliteHolder> {
    public EliteFeedMessageItem(Message message) {
        super(message);
    }

    @Override
    protected void updateItem(MessageViewHolder.FeedEliteHolder holder) {
        Message message = getMessage();
        MessageEliteFeed messageEliteFeed = message.messageEliteFeed();
        // The sender and the author are looked up by different ids. The sender fills the header
        // row, while the author only supplies the colored name prefix of the feed preview.
        UserBean sender = UserManager.getInstance().getCachedUser(messageEliteFeed.getSenderId());
        UserBean author = UserManager.getInstance().getCachedUser(messageEliteFeed.getUserId());
        FeedBean feed = FeedManager.getInstance().getCachedFeed(messageEliteFeed.getFeedId());

        holder.avatarView
                .setImageId(sender != null ? sender.getAvatar() : null, "small2");
        holder.userNameView.setText(sender != null ? sender.getUsername() : null);
        holder.timeView.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), message.getCreateTime()));

        holder.imageView.setImageMedium(feed != null ? AppUtil.getImageDefault(feed.getImage()) : null);
        // The image is VISIBLE only when the feed is cached and its default image string has
        // length above 0. A null feed leaves it GONE.
        holder.imageView.setVisibility(feed != null && AppUtil.getImageDefault(feed.getImage()).length() > 0 ? View.VISIBLE : View.GONE);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (author != null) {
            // The author's name is drawn in the first ARGB constant when UserStatBean.isV is true
            // for the author's cached state, and in the second otherwise. The span runs from 0 to
            // the name's full length.
            boolean isV = UserStatBean.isV(UserManager.getInstance().getCachedUserState(author.getId()));
            SpannableStringBuilder authorAuthorUserNameBuilder = new SpannableStringBuilder(author.getUsername());
            authorAuthorUserNameBuilder
                    .setSpan(new ForegroundColorSpan(isV ? 0xffff5566 : 0xff3a3c4b), 0,
                            authorAuthorUserNameBuilder.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(authorAuthorUserNameBuilder);
        }
        // The separator is appended even when author is null, so an uncached author makes the
        // preview start with it.
        ssb.append("：");
        if (feed != null) {
            String feedImage = null;
            // Whitespace-only content counts as empty because "  " trims to length 0, so the
            // feed's default image is passed into getCommentContentSpannable. With real text,
            // feedImage stays null.
            if (feed.getContent() == null || feed.getContent().trim().length() <= 0) {
                feedImage = AppUtil.getImageDefault(feed.getImage());
            }
            ssb.append(getCommentContentSpannable(getFeedContentFixed(feed), feed.getExtraObj(), feedImage));
        }

        holder.feedContentView.setText(ssb);
        // This runs after setText(ssb) so that the fixed deleted-feed text replaces the built
        // preview. A null feed is never treated as deleted.
        if (feed != null && FeedBean.isDeleted(feed)){
            holder.feedContentView.setText("该动态已被删除");
        }

        holder.commentView.setText("hi，你的这条动态被推荐到首页啦，就在\"动态-推荐\"哟，快去看看吧～(´ε｀　)");

        // Recolors the sender's name from the sender's cached state, passing the same default
        // color used for the author prefix.
        ViewUtil.updateUserNameTextViewColor(holder.userNameView,
                UserManager.getInstance().getCachedUserState(messageEliteFeed.getSenderId()), 0xff3a3c4b);
        setAvatarEvent(holder.avatarView, messageEliteFeed.getSenderId());
    }

    @Override
    public void onItemClicked(ControllerHost host, View view) {
        FeedBean feed = com.talrizo.core.business.moment.FeedManager.getInstance()
                .getCachedFeed(message.messageEliteFeed().getFeedId());
        // Only a cached feed known to be deleted blocks the tap. A feed missing from the cache
        // still opens its detail by id, and the event is logged only after that call.
        if (feed != null && FeedBean.isDeleted(feed)){
            return;
        }
        FlowUtil.startFeedDetail(host.getContext(), message.messageEliteFeed().getFeedId());
        EventLogger.logEvent("click_message_item_system");
    }

    @Override
    protected MessageViewHolder.FeedEliteHolder getViewItem(MessageViewHolder messageViewHolder) {
        return messageViewHolder.feedEliteHolder;
    }
}
