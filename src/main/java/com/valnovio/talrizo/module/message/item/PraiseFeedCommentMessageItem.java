/*
 * Binds a praise-on-comment message into MessageViewHolder.PraiseOrThankFeedCommentHolder: the
 * praiser's avatar, name and time, the praised comment prefixed with the current user's name, a
 * feed thumbnail and feed line, and a thank button and a follow button. Data comes from the
 * UserManager, FeedManager and ContextManager caches. The thank button's state depends on the
 * cached praise record, and its visibility must be final before the follow button's visibility is
 * computed, because that computation reads it. Clicking opens the feed detail unless the cached
 * feed is marked deleted.
 */
package com.valnovio.talrizo.module.message.item;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.PraiseCommentBean;
import com.talrizo.core.bean.PraiseFeedCommentBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessagePraiseFeedComment;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ViewUtil;

public class PraiseFeedCommentMessageItem extends BaseMessageItem<MessageViewHolder.PraiseOrThankFeedCommentHolder>{
    public PraiseFeedCommentMessageItem(Message message) {
        super(message);
    }

    @Override
    public void onItemClicked(ControllerHost host, View v) {
        // An uncached feed still opens the detail page. Only a cached feed marked deleted stops
        // the click, and the event is logged only when the page opens.
        FeedBean feedBean = FeedManager.getInstance().getCachedFeed(this.message.messagePraiseFeedComment().getFeedId());
        if (feedBean!=null&&FeedBean.isDeleted(feedBean)) {
            return;
        }
        FlowUtil.startFeedDetail(host.getContext(), this.message.messagePraiseFeedComment().getFeedId());
        EventLogger.logEvent("click_message_item_feed");
    }

    @Override
    protected MessageViewHolder.PraiseOrThankFeedCommentHolder getViewItem(MessageViewHolder vh) {
        return vh.praiseOrThankFeedCommentHolder;
    }

