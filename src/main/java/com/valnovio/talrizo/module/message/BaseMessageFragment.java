/*
 * Shared list screen for one message feed: subclasses supply the feed's id lists and network
 * paging calls. init wires a footer button, load-more paging and pull-to-refresh, then builds the
 * list from cached messages and starts a refresh. newMessageIds holds the new ids captured at
 * start; while it is non-empty, reloadUi shows only those messages with paging off, and the footer
 * button clears it to show the whole feed. Rows are rebuilt from MessageManager's cache on
 * refresh, restart and new-message notifications, and long-press deletion passes through a chain
 * of small static classes back to this fragment's adapter.
 */
package com.valnovio.talrizo.module.message;

import android.content.DialogInterface;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.response.MessagesResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.message.MessageManager;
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
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.message.item.BaseMessageItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@BindLayout(R.layout.common_listview_no_divider)
public abstract class BaseMessageFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {

    /**
     * Assigned in init by setListViewSupportLoadMore; reloadUi calls setHasMore on it, so reloadUi
     * must not run before that assignment.
     */
    LoadMoreUtil.LoadMoreController loadMoreHelper;

    @BindView(R.id.listView) RecyclerView listView;
    /**
     * Sent with load-more and refresh requests and passed to ResponseBean.hasMore to decide
     * whether another page exists.
     */
    private int pageSize = 20;
    MessageAdapter adapter = new MessageAdapter();
    /**
     * Ids of new messages captured in init; while non-empty, reloadUi is in the new-only view.
     */
    Collection<Long> newMessageIds = new ArrayList<Long>();

    @Override
    protected void onRestart() {
        super.onRestart();
        reloadUiIfReady();
    }

    /**
     * Read once in init to seed newMessageIds; addAll throws on a null collection, so
     * implementations must not return null.
     */
    protected abstract Collection<Long>  fetchNewMessages();
    /**
     * Returns the full list of cached ids for this feed. It may be null, and reloadUi guards that
     * in both branches.
     */
    protected abstract Collection<Long>  getAllMessages();
    /**
     * Must report through resultCallback, since that callback is what calls setLoadMoreFinished
     * and ends the load-more cycle.
     */
    protected abstract void loadMoreMessage(Context context, long lastMessageId, int pageSize, ActionTask.ResultCallback<MessagesResponseBean> resultCallback);
    protected abstract void refreshMessage(Context context, int pageSize, ActionTask.ResultCallback<MessagesResponseBean> resultCallback);

