/*
 * Binds a comment-on-feed message into MessageViewHolder.ReplyFeedHolder: the commenter's avatar,
 * name and time, the comment text, a feed thumbnail, and a line with the feed owner's name and the
 * feed text. All data comes from the UserManager and FeedManager caches, and any user, feed or
 * comment that is not cached leaves its view empty. The deletion flags are checked last, so their
 * fixed notices replace text that was already set. Clicking opens the feed detail unless the
 * cached feed is marked deleted.
 */
package com.valnovio.talrizo.module.message.item;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessageCommentFeed;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ViewUtil;

public class CommentFeedMessageItem extends BaseMessageItem<MessageViewHolder.ReplyFeedHolder>{
    public CommentFeedMessageItem(Message message) {
        super(message);
    }

    @Override
    public void onItemClicked(ControllerHost host, View v) {
        // An uncached feed still opens the detail page. The click is ignored only for a cached
        // feed marked deleted, and the event is logged only when the page opens.
        FeedBean feedBean = FeedManager.getInstance().getCachedFeed(this.message.messageCommentFeed().getFeedId());
        if (feedBean!=null&&FeedBean.isDeleted(feedBean)) {
            return;
        }
        FlowUtil.startFeedDetail(host.getContext(), this.message.messageCommentFeed().getFeedId());
        EventLogger.logEvent("click_message_item_feed");
    }

    @Override
    protected MessageViewHolder.ReplyFeedHolder getViewItem(MessageViewHolder vh) {
        return vh.replyFeedHolder;
    }

    @Override
    protected void updateItem(MessageViewHolder.ReplyFeedHolder vh) {
        Message message = getMessage();
        MessageCommentFeed reply = message.messageCommentFeed();
        UserManager um = UserManager.getInstance();
        UserBean user = um.getCachedUser(reply.getUserId());
        FeedManager fm = FeedManager.getInstance();
        FeedBean feedBean = fm.getCachedFeed(reply.getFeedId());
        // The owner lookup runs only when the feed is cached, so feedUserBean is null whenever
        // feedBean is.
        UserBean feedUserBean = feedBean!=null?UserManager.getInstance().getCachedUser(feedBean.getUserId()):null;
        // The comment is looked up by the message's comment id. When it is not cached, the comment
        // view is set to null.
        CommentBean comment = FeedManager.getInstance().getCachedComment(reply.getCommentId());

        vh.avatarView.setImageId(user != null ? user.getAvatar() : null, "small2");
        vh.userNameView.setText(user != null ? user.getUsername() : null);
        vh.timeView.setText(FormatUtil.timeTillNow(vh.itemView.getContext(), message.getCreateTime()));
        // The comment's own image is passed as it is, whereas the feed line passes its image only
        // when the feed text is blank.
        vh.commentView.setText(comment!=null?getCommentContentSpannable(comment.getComment(), comment.getExtraObj(), comment.getImage()) : null);
        if(feedBean!=null){
            vh.imageView.setImageMedium(AppUtil.getImageDefault(feedBean.getImage()));
        }else{
            vh.imageView.setImageMedium(null);
        }
        // The thumbnail is hidden unless the feed is cached and its default image string is
        // non-empty.
        vh.imageView.setVisibility(feedBean!=null && AppUtil.getImageDefault(feedBean.getImage()).length()>0 ? View.VISIBLE : View.GONE);

        SpannableStringBuilder feedSpan = new SpannableStringBuilder();
        if(feedUserBean!=null){
            // The owner's name is colored 0xffff5566 when UserStatBean.isV holds for the owner's
            // cached state, otherwise 0xff3a3c4b.
            boolean vis = UserStatBean.isV(UserManager.getInstance().getCachedUserState(feedUserBean.getId()));
            String feedUserName = feedUserBean.getUsername();
            SpannableStringBuilder builder = new SpannableStringBuilder(feedUserName);
            builder.setSpan(new ForegroundColorSpan(vis ? 0xffff5566 : 0xff3a3c4b), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            feedSpan.append(builder);
        }
        // The separator is appended even with no cached owner, so the line may begin with it.
        feedSpan.append("：");

        if(feedBean!=null){
            String feedContent = getFeedContentFixed(feedBean);
            Spannable content = getCommentContentSpannable(feedContent, feedBean.getExtraObj(), feedBean.getContent()==null || feedBean.getContent().trim().length()<=0 ? AppUtil.getImageDefault(feedBean.getImage()) : null);
            feedSpan.append(content);
        }
        vh.feedContentView.setText(feedSpan);

        // The reply button is shown even when the feed is not cached. Only the deleted-feed check
        // below hides it.
        vh.replyButtonView.setVisibility(View.VISIBLE);

        if(feedBean!=null && FeedBean.isDeleted(feedBean)){
            vh.feedContentView.setText("该动态已被删除");
            vh.replyButtonView.setVisibility(View.GONE);
        }

        // A deleted comment changes only the comment text; the reply button keeps whatever the
        // feed check left.
        if(comment!=null && CommentBean.isDelete(comment)){
            vh.commentView.setText("评论已删除");
        }

        ViewUtil.updateUserIdentifier(vh.identifierView, user);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(vh.userNameView, um.getCachedUserState(reply.getUserId()), 0xff3a3c4b);

        setAvatarEvent(vh.avatarView, reply.getUserId());
        // Passes the commenter's id and the comment id along with the feed id.
        setFeedCommentEvent(vh.replyButtonView, reply.getFeedId(), reply.getUserId(), reply.getCommentId());
    }
}