    @Override
    protected void updateItem(MessageViewHolder.PraiseOrThankFeedCommentHolder vh) {
        Message message = getMessage();
        MessagePraiseFeedComment reply = message.messagePraiseFeedComment();
        UserManager um = UserManager.getInstance();
        UserBean user = um.getCachedUser(reply.getUserId());
        UserStatBean userState = UserManager.getInstance().getCachedUserState(reply.getUserId());
        FeedManager fm = FeedManager.getInstance();
        FeedBean feedBean = fm.getCachedFeed(reply.getFeedId());
        PraiseFeedCommentBean praiseFeedCommentBean = FeedManager.getInstance().getCachedPraiseFeedComment(reply.getPraiseId());

        long cid = ContextManager.getInstance().getCurrentUser().getId();
        // isMine is true when the praise came from the current user, and in that case both buttons
        // are hidden.
        boolean isMine = cid==reply.getUserId();

        vh.avatarView.setImageId(user != null ? user.getAvatar() : null, "small2");
        vh.userNameView.setText(user != null ? user.getUsername() : null);
        vh.timeView.setText(FormatUtil.timeTillNow(vh.itemView.getContext(), message.getCreateTime()));

        CommentBean commentBean = FeedManager.getInstance().getCachedComment(reply.getCommentId());
        SpannableStringBuilder span = new SpannableStringBuilder();
        // The comment line names the current user, colored by ContextManager.isVip() rather than
        // by cached user state as the other names are.
        boolean vis = ContextManager.getInstance().isVip();
        SpannableStringBuilder builder = new SpannableStringBuilder(ContextManager.getInstance().getCurrentUser().getUsername());
        builder.setSpan(new ForegroundColorSpan(vis ? 0xffff5566 : 0xff3a3c4b), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.append(builder);
        span.append("：");
        // An uncached comment appends an empty string, so the line shows only the name and the
        // separator.
        span.append(commentBean!=null?getCommentContentSpannable(commentBean.getComment(), commentBean.getExtraObj(), commentBean.getImage()) : "");
        vh.toCommentView.setText(span);


        vh.imageView.setImageMedium(feedBean!=null?AppUtil.getImageDefault(feedBean.getImage()):null);
        // The thumbnail shows only when the feed is cached and its default image string is
        // non-empty.
        vh.imageView.setVisibility(feedBean!=null && AppUtil.getImageDefault(feedBean.getImage()).length()>0 ? View.VISIBLE : View.GONE);

        if(feedBean!=null){
            SpannableStringBuilder feedSpan = new SpannableStringBuilder();
            UserBean bean = UserManager.getInstance().getCachedUser(feedBean.getUserId());
            if(bean!=null){
                // The owner's name is colored 0xffff5566 when UserStatBean.isV holds for the
                // cached state, otherwise 0xff3a3c4b. With no cached owner, the line begins with
                // the separator.
                boolean visitor = UserStatBean.isV(um.getCachedUserState(bean.getId()));
                String name = bean.getUsername();
                builder = new SpannableStringBuilder(name);
                builder.setSpan(new ForegroundColorSpan(visitor ? 0xffff5566 : 0xff3a3c4b), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                feedSpan.append(builder);
            }
            feedSpan.append("：");

            String content = getFeedContentFixed(feedBean);
            // The image is passed only when the feed text is null or blank. The condition is the
            // inverse of the form the other items use, with the same result.
            Spannable innerHtml = getCommentContentSpannable(content, feedBean.getExtraObj(), feedBean.getContent()!=null&&feedBean.getContent().trim().length()>0 ? null : AppUtil.getImageDefault(feedBean.getImage()));
            feedSpan.append(innerHtml);
            vh.feedContentView.setText(feedSpan);
        }else{
            vh.feedContentView.setText(null);
        }

        vh.commentView.setText("赞了你");

        // setEnabled must come before setText, because the label is chosen from isEnabled(). A
        // praise record marked thanked disables the button and selects the second label.
        vh.replyButtonView.setEnabled(!PraiseCommentBean.isThanked(praiseFeedCommentBean));
        vh.replyButtonView.setText(vh.replyButtonView.isEnabled() ?"答谢":"已答谢");
        vh.followButtonView.setText(!UserStatBean.isFollowed(userState) ?"+关注":"已关注");
        // The follow button's label and enabled state both come from UserStatBean.isFollowed on
        // the praiser's cached state.
        vh.followButtonView.setEnabled(!UserStatBean.isFollowed(userState));

        // The thank button is hidden for the current user's own praise or when the praise record
        // is not cached; the deletion checks below can still hide it.
        vh.replyButtonView.setVisibility(isMine ? View.GONE : (praiseFeedCommentBean==null ? View.GONE :View.VISIBLE));

        if(feedBean!=null&&FeedBean.isDeleted(feedBean)){
            vh.feedContentView.setText("该动态已被删除");
            vh.replyButtonView.setVisibility(View.GONE);
        }

        // These checks must stay before the follow button's visibility is computed, which reads
        // the thank button's final visibility. Example: the praise is not the current user's, the
        // record is cached, and the praiser's state is cached and not followed. If the comment is
        // deleted, the thank button becomes GONE and the follow button becomes visible.
        if(commentBean!=null&&CommentBean.isDelete(commentBean)){
            vh.toCommentView.setText("评论已删除");
            vh.replyButtonView.setVisibility(View.GONE);
        }

        // the follow button only takes the place of a hidden thank button
        vh.followButtonView.setVisibility(isMine || userState==null || UserStatBean.isFollowed(userState) || praiseFeedCommentBean==null || vh.replyButtonView.getVisibility()!=View.GONE ? View.GONE :View.VISIBLE);

        ViewUtil.updateUserIdentifier(vh.identifierView, user);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(vh.userNameView, um.getCachedUserState(reply.getUserId()), 0xff3a3c4b);

        setAvatarEvent(vh.avatarView, reply.getUserId());
        // The praise id and the praiser's id are passed so that both buttons are wired in one
        // call.
        setFeedCommentPraiseThankAndFollowEvent(vh.replyButtonView, vh.followButtonView, reply.getPraiseId(), reply.getUserId());
    }
}
