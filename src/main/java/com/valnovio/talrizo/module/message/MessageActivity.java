/*
 * Message hub screen: lists the system message feed with pull-to-refresh and load-more, and shows
 * badges for new comment, At, praise-and-thank and new-fans counts. The list is first built from
 * MessageManager's cache and then refreshed from the network; refresh replaces the rows with the
 * response, while load-more appends to them. The buttons for the other feeds require login: when
 * logged out they start login with a per-feed request code, and onActivityResult opens that feed
 * once the user is logged in. New-message notifications and restarts only update the badges, while
 * item clicks and the nav menu mark messages read.
 */
package com.valnovio.talrizo.module.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.response.MessagesResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.message.MessageManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.OnItemLongClickedListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.message.item.BaseMessageItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@BindLayout(R.layout.messages2)
public class MessageActivity extends BaseActivityPh implements NotificationCenter.NotificationListener {
    @BindView(R.id.listView) RecyclerView listView;

    MessageAdapter adapter = new MessageAdapter();
    /**
     * Each request code ties a login started by one feed button to the feed that onActivityResult
     * opens when that code returns.
     */
    int newFansRequestCode = 1001;
    int commentRequestCode = 1002;
    int atRequestCode = 1003;
    int praiseRequestCode = 1004;

    /**
     * Used for load-more requests and the hasMore check; refreshSystem is not given it.
     */
    int pageSize = 20;

