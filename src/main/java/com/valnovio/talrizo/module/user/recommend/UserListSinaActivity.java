/*
 * Lists the user's friends returned by IWeiboApi, each batch first passed through
 * AddressBookManager.syncSina, with the synced records shown in the list. reloadUi fills the
 * adapter from the cached weibo users. Pull-to-refresh runs loadSinaFriends, which replaces the
 * rows from offset 0. Load-more appends pages from the saved cursor. Both paths share the cursor
 * field and the adapter, stop the list spinner, and show the noResult view while the adapter is
 * empty. Tapping a row opens a profile when a user id is known, and the invite button shares an
 * invite built from that row's record.
 */
package com.valnovio.talrizo.module.user.recommend;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.SinaRecordBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.SinaRecordsResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.addressbook.AddressBookManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.adduser.AddUserAdapter;
import com.valnovio.talrizo.wbapi.IWeiboApi;

import java.util.ArrayList;
import java.util.List;

public class UserListSinaActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Assigned in init before the refresh listener is registered, so loadSinaFriends can call
     * setHasMore on it without a null check.
     */
    LoadMoreUtil.LoadMoreController loadMoreHelper;

    /**
     * Null until the first successful sync; it then holds the newCursor returned with that batch.
     * Load-more uses it as the start offset unless it is null or 0.
     */
    Integer cursor;

    /**
     * Used both as the load-more request size and as the full-page test: a page of exactly this
     * many records means more may follow.
     */
    private final int pageSize = 200;

    AddUserAdapter adapter = new AddUserAdapter();

    /**
     * Queries from offset 0 and, after a successful sync, replaces every row. UI work is posted
     * through MainThreadUtil.runOnUiThread, so these callbacks do not rely on running on the main
     * thread.
     */
    private void loadSinaFriends() {
        IWeiboApi.getInstance().queryFriends(this, 0, 200, new ActionTask.DualResultCallback<List<SinaRecordBean>, Integer>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, List<SinaRecordBean> sinaRecordBeans, final Integer newCursor) {
                if (actionResponse.isSuccess()) {
                    // A null or empty result skips the sync, and the empty view is refreshed
                    // against whatever rows are already shown.
                    if (sinaRecordBeans != null && sinaRecordBeans.size() > 0) {
                        final List<SinaRecordBean> records = sinaRecordBeans;
                        AddressBookManager.getInstance().syncSina(getContext(), records, new ActionTask.ResultCallback<SinaRecordsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final SinaRecordsResponseBean sinaRecordsResponseBean) {
                                // The spinner is stopped before the result is checked, so it
                                // clears on both success and failure.
                                stopLoading();
                                if (ResponseBean.isSuccess(sinaRecordsResponseBean)) {
                                    // The cursor changes only on a successful sync, so a failed
                                    // sync leaves the next load-more offset unchanged.
                                    cursor = newCursor;
                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Rows come from the records in the sync response, not
                                            // the raw query result; a response with no records
                                            // clears the list.
                                            adapter.setUserItems(buildUserItems(sinaRecordsResponseBean.getRecords()));
                                            adapter.notifyDataSetChanged();

                                            View noResultView = findViewById(R.id.noResult);
                                            noResultView.setVisibility(adapter.getRowCount() == 0 ? View.VISIBLE : View.GONE);
                                        }
                                    });

                                    // Re-enables load-more after a refresh that returned records.
                                    loadMoreHelper.setHasMore(records.size() > 0);
                                }
                                else {
                                    ViewUtil.showNetworkError(getContext(), sinaRecordsResponseBean);
                                }
                            }
                        });
                    }
                    else {
                        stopLoading();
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View noResultView = findViewById(R.id.noResult);
                                noResultView.setVisibility(adapter.getRowCount() == 0 ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
                }
                else {
                    // The query itself failed, so there is no response bean to pass on.
                    ViewUtil.showNetworkError(getContext(), null);
                    stopLoading();
                }
            }
        });
    }

    /**
     * Shared by both loading paths. It posts to the UI thread because it is called from the
     * request callbacks.
     */
    private void stopLoading() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setLoading(false);
            }
        });
    }

    /**
     * Keeps the order of the input and returns an empty list for null, so callers can hand the
     * result straight to the adapter.
     */
    List<SinaUserItem> buildUserItems(List<SinaRecordBean> sinaRecords) {
        List<SinaUserItem> temp = new ArrayList<SinaUserItem>();
        if (sinaRecords != null) {
            for (SinaRecordBean record : sinaRecords) {
                temp.add(new SinaUserItem(record));
            }
        }
        return temp;
    }

    /**
     * Keeps the full record so the invite handler can build a share object from it; the base item
     * only gets the name, photo and user id.
     */
    class SinaUserItem extends AddUserAdapter.UserItem {

        SinaRecordBean sinaRecord;

        public SinaUserItem(SinaRecordBean sinaRecord) {
            // The photo comes from IWeiboApi's cache by sinaId. userId may be null, which the item
            // click handler checks for.
            super(sinaRecord.getName(), IWeiboApi.getInstance().getUserPhotoSmallInCache(sinaRecord.getSinaId()),
                    sinaRecord.getUserId());
            this.sinaRecord = sinaRecord;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Set first so the noResultText lookup below finds its view.
        setContentView(R.layout.user_list_sina);

        TextView nrt = (TextView)findViewById(R.id.noResultText);
        nrt.setText("没有微博好友");

        listView.setPullToRefreshEnable(true);
        adapter.setFrom(AddUserAdapter.InviteSource.Sina);

        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback callback) {
                // Example: cursor null with 200 rows shown gives start 200; cursor 400 gives start
                // 400; a cursor of 0 is treated like null and falls back to the row count.
                int start = cursor!=null && cursor != 0 ? cursor : adapter.getRowCount();
                IWeiboApi.getInstance().queryFriends(getContext(), start, pageSize, new ActionTask.DualResultCallback<List<SinaRecordBean>, Integer>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final List<SinaRecordBean> sinaRecords, final Integer newCursor) {
                        // The network result is not checked here; a null or empty list is handled
                        // as the end of the list.
                        if (sinaRecords != null && sinaRecords.size() > 0) {
                            final List<SinaRecordBean> records = sinaRecords;
                            AddressBookManager.getInstance().syncSina(getContext(), records, new ActionTask.ResultCallback<SinaRecordsResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final SinaRecordsResponseBean sinaRecordsResponseBean) {
                                    stopLoading();
                                    boolean rst = ResponseBean.isSuccess(sinaRecordsResponseBean);
                                    if (rst) {
                                        cursor = newCursor;
                                        MainThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.addUserItems(buildUserItems(sinaRecordsResponseBean.getRecords()));
                                                adapter.notifyDataSetChanged();

                                                View noResultView = findViewById(R.id.noResult);
                                                noResultView.setVisibility(adapter.getRowCount() == 0 ? View.VISIBLE : View.GONE);
                                            }
                                        });
                                    }
                                    else {
                                        ViewUtil.showNetworkError(getContext(), sinaRecordsResponseBean);
                                    }
                                    // Reports success, and more only on a full page. With pageSize
                                    // 200: 200 records and a good sync give (true, true); 150
                                    // records give (true, false); a failed sync gives (false,
                                    // false).
                                    callback.setLoadMoreFinished(rst, rst && sinaRecords.size() == pageSize);
                                }
                            });
                        }
                        else {
                            // No records ends load-more before the spinner is stopped.
                            callback.setLoadMoreFinished(false, false);
                            stopLoading();
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    View noResultView = findViewById(R.id.noResult);
                                    noResultView.setVisibility(adapter.getRowCount() == 0 ? View.VISIBLE : View.GONE);
                                }
                            });
                        }
                    }
                });
            }
        });

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSinaFriends();
            }
        });
        listView.setAdapter(adapter);

        // Runs before the listeners are attached, so cached friends can fill the list first.
        reloadUiNow();

        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View view) {
                // Rows may be a UserBean or a UserItem. A UserItem without a user id does nothing
                // when tapped.
                if (item instanceof UserBean) {
                    FlowUtil.startUserProfile(getHostInterface(), ((UserBean)item).getId());
                }
                else if (item instanceof AddUserAdapter.UserItem) {
                    Long userId = ((AddUserAdapter.UserItem)item).getUserId();
                    if (userId != null) {
                        FlowUtil.startUserProfile(getHostInterface(), userId);
                    }
                }
            }
        });
        adapter.setUserInviteListener(new AddUserAdapter.InviteListener() {
            @Override
            public void onInviteClicked(AddUserAdapter.UserItem userItem) {
                // The cast holds because every item this activity puts in the adapter comes from
                // buildUserItems.
                ShareBusiness.getInstance().shareWeibo(
                        getContext(), AppUtil.getSinaInviteShareObject(((SinaUserItem)userItem).sinaRecord), true, new Callback2<Void>() {
                            @Override
                            public void callback(Void aVoid) {
                                // Shows the default loading for 4000 ms after the share callback.
                                // onRestart also dismisses it when the user comes back sooner.
                                showDefaultLoading();
                                MainThreadUtil.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                    }
                                }, 4000L);
                            }
                        }, new Callback2<Void>() {
                            @Override
                            public void callback(Void aVoid) {
                            }
                        }
                );
            }
        });
        // The spinner is set only when the cache gave no rows, so cached friends show without a
        // loading indicator.
        if (adapter.getRowCount() == 0)
            listView.setLoading(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clears any loading left from the invite share flow when the activity comes back to the
        // front.
        dismissLoading();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Replaces all rows with the cached users and does not touch the cursor.
        adapter.setUserItems(buildUserItems(AddressBookManager.getInstance().getCachedWeiboUsers()));
        adapter.notifyDataSetChanged();
    }
}
