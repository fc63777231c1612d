/*
 * Binds a reply-to-comment message into MessageViewHolder.ReplyFeedCommentHolder: the replier's
 * avatar, name and time, the reply text, the earlier comment it answers together with that
 * comment's author, a feed thumbnail, and a feed line with the owner's name. Every value comes
 * from the UserManager and FeedManager caches, and each entry that is not cached leaves its part
 * empty. The reply button is first made visible, then hidden by any of three deletion checks: on
 * the reply, the earlier comment or the feed. Clicking opens the feed detail unless the cached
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
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessageReplyFeedComment;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ViewUtil;

public class ReplyFeedCommentMessageItem extends BaseMessageItem<MessageViewHolder.ReplyFeedCommentHolder>{

	public ReplyFeedCommentMessageItem(Message message) {
		super(message);
	}

	@Override
	public void onItemClicked(ControllerHost host, View v){
		// An uncached feed still opens the detail page. Only a cached feed marked deleted stops
		// the click, and the event is logged only when the page opens.
		FeedBean feedBean = FeedManager.getInstance().getCachedFeed(this.message.messageReplyFeedComment().getFeedId());
		if (feedBean!=null&&FeedBean.isDeleted(feedBean)) {
			return;
		}
		FlowUtil.startFeedDetail(host.getContext(), this.message.messageReplyFeedComment().getFeedId());
		EventLogger.logEvent("click_message_item_feed");
	}

	@Override
	protected MessageViewHolder.ReplyFeedCommentHolder getViewItem(MessageViewHolder vh) {
		return vh.replyFeedCommentHolder;
	}

	@Override
	protected void updateItem(MessageViewHolder.ReplyFeedCommentHolder vh) {
		MessageReplyFeedComment reply = getMessage().messageReplyFeedComment();
		UserBean user = UserManager.getInstance().getCachedUser(reply.getUserId());
		FeedBean feedBean = FeedManager.getInstance().getCachedFeed(reply.getFeedId());

		vh.avatarView.setImageId(user != null ? user.getAvatar() : null, "small2");
		vh.userNameView.setText(user != null ? user.getUsername() : null);
		vh.timeView.setText(FormatUtil.timeTillNow(vh.itemView.getContext(), getMessage().getCreateTime()));

		if(feedBean!=null){
			vh.imageView.setImageMedium(AppUtil.getImageDefault(feedBean.getImage()));
		}else{
			vh.imageView.setImageMedium(null);
		}
		// The thumbnail shows only when the feed is cached and its default image string is
		// non-empty.
		vh.imageView.setVisibility(feedBean!=null && AppUtil.getImageDefault(feedBean.getImage()).length()>0 ? View.VISIBLE : View.GONE);

		CommentBean commentBean = FeedManager.getInstance().getCachedComment(reply.getCommentId());
		vh.commentView.setText(commentBean!=null ? getCommentContentSpannable(commentBean.getComment(), commentBean.getExtraObj(), commentBean.getImage()) : null);
		// The earlier comment's author is looked up only when the message carries a to-user id.
		UserBean toUser = reply.getToUserId() != null ? UserManager.getInstance().getCachedUser(reply.getToUserId()) : null;
		// When the reply comment is cached, its own toCommentId is used, even if that is null.
		// Otherwise the id carried by the message is used. A null id means no earlier comment is
		// shown.
		Long toCommentId = commentBean!=null ? commentBean.getToCommentId() : Long.valueOf(reply.getToCommentId());
		CommentBean toCommentBean = toCommentId!=null ? FeedManager.getInstance().getCachedComment(toCommentId) : null;

		SpannableStringBuilder innerHtml = new SpannableStringBuilder();
		if (toUser!=null){
			UserStatBean userState = UserManager.getInstance().getCachedUserState(toUser.getId());
			// The author's name is colored 0xffff5566 when UserStatBean.isV holds for their cached
			// state, otherwise 0xff3a3c4b.
			boolean vis = UserStatBean.isV(userState);
			SpannableStringBuilder builder = new SpannableStringBuilder(toUser.getUsername());
			builder.setSpan(new ForegroundColorSpan(vis ? 0xffff5566 : 0xff3a3c4b), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			innerHtml.append(builder);
		}
		// The separator is appended even with no cached author, so the line may begin with it.
		innerHtml.append("：");
		if(toCommentBean!=null){
			innerHtml.append(getCommentContentSpannable(toCommentBean.getComment(), toCommentBean.getExtraObj(), toCommentBean.getImage()));
		}

		vh.toCommentView.setText(innerHtml);

		// This holder's follow button is always hidden for replies. The reply button is reset to
		// visible before the deletion checks run.
		vh.followButtonView.setVisibility(View.GONE);
		vh.replyButtonView.setVisibility(View.VISIBLE);

		// Each deletion check only hides the button and none shows it again, so any one deleted
		// item removes it.
		if(commentBean!=null&&CommentBean.isDelete(commentBean)){
			vh.commentView.setText("评论已删除");
			vh.replyButtonView.setVisibility(View.GONE);
		}

		if(toCommentBean!=null&&CommentBean.isDelete(toCommentBean)){
			vh.toCommentView.setText("原评论已删除");
			vh.replyButtonView.setVisibility(View.GONE);
		}


		UserBean feedUser = feedBean!=null?UserManager.getInstance().getCachedUser(feedBean.getUserId()):null;
		// A new builder is started so that the feed line does not include the earlier comment's
		// text.
		innerHtml = new SpannableStringBuilder();
		if (feedUser!=null){
			UserStatBean userState = UserManager.getInstance().getCachedUserState(feedUser.getId());
			boolean vis = UserStatBean.isV(userState);
			SpannableStringBuilder builder = new SpannableStringBuilder(feedUser.getUsername());
			builder.setSpan(new ForegroundColorSpan(vis ? 0xffff5566 : 0xff3a3c4b), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			innerHtml.append(builder);
		}
		innerHtml.append("：");
		if(feedBean!=null){
			String feedContent = getFeedContentFixed(feedBean);
			// The feed image is passed only when the feed text is null or whitespace-only.
			Spannable content = getCommentContentSpannable(feedContent, feedBean.getExtraObj(), feedBean.getContent() == null || feedBean.getContent().trim().length() <= 0 ? AppUtil.getImageDefault(feedBean.getImage()) : null);
			innerHtml.append(content);
		}
		vh.feedContentView.setText(innerHtml);

		// This runs after the feed line is set, so the fixed notice replaces it.
		if(feedBean!=null&&FeedBean.isDeleted(feedBean)){
			vh.feedContentView.setText("该动态已被删除");
			vh.replyButtonView.setVisibility(View.GONE);
		}

		ViewUtil.updateUserIdentifier(vh.identifierView, user);
		com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(vh.userNameView,  UserManager.getInstance().getCachedUserState(reply.getUserId()), 0xff3a3c4b);

		setAvatarEvent(vh.avatarView, reply.getUserId());
		// Passes the replier's id and the reply comment's id along with the feed id.
		setFeedCommentEvent(vh.replyButtonView, reply.getFeedId(), reply.getUserId(), reply.getCommentId());
	}
}
