/*
 * Binds an at-feed message into MessageViewHolder.AtHolder: the author's avatar, name and time, a
 * feed thumbnail, and a line with the feed owner's name and the feed text. Every value comes from
 * the UserManager and FeedManager caches, so a user or feed that is not cached leaves its part
 * blank. getViewItem picks the sub-holder and updateItem fills it. onItemClicked opens the feed's
 * detail page unless the cached feed is marked deleted.
 */
package com.valnovio.talrizo.module.message.item;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessageAtFeed;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ViewUtil;

public class AtFeedMessageItem extends BaseMessageItem<MessageViewHolder.AtHolder>{
    public AtFeedMessageItem(Message message) {
        super(message);
    }

    @Override
    public void onItemClicked(ControllerHost host, View v) {
        // A feed that is not cached still opens the detail page. Only a cached feed marked deleted
        // makes the click do nothing, and the event is logged only when the page is opened.
        FeedBean feedBean = FeedManager.getInstance().getCachedFeed(this.message.messageAtFeed().getFeedId());
        if (feedBean!=null&&FeedBean.isDeleted(feedBean)) {
            return;
        }
        FlowUtil.startFeedDetail(host.getContext(), this.message.messageAtFeed().getFeedId());
        EventLogger.logEvent("click_message_item_feed");
    }

    @Override
    protected MessageViewHolder.AtHolder getViewItem(MessageViewHolder vh) {
        return vh.atHolder;
    }

    @Override
    protected void updateItem(MessageViewHolder.AtHolder vh) {
        Message message = getMessage();
        MessageAtFeed reply = message.messageAtFeed();
        UserManager um = UserManager.getInstance();
        UserBean user = um.getCachedUser(reply.getAuthorId());
        FeedManager fm = FeedManager.getInstance();
        FeedBean feedBean = fm.getCachedFeed(reply.getFeedId());
        // The feed owner is looked up only when the feed itself is cached, so feedUserBean is null
        // whenever feedBean is.
        UserBean feedUserBean = feedBean!=null?UserManager.getInstance().getCachedUser(feedBean.getUserId()):null;

        vh.avatarView.setImageId(user != null ? user.getAvatar() : null, "small2");
        vh.userNameView.setText(user != null ? user.getUsername() : null);
        vh.timeView.setText(FormatUtil.timeTillNow(vh.itemView.getContext(), message.getCreateTime()));
        // Both branches set the image, so the view never keeps an image from an earlier bind.
        if(feedBean!=null){
            vh.imageView.setImageMedium(AppUtil.getImageDefault(feedBean.getImage()));
        }else{
            vh.imageView.setImageMedium(null);
        }
        // The thumbnail shows only when the feed is cached and its default image string has at
        // least one character; an empty string hides it.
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
        // The separator is appended even when no owner is cached, so the line can begin with it.
        feedSpan.append("：");

        if(feedBean!=null){
            String feedContent = getFeedContentFixed(feedBean);
            // The feed image goes in as the third argument only when the feed text is null or
            // whitespace-only; otherwise null is passed.
            Spannable content = getCommentContentSpannable(feedContent, feedBean.getExtraObj(), feedBean.getContent()==null || feedBean.getContent().trim().length()<=0 ? AppUtil.getImageDefault(feedBean.getImage()) : null);
            feedSpan.append(content);
        }
        vh.feedContentView.setText(feedSpan);

        // Unlike the comment item, the reply button is hidden when the feed is not cached.
        vh.replyButtonView.setVisibility(feedBean==null ? View.GONE : View.VISIBLE);

        // This runs after the normal text is set, so for a deleted feed the fixed notice
        // overwrites the feed line and the reply button is hidden.
        if(feedBean!=null && FeedBean.isDeleted(feedBean)){
            vh.feedContentView.setText("该动态已被删除");
            vh.replyButtonView.setVisibility(View.GONE);
        }

        ViewUtil.updateUserIdentifier(vh.identifierView, user);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(vh.userNameView, um.getCachedUserState(reply.getAuthorId()), 0xff3a3c4b);

        setAvatarEvent(vh.avatarView, reply.getAuthorId());
        // No user id or comment id is passed here, unlike the comment and reply items.
        setFeedCommentEvent(vh.replyButtonView, reply.getFeedId(), null, null);
    }
}