    /**
     * Reads the four counts fresh each call; counts above 99 show as 99+, e.g. 150 gives 99+ and
     * 42 gives 42, and a zero count hides its badge.
     */
    private void updateBadges() {
        TextView badgeComment = (TextView) findViewById(R.id.badgeComment);
        TextView badgeAt = (TextView) findViewById(R.id.badgeAt);
        TextView badgePraiseAndThank = (TextView) findViewById(R.id.badgePraiseAndThank);
        TextView badgeFans = (TextView) findViewById(R.id.badgeFans);

        int commentCount = MessageManager.getInstance().getNewCommentCount();
        int atCount = MessageManager.getInstance().getNewAtCount();
        int praiseCount = MessageManager.getInstance().getNewPraiseAndThankCount();
        int fansCount = UserManager.getInstance().getNewFansCount();

        badgeComment.setText(commentCount > 99 ? "99+" : ("" + commentCount));
        badgeAt.setText(atCount > 99 ? "99+" : ("" + atCount));
        badgePraiseAndThank.setText(praiseCount > 99 ? "99+" : ("" + praiseCount));
        badgeFans.setText(fansCount > 99 ? "99+" : ("" + fansCount));

        badgeComment.setVisibility(commentCount > 0 ? View.VISIBLE : View.GONE);
        badgeAt.setVisibility(atCount > 0 ? View.VISIBLE : View.GONE);
        badgePraiseAndThank.setVisibility(praiseCount > 0 ? View.VISIBLE : View.GONE);
        badgeFans.setVisibility(fansCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The controller is a local here, captured by the refresh callback below to update paging
        // after each refresh.
        LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                // The next page starts after the adapter's last message id, and on success its
                // messages are appended on the UI thread.
                MessageManager.getInstance().loadMoreSystem(getContext(), adapter.getLastMessageId(), pageSize, new ActionTask.ResultCallback<MessagesResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final MessagesResponseBean message) {
                        boolean success = ResponseBean.isSuccess(message);
                        // hasMore is evaluated only after success, so a failed response is never
                        // dereferenced.
                        boolean hasMore = success && ResponseBean.hasMore(message.isLast(), message.getMessages(), pageSize);
                        if (success) MainThreadUtil.runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.addMessages(message.getMessages());
                                adapter.notifyDataSetChanged();
                            }
                        });
                        loadMoreCallback.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unlike the feed fragments there is no login check, and on success the rows are
                // replaced directly with the response's messages instead of being rebuilt from the
                // cache.
                MessageManager.getInstance().refreshSystem(getContext(), new ActionTask.ResultCallback<MessagesResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final MessagesResponseBean message) {
                        // Stopped before the result is checked so a failed refresh also ends the
                        // spinner.
                        listView.setLoading(false);
                        boolean success = ResponseBean.isSuccess(message);
                        boolean hasMore = success && ResponseBean.hasMore(message.isLast(), message.getMessages(), pageSize);
                        if (success) MainThreadUtil.runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.setMessages(message.getMessages());
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // Called on the callback thread, outside the posted runnable.
                        loadMoreController.setHasMore(hasMore);
                    }
                });
            }
        });

        // Rows here show an unread badge, which item clicks below clear through setMessageRead and
        // notifyDataSetChanged.
        adapter.setShowUnReadBadge(true);
        listView.setAdapter(adapter);
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View itemView) {
                if (item instanceof BaseMessageItem) {
                    BaseMessageItem messageItem = (BaseMessageItem) item;
                    // The item handles the click first, then its message is marked read and the
                    // list redrawn so its unread badge goes away.
                    messageItem.onItemClicked(getHostInterface(), itemView);
                    MessageManager.getInstance().setMessageRead(messageItem.getMessage().getId());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        adapter.setOnItemLongClickedListener(new ItemLongClickListener(this));

        // Builds rows and badges from the cache at once; refresh(false) then starts the network
        // refresh handled above.
        reloadUiNow();
        listView.refresh(false);

        getNavBar().setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // markAllRead and clearNewFans are followed by a badge and row redraw so the
                // cleared state shows at once.
                MessageManager.getInstance().markAllRead();
                UserManager.getInstance().clearNewFans();
                updateBadges();
                adapter.notifyDataSetChanged();
            }
        });
        // The menu text is visible only when UserBean.isCoach is true for the current user.
        getNavBar().setMenuTextVisibility(UserBean.isCoach(ContextManager.getInstance().getCurrentUser()));

        // Registered last, after the list, adapter and badges are set up.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_MESSAGE_NEW");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; login state alone decides whether the requested feed opens,
        // so a cancelled login opens nothing.
        if (requestCode == newFansRequestCode) {
            if (ContextManager.getInstance().isLoggedIn()) FlowUtil.startMessagesNewFans(getHostInterface());
        } else if (requestCode == commentRequestCode) {
            if (ContextManager.getInstance().isLoggedIn()) FlowUtil.startMessagesComment(getHostInterface());
        } else if (requestCode == atRequestCode) {
            if (ContextManager.getInstance().isLoggedIn()) FlowUtil.startMessagesAt(getHostInterface());
        } else if (requestCode == praiseRequestCode) {
            if (ContextManager.getInstance().isLoggedIn()) FlowUtil.startMessagesPraiseAndThank(getHostInterface());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Logged-in users go straight to the At feed; others go to login with atRequestCode so the
     * feed opens on return.
     */
    public void onAtClicked(View view) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, atRequestCode);
        } else {
            FlowUtil.startMessagesAt(getHostInterface());
        }
    }

    /**
     * Same pattern with commentRequestCode for the comment feed.
     */
    public void onCommentClicked(View view) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, commentRequestCode);
        } else {
            FlowUtil.startMessagesComment(getHostInterface());
        }
    }

    /**
     * Same pattern with newFansRequestCode for the new-fans feed.
     */
    public void onNewFansClicked(View view) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, newFansRequestCode);
        } else {
            FlowUtil.startMessagesNewFans(getHostInterface());
        }
    }

    @Override
    public void onNotification(String name, Object value) {
        if ("NOTIFICATION_MESSAGE_NEW".equals(name)) {
            // A finishing activity ignores the notification; otherwise the badge update is posted
            // to the UI thread because it changes views.
            if (isFinishing())
                return;
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateBadges();
                }
            });
        }
    }

    /**
     * Same pattern with praiseRequestCode for the praise-and-thank feed.
     */
    public void onPraiseAndThankClicked(View view) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(getHostInterface(), null, praiseRequestCode);
        } else {
            FlowUtil.startMessagesPraiseAndThank(getHostInterface());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the badges are refreshed on restart; the list keeps its rows.
        updateBadges();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Rebuilds the system list from cached ids, skipping ids with no cached Message, then
        // refreshes the badges.
        List<Message> reloadMessages = new ArrayList<Message>();
        Collection<Long> messageIds = MessageManager.getInstance().getAllSystem();
        if (messageIds != null) {
            for(Long id : messageIds) {
                Message m = MessageManager.getInstance().getCachedMessage(id);
                if (m != null) reloadMessages.add(m);
            }
        }
        adapter.setMessages(reloadMessages);
        adapter.notifyDataSetChanged();

        updateBadges();

    }

    /**
     * Same delete chain as the feed fragment: each class keeps the previous one so the runnable
     * can reach this activity's adapter and the pressed item.
     */
    static class ItemLongClickListener implements OnItemLongClickedListener {
        final MessageActivity activity;
        ItemLongClickListener(MessageActivity activity) {
            this.activity = activity;
        }
        @Override
        public boolean onItemLongClicked(int i, Object o, View view) {
            if (o instanceof BaseMessageItem) {
                ViewUtil.showContextMenu(activity.getContext(), new String[] {"删除"}, new DeleteClickListener(this, o));
            }
            // Consumes every long-press, even on rows that get no menu.
            return true;
        }
    }
    static class DeleteClickListener implements DialogInterface.OnClickListener {
        final ItemLongClickListener listener;
        final Object item;
        DeleteClickListener(ItemLongClickListener listener, Object item) {
            this.listener = listener;
            this.item = item;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // the first menu entry is the delete action
            if (which == 0) {
                // Dismissed by DeleteResponseCallback on both outcomes.
                listener.activity.showDefaultLoading();
                MessageManager.getInstance().requestDeleteMessage(listener.activity.getContext(), ((BaseMessageItem) item).getMessage().getId(), new DeleteResponseCallback(this));
            }
        }
    }
    static class DeleteResponseCallback implements ActionTask.ResultCallback<ResponseBean> {
        final DeleteClickListener clickListener;
        DeleteResponseCallback(DeleteClickListener clickListener) {
            this.clickListener = clickListener;
        }
        @Override
        public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
            clickListener.listener.activity.dismissLoading();
            // Only a successful reply removes the row, on the UI thread; a failure shows the
            // network error and keeps the row.
            if (ResponseBean.isSuccess(resp)) {
                MainThreadUtil.runOnUiThread(new RemoveMessageRunnable(this));
            } else {
                clickListener.listener.activity.showNetworkError(resp);
            }
        }
    }
    static class RemoveMessageRunnable implements Runnable {
        final DeleteResponseCallback callback;
        RemoveMessageRunnable(DeleteResponseCallback callback) {
            this.callback = callback;
        }
        @Override
        public void run() {
            try {
                callback.clickListener.listener.activity.adapter.removeMessage((BaseMessageItem) callback.clickListener.item);
                callback.clickListener.listener.activity.adapter.notifyDataSetChanged();
                // An empty list goes back to its loading state; any exception in this removal is
                // swallowed.
                if (callback.clickListener.listener.activity.adapter.getRowCount()==0) callback.clickListener.listener.activity.listView.setLoading(true);
            } catch (Exception e) {
            }
        }
    }
}
