/*
 * Shows a system notice with its sender avatar, a title, a text body and an optional image, and
 * follows its URL when tapped. On click the content's URL and its JSON share object go to
 * ProtocolUrlHandler, which acts on the host activity. The row's indicator is shown only when a
 * non-blank URL exists to follow.
 */
package com.valnovio.talrizo.module.message.item;

import android.view.View;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.ShareObjectBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessageSystem;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.module.message.holder.MessageViewHolder;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

public class SystemMessageItem extends BaseMessageItem<MessageViewHolder.SystemHolder> {
    public SystemMessageItem(Message message) {
        super(message);
    }

    @Override
    public void onItemClicked(ControllerHost ctx, View v) {
        MessageSystem content = message.messageSystem();
        ShareObjectBean shareObjectBean = JsonUtil.fromJsonString(content.getShareObject(), ShareObjectBean.class);
        ProtocolUrlHandler.parseUrl((BaseActivity) ctx.getActivity(), content.getUrl(), null, shareObjectBean);

        EventLogger.logEvent("click_message_item_system");
    }

    @Override
    protected MessageViewHolder.SystemHolder getViewItem(MessageViewHolder holder) {
        return holder.systemHolder;
    }

    @Override
    protected void updateItem(MessageViewHolder.SystemHolder holder) {
        final Message message = getMessage();
        MessageSystem content = message.messageSystem();

        UserBean cachedUser = UserManager.getInstance().getCachedUser(content.getSenderId());

        holder.timeView.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), message.getCreateTime()));

        holder.avatarView.setImageId(cachedUser != null ? cachedUser.getAvatar() : null, "small2");

        // A title that is non-blank after trimming wins; otherwise the cached sender's username is
        // used, or null if the sender is not cached.
        holder.userNameView.setText(content.getTitle() != null && content.getTitle().trim().length() > 0 ? content.getTitle() : (cachedUser != null ? cachedUser.getUsername() : null));

        holder.commentView.setText(content.getContent());

        // The image goes through AppUtil.getImageDefault first, and only that result decides both
        // the picture and the container's visibility.
        String image = AppUtil.getImageDefault(content.getImage());
        holder.contentImageView.setImageIdLarge(image);
        // Blank or null image hides the whole container rather than showing an empty frame.
        holder.contentImageContainerView.setVisibility(image != null && image.trim().length() > 0 ? View.VISIBLE : View.GONE);

        setAvatarEvent(holder.avatarView, content.getSenderId());

        // Indicator shown only for a non-blank URL, the case where a tap leads somewhere.
        holder.indicatorView.setVisibility(content.getUrl() != null && content.getUrl().trim().length() > 0 ? View.VISIBLE : View.GONE);
    }
}
