/*
 * Renders a message row saying that a user liked the viewer's topic, offers a thank button and a
 * follow button, and opens the topic on tap. updateItem reads the cached user, user stats, topic
 * and praise record, then works out the two buttons' states in a fixed order: thank first, then
 * the deleted-topic override, then follow. The later steps read the views' state set by the
 * earlier ones. The tap path prefers the cached topic, falls back to a server query with a loading
 * indicator, and ignores deleted topics.
 */
package com.valnovio.talrizo.module.message.item;

import android.view.View;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.PraiseTopicBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessagePraiseTopic;
import com.talrizo.core.bean.response.GroupTopicResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ViewUtil;

public class PraiseTopicItem extends BaseMessageItem<MessageViewHolder.PraiseOrThankHolder> {


    public PraiseTopicItem(Message message) {
        super(message);
    }

    @Override
    protected MessageViewHolder.PraiseOrThankHolder getViewItem(MessageViewHolder holder) {
        // Shares the praise-or-thank sub-holder with PraiseThankItem, which hides the reply button
        // this class uses as its thank button.
        return holder.praiseOrThankHolder;
    }

    @Override
    public void onItemClicked(final ControllerHost host, View view) {
        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(message.messagePraiseTopic().getTopicId());
        if (topic != null) {
            if (GroupTopicBean.isDeleted(topic)) {
                return;
            }
            FlowUtil.startTopicDetail(host, topic, null);
        } else {
            // On a cache miss the activity is cast to BaseActivity. The loading indicator is
            // dismissed before the result is checked, so it never outlives the request.
            final BaseActivity activity = (BaseActivity) host.getActivity();
            activity.showDefaultLoading();
            GroupManager.getInstance().queryTopic(host.getContext(), message.messagePraiseTopic().getTopicId(), new ActionTask.ResultCallback<GroupTopicResponseBean>() {
                @Override public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicResponseBean result) {
                    activity.dismissLoading();
                    // A successful response without a topic is handled like a failure.
                    if (ResponseBean.isSuccess(result) && result.getGroupTopic() != null) {
                        if (GroupTopicBean.isDeleted(result.getGroupTopic())) {
                            return;
                        }
                        FlowUtil.startTopicDetail(host, result.getGroupTopic(), null);
                    } else {
                        activity.showNetworkError(result);
                    }
                }
            });
        }
    }

    @Override
    protected void updateItem(MessageViewHolder.PraiseOrThankHolder viewHolder) {
        Message message = getMessage();
        MessagePraiseTopic praiseMessgae = message.messagePraiseTopic();

        UserBean user = UserManager.getInstance().getCachedUser(praiseMessgae.getUserId());
        UserStatBean userState = UserManager.getInstance().getCachedUserState(praiseMessgae.getUserId());
        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(praiseMessgae.getTopicId());

        // The praise record decides whether a thank is still possible. It is looked up by the
        // message's praise id, not by topic id.
        PraiseTopicBean praiseTopic = GroupManager.getInstance().getCachedPraiseTopic(praiseMessgae.getPraiseId());
        boolean isMySelf = com.talrizo.core.business.common.ContextManager.getInstance().getCurrentUser().getId() == praiseMessgae.getUserId();

        viewHolder.avatarView.setImageId(user != null ? user.getAvatar() : null, "small2");
        viewHolder.userNameView.setText(user != null ? user.getUsername() : null);
        viewHolder.timeView.setText(FormatUtil.timeTillNow(viewHolder.itemView.getContext(), message.getCreateTime()));

        viewHolder.categoryView.setText("帖子：");
        viewHolder.categoryTitleView.setText((topic != null) ? topic.getContentArticele().getTitle() : null);
        viewHolder.commentView.setText("赞了你");

        // The label on the next line reads back this enabled state, so the two steps must stay in
        // this order. A thanked praise yields a disabled "已答谢", and an unthanked one an enabled
        // "答谢".
        viewHolder.replyButtonView.setEnabled(!PraiseTopicBean.isThanked(praiseTopic));
        viewHolder.replyButtonView.setText(viewHolder.replyButtonView.isEnabled() ?"答谢" : "已答谢");
        viewHolder.followButtonView.setText(UserStatBean.isFollowed(userState) ? "已关注" : "+关注");
        viewHolder.followButtonView.setEnabled(!UserStatBean.isFollowed(userState));

        // The thank button is visible only when the sender is someone else, the praise record is
        // cached, and the praise has not been thanked yet.
        viewHolder.replyButtonView.setVisibility((!isMySelf && praiseTopic != null && !PraiseTopicBean.isThanked(praiseTopic)) ? View.VISIBLE : View.GONE);
        // A deleted topic replaces the title and hides the thank button even if the line above
        // made it visible.
        if (topic != null && GroupTopicBean.isDeleted(topic)) {
            viewHolder.categoryTitleView.setText("话题已删除");
            viewHolder.replyButtonView.setVisibility(View.GONE);
        }
        // The follow button also requires the thank button to be GONE, so at most one button shows
        // at a time. For example, another user with a cached, unthanked praise on a live topic
        // sees only "答谢". Once the praise is thanked, and provided their stats are cached and not
        // followed, the same row shows "+关注" instead. This must run after the visibility steps
        // above.
        viewHolder.followButtonView.setVisibility((isMySelf || userState == null || UserStatBean.isFollowed(userState) || praiseTopic == null || viewHolder.replyButtonView.getVisibility()!=View.GONE) ? View.GONE : View.VISIBLE);
        ViewUtil.updateUserIdentifier(viewHolder.identifierView, user);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(viewHolder.userNameView, UserManager.getInstance().getCachedUserState(praiseMessgae.getUserId()), 0xff3a3c4b);

        setAvatarEvent(viewHolder.avatarView, praiseMessgae.getUserId());
        // Both buttons are wired together with the praise id and the sender id.
        setTopicPraiseThankAndFollowEvent(viewHolder.replyButtonView, viewHolder.followButtonView, praiseMessgae.getPraiseId(), praiseMessgae.getUserId());

    }
}
