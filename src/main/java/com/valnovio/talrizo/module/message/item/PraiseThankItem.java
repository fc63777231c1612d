/*
 * Renders a message row saying that another user thanked the viewer for a like on a topic, and
 * opens that topic when the row is tapped. updateItem fills the shared praise-or-thank holder only
 * from cached user, user-stat and topic data, so a cache miss leaves fields blank instead of
 * fetching. onItemClicked uses the cached topic when there is one, and otherwise fetches it behind
 * a loading indicator. In both paths a deleted topic makes the tap do nothing.
 */
package com.valnovio.talrizo.module.message.item;

import android.view.View;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.GroupTopicBean;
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

public class PraiseThankItem extends BaseMessageItem<MessageViewHolder.PraiseOrThankHolder> {


    public PraiseThankItem(Message message) {
        super(message);
    }

    @Override
    protected MessageViewHolder.PraiseOrThankHolder getViewItem(MessageViewHolder holder) {
        // Returns the praise-or-thank sub-holder, which PraiseTopicItem also binds and where it
        // can show a reply button, so updateItem here hides that button itself.
        return holder.praiseOrThankHolder;
    }

    @Override
    public void onItemClicked(final ControllerHost host, View view) {
        // The topic id comes from the message's praise content. A cache hit opens the detail
        // screen at once, with no network call.
        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(message.messagePraiseTopic().getTopicId());
        if (topic != null) {
            // A deleted topic ends the tap silently, with no message, and the fetched path below
            // behaves the same way.
            if (GroupTopicBean.isDeleted(topic)) {
                return;
            }
            FlowUtil.startTopicDetail(host, topic, null);
        } else {
            // On a cache miss the host's activity is cast to BaseActivity for its loading and
            // error helpers. The indicator shown here is dismissed first in the callback, whatever
            // the result.
            final BaseActivity activity = (BaseActivity) host.getActivity();
            activity.showDefaultLoading();
            GroupManager.getInstance().queryTopic(host.getContext(), message.messagePraiseTopic().getTopicId(), new ActionTask.ResultCallback<GroupTopicResponseBean>() {
                @Override public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicResponseBean result) {
                    activity.dismissLoading();
                    // Success alone is not enough: a successful response with no topic also goes
                    // to the error branch, which passes the whole result to showNetworkError.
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
        MessagePraiseTopic thankMessage = message.messagePraiseTopic();

        UserBean user = UserManager.getInstance().getCachedUser(thankMessage.getUserId());
        UserStatBean userState = UserManager.getInstance().getCachedUserState(thankMessage.getUserId());
        GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(thankMessage.getTopicId());
        // True when the sender is the signed-in user. It is used only to hide the follow button.
        boolean isMySelf = com.talrizo.core.business.common.ContextManager.getInstance().getCurrentUser().getId() == thankMessage.getUserId();

        // A missing cached user gives a null avatar id and a null name rather than an error.
        viewHolder.avatarView.setImageId(user != null ? user.getAvatar() : null, "small2");
        viewHolder.userNameView.setText(user != null ? user.getUsername() : null);
        viewHolder.timeView.setText(FormatUtil.timeTillNow(viewHolder.itemView.getContext(), message.getCreateTime()));
        viewHolder.categoryView.setText("帖子：");
        // The title stays null when the topic is not cached.
        viewHolder.categoryTitleView.setText((topic != null) ? topic.getContentArticele().getTitle() : null);

        // This overrides the title set just above, so it must come after it.
        if (topic != null && GroupTopicBean.isDeleted(topic)) {
            viewHolder.categoryTitleView.setText("话题已删除");
        }

        viewHolder.commentView.setText("谢谢了你的赞");
        viewHolder.replyButtonView.setVisibility(View.GONE);
        viewHolder.followButtonView.setText(UserStatBean.isFollowed(userState) ? "已关注" : "+关注");
        viewHolder.followButtonView.setEnabled(!UserStatBean.isFollowed(userState));
        // The follow button shows only for another user whose stats are cached and not yet
        // followed. For example, another user with cached stats who is not followed gets a visible
        // "+关注". A stats cache miss hides the button, because userState is null.
        viewHolder.followButtonView.setVisibility((isMySelf || userState == null || UserStatBean.isFollowed(userState) ) ? View.GONE : View.VISIBLE);
        ViewUtil.updateUserIdentifier(viewHolder.identifierView, user);
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(viewHolder.userNameView, UserManager.getInstance().getCachedUserState(thankMessage.getUserId()), 0xff3a3c4b);

        // Handlers are attached on each bind with this message's sender id.
        setAvatarEvent(viewHolder.avatarView, thankMessage.getUserId());
        setFollowButtonEvent(viewHolder.followButtonView, thankMessage.getUserId());

    }
}