    @Override
    protected void init(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = getLayoutInflater();
        // The inflated footer layout is added before findViewById(R.id.moreComment) runs further
        // down.
        ViewGroup viewGroup = listView.getAboveFooter();
        View inflate = layoutInflater.inflate(R.layout.message_item_comment_more,  viewGroup, false);
        listView.addAboveFooterView(inflate);

        // Cleared first so a repeated init does not append the new ids a second time.
        newMessageIds.clear();
        newMessageIds.addAll(fetchNewMessages());
        // From here on, NOTIFICATION_MESSAGE_NEW reaches onNotification, which reloads the rows.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_MESSAGE_NEW");

        findViewById(R.id.moreComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the new-only view: with newMessageIds empty, reloadUi takes the
                // full-feed branch, and paging is switched back on here.
                newMessageIds.clear();
                loadMoreHelper.setHasMore(true);
                reloadUiIfReady();
            }
        });

        listView.setAdapter(adapter);
        // loadMoreHelper is set only here, after the moreComment listener that uses it; that
        // listener runs on a later click, so it finds the field already set.
        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                loadMoreMessage(getContext(), adapter.getLastMessageId(), pageSize, new ActionTask.ResultCallback<MessagesResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final MessagesResponseBean message) {
                        boolean success = ResponseBean.isSuccess(message);
                        // hasMore is computed only when success is true, so message is not
                        // dereferenced after a failed request.
                        boolean hasMore = success && ResponseBean.hasMore(message.isLast(), message.getMessages(), pageSize);
                        // Only the adapter change is posted to the UI thread; setLoadMoreFinished
                        // below runs on the callback's own thread.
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
                // Logged-out users send no request, except in SystemMessagesFragment; the spinner
                // is stopped and the empty view shown if no rows remain, with any view error
                // ignored.
                if (!(BaseMessageFragment.this instanceof SystemMessagesFragment) && !ContextManager.getInstance().isLoggedIn()) {
                    try {
                        listView.setLoading(false);
                        adapter.setMessages(null);
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.loadingView).setVisibility(View.GONE);
                        findViewById(R.id.noResult).setVisibility(adapter.getRowCount() == 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                    }
                    return;
                }
                // On success the rows are rebuilt through reloadUiIfReady from the manager's id
                // lists, not from message.getMessages().
                refreshMessage(getContext(), pageSize, new ActionTask.ResultCallback<MessagesResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final MessagesResponseBean message) {
                        // Stopped before the outcome is checked, so a failed refresh also ends the
                        // pull-to-refresh spinner.
                        listView.setLoading(false);
                        boolean success = ResponseBean.isSuccess(message);
                        boolean hasMore = success && ResponseBean.hasMore(message.isLast(), message.getMessages(), pageSize);
                        if (success) MainThreadUtil.runOnUiThread(new Runnable() {
                            public void run() {
                                reloadUiIfReady();
                                try {
                                    findViewById(R.id.loadingView).setVisibility(View.GONE);
                                    findViewById(R.id.noResult).setVisibility(adapter.getRowCount() == 0 ? View.VISIBLE : View.GONE);
                                } catch (Exception e) {
                                }
                            }
                        });
                        // Runs on the callback thread; whenever reloadUi runs with newMessageIds
                        // non-empty it turns paging off again.
                        loadMoreHelper.setHasMore(hasMore);
                    }
                });
            }
        });

        // Shows whatever is cached before the network refresh started at the end of init.
        reloadUiIfReady();

        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View itemView) {
                // Rows that are not a BaseMessageItem ignore the click.
                if (item instanceof BaseMessageItem) {
                    BaseMessageItem messageItem = (BaseMessageItem)item;
                    messageItem.onItemClicked(asHost(), itemView);
                }
            }
        });
        adapter.setOnItemLongClickedListener(new ItemLongClickListener(this));

        // The loading view appears only when the cached reload produced no rows; refreshNow then
        // enters the onRefresh path above.
        if (adapter.getRowCount() == 0) findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
        listView.refreshNow();
    }

    @Override
    public void onNotification(String name, Object value) {
        // Calls reloadUiIfReady directly, without posting to the UI thread.
        if ("NOTIFICATION_MESSAGE_NEW".equals(name)) {
            reloadUiIfReady();
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        View viewById = findViewById(R.id.moreComment);
        // Returns before reading getAllMessages, so a logged-out non-system feed shows no rows and
        // no footer button.
        if (!(BaseMessageFragment.this instanceof SystemMessagesFragment) && !ContextManager.getInstance().isLoggedIn()) {
            viewById.setVisibility(View.GONE);
            adapter.setMessages(null);
            adapter.notifyDataSetChanged();
            return;
        }
        Collection<Long> messageIds = getAllMessages();
        // New-only view: paging is disabled, and the button shows only when the feed has more ids
        // than the new ones, e.g. 3 new of 10 gives 3 < 10 and shows it, while 10 of 10 hides it.
        if (newMessageIds != null && newMessageIds.size() > 0) {
            loadMoreHelper.setHasMore(false);
            viewById.setVisibility(messageIds != null && newMessageIds.size() < messageIds.size() ? View.VISIBLE : View.GONE);

            List<Message> reloadMessages = new ArrayList<Message>();
            // Ids with no cached Message are skipped, so the adapter can get fewer rows than there
            // are ids.
            for(Long id : newMessageIds) {
                Message m = MessageManager.getInstance().getCachedMessage(id);
                if (m != null) reloadMessages.add(m);
            }
            adapter.setMessages(reloadMessages);
            adapter.notifyDataSetChanged();

        } else {
            // Full view: the button is hidden, and a null id list yields an empty row list rather
            // than an error.
            viewById.setVisibility(View.GONE);
            List<Message> reloadMessages = new ArrayList<Message>();
            if (messageIds != null) {
                for(Long id : messageIds) {
                    Message m = MessageManager.getInstance().getCachedMessage(id);
                    if (m != null) reloadMessages.add(m);
                }
            }
            adapter.setMessages(reloadMessages);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Long-press starts a chain in which each class keeps the one before it, so
     * RemoveMessageRunnable can reach this fragment and the pressed item after the server replies.
     */
    static class ItemLongClickListener implements OnItemLongClickedListener {
        final BaseMessageFragment fragment;
        ItemLongClickListener(BaseMessageFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public boolean onItemLongClicked(int i, Object o, View view) {
            if (o instanceof BaseMessageItem) {
                ViewUtil.showContextMenu(fragment.getContext(), new String[] {"删除"}, new DeleteClickListener(this, o));
            }
            // Returns true for every row, including rows that get no menu.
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
                // The loading overlay shown here is dismissed in DeleteResponseCallback whatever
                // the outcome.
                listener.fragment.showActivityLoading();
                MessageManager.getInstance().requestDeleteMessage(listener.fragment.getContext(), ((BaseMessageItem) item).getMessage().getId(), new DeleteResponseCallback(this));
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
            // Loading is dismissed first so both success and failure clear it; only success
            // removes the row.
            clickListener.listener.fragment.dismissActivityLoading();
            if (ResponseBean.isSuccess(resp)) {
                MainThreadUtil.runOnUiThread(new RemoveMessageRunnable(this));
            } else {
                clickListener.listener.fragment.showNetworkError(resp);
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
                // The row is removed locally only after the server confirms; any exception in this
                // block is swallowed.
                callback.clickListener.listener.fragment.adapter.removeMessage((BaseMessageItem) callback.clickListener.item);
                callback.clickListener.listener.fragment.adapter.notifyDataSetChanged();
                // Removing the last row puts the list back into its loading state.
                if (callback.clickListener.listener.fragment.adapter.getRowCount()==0) callback.clickListener.listener.fragment.listView.setLoading(true);
            } catch (Exception e) {
            }
        }
    }
}
