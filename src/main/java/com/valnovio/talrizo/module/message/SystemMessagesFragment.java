/*
 * Shows the system-notice list and, above it, a header with the count and avatars of new fans.
 * Each fetch of new messages does four things: it copies UserManager's pending new-fan ids into
 * newFanIds and clears them there, marks system messages read, and asks UserManager to load those
 * users. refreshFansView then draws the header from newFanIds and the user cache. The header is
 * redrawn after every UI reload, and again when the user-load callback reports localOrNot true.
 * Tapping the header clears the fans, opens the fans screen for the current user and hides the
 * header.
 */
package com.valnovio.talrizo.module.message;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.MessagesResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.message.MessageManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SystemMessagesFragment extends BaseMessageFragment {

    /**
     * Ids of new fans gathered across fetches; fetchNewMessages only appends to it, and it is
     * emptied only when the header is tapped.
     */
    private List<Long> newFanIds = new ArrayList<>();

    /**
     * Fills a fixed set of avatar slots from the right. With 5 child slots and 3 fans, offset is
     * 2: slots 0 and 1 go invisible and slots 2 to 4 show fans 0 to 2. With 7 fans, offset clamps
     * to 0 and only the first 5 fans appear.
     */
    private void refreshFansView() {
        View newFansContainer = findViewById(R.id.fansContainer);
        try {
            List<Long> fans = newFanIds;
            ((TextView) newFansContainer.findViewById(R.id.fanCount)).setText("" + fans.size());
            ViewGroup avatarContainer = (ViewGroup) newFansContainer.findViewById(R.id.userContainer);
            int offset = avatarContainer.getChildCount() - fans.size();
            if (offset < 0)
                offset = 0;
            // INVISIBLE rather than GONE keeps the unused slots taking up space, so the shown
            // avatars stay at the right end.
            for (int i = 0; i < offset; i++)
                avatarContainer.getChildAt(i).setVisibility(View.INVISIBLE);
            for (int i = offset; i < avatarContainer.getChildCount(); i++) {
                View view = avatarContainer.getChildAt(i);
                view.setVisibility(View.VISIBLE);
                LazyLoadingImageView avatar = (LazyLoadingImageView) view.findViewById(R.id.avatar);
                ImageView identifierView = (ImageView) view.findViewById(R.id.identifier);
                // getCachedUser may give null for a user not yet loaded; the avatar then gets a
                // null image id and the identifier is updated with null.
                UserBean user = UserManager.getInstance().getCachedUser(fans.get(i - offset));
                avatar.setImageId(user != null ? user.getAvatar() : null, "small2");
                ViewUtil.updateUserIdentifier(identifierView, user);
            }
            // Set again on every redraw; the click clears newFanIds and redraws, so the header is
            // hidden right after the tap.
            newFansContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserManager.getInstance().clearNewFans();
                    FlowUtil.startFans(asHost(), ContextManager.getInstance().getCurrentUser().getId());
                    newFanIds.clear();
                    refreshFansView();
                }
            });
            newFansContainer.setVisibility(fans.size() > 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            newFansContainer.setVisibility(View.GONE);
        }

    }

    @Override
    protected Collection<Long> fetchNewMessages() {
        // New ids are read before markNewSystemRead so the returned collection still holds them;
        // likewise, new fans are copied into newFanIds before clearNewFans.
        Collection<Long> ids = MessageManager.getInstance().getNewSystem();
        List<Long> newFansUsers = UserManager.getInstance().getNewFansUsers();
        if (newFansUsers != null)
            newFanIds.addAll(newFansUsers);
        UserManager.getInstance().clearNewFans();
        MessageManager.getInstance().markNewSystemRead();

        final List<Long> fans = newFansUsers;
        // Loads the new-fan users. Only a callback with localOrNot true redraws the header, and
        // that redraw is posted to the UI thread because it touches views.
        UserManager.getInstance().fetchUsers(AppManager.getInstance().getAppContext(), fans, new ActionTask.DualResultCallback<List<UserBean>, Boolean>() {
            @Override
            public void actionFinished(ActionRequest request, final ActionResponse response, List<UserBean> result, final Boolean localOrNot) {
                if (localOrNot!=null && localOrNot) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshFansView();
                        }
                    });
                }
            }
        });

        return ids;
    }

    @Override
    protected Collection<Long> getAllMessages() {
        return MessageManager.getInstance().getAllSystem();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((TextView) findViewById(R.id.noResultText)).setText("暂时没有系统通知");
        ((TextView) findViewById(R.id.moreText)).setText("更多之前消息");
    }

    @Override
    protected void loadMoreMessage(Context ctx, long fromId, int count, ActionTask.ResultCallback<MessagesResponseBean> resultCallback) {
        MessageManager.getInstance().loadMoreSystem(ctx, fromId, count, resultCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The above-header container is passed only to supply layout params (attachToRoot false);
        // the view is then added through addAboveHeaderView.
        View aboveHeader = inflater.inflate(R.layout.message_system_list_new_fans_tab, listView.getAboveHeader(), false);
        ((RecyclerView)rootView.findViewById(R.id.listView)).addAboveHeaderView(aboveHeader);
        return rootView;
    }

    @Override
    protected void reloadUi(ModelNotifier event) {
        // The base reload runs first, then the fans header is redrawn from newFanIds.
        super.reloadUi(event);
        refreshFansView();
    }

    @Override
    public void onNotification(String action, Object obj) {
        // On a new-message notification the list reloads if ready, then system messages and new
        // fans are marked handled, as in fetchNewMessages.
        if ("NOTIFICATION_MESSAGE_NEW".equals(action)) {
            reloadUiIfReady();
            MessageManager.getInstance().markNewSystemRead();
            UserManager.getInstance().clearNewFans();
        }
    }

    @Override
    protected void refreshMessage(Context ctx, int count, ActionTask.ResultCallback<MessagesResponseBean> resultCallback) {
        MessageManager.getInstance().refreshSystem(ctx, resultCallback);
    }


}
