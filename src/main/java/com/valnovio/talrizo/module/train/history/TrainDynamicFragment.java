/*
 * Shows, for one program, the users who have completed its training, as a list with
 * pull-to-refresh and paged load-more. init takes the program from the ProgramManager cache,
 * querying it over the network first when it is not cached, and only then does initImpl wire up
 * the list. Refresh and load-more both ask ProgramManager to fetch history pages. On success,
 * reloadUi re-reads the manager's history list for the program into the adapter rather than using
 * the response itself. checkUser then fetches the users named in each page, because rows read
 * users only from the UserManager cache and are redrawn once new users arrive.
 */
package com.valnovio.talrizo.module.train.history;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserProgramHistoryBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.UserProgramHistoryResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.adapter.ViewHolderAdapter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshImpl;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshListView;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrainDynamicFragment  extends BaseFragmentPh {

    public final static String KEY_I_PROGRAM_ID = "KEY_I_PROGRAM_ID";

    /**
     * Stores the program id in the fragment arguments, where init reads it back under
     * KEY_I_PROGRAM_ID.
     */
    public static TrainDynamicFragment build(int programId) {
        Bundle args = new Bundle();
        args.putInt(KEY_I_PROGRAM_ID, programId);
        TrainDynamicFragment fragment = new TrainDynamicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used as the page size for both the first refresh and each load-more, and as the fallback
     * test for whether more pages exist.
     */
    private static final int pageSize = 20;

    ProgramBean programBean;

    /**
     * Created with the fragment, so reloadUi and checkUser can reach it before initImpl has
     * attached it to the list view.
     */
    ViewAdapter viewAdapter = new ViewAdapter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_listview_overscroll, container, false);
    }

    @Override
    protected ModelNotifier createModel() {
        // No model is created; reloadUi ignores the model it is passed.
        return null;
    }

    @Override
    protected void init(Bundle args) {
        final int programId = args.getInt(KEY_I_PROGRAM_ID);

        // A cache hit wires the list at once; a miss shows loading and wires it only after the
        // query puts the program in the cache.
        programBean = ProgramManager.getInstance().getCachedProgram(programId);
        if (programBean == null) {
            showLoading();
            ProgramManager.getInstance().queryPrograms(getContext(), Arrays.asList(programId), new ActionTask.ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramResponseBean result) {
                    hideLoading();
                    // Success is judged by re-reading the cache, not by the result; if the program
                    // is still missing, a network error is shown and the list is never wired.
                    programBean = ProgramManager.getInstance().getCachedProgram(programId);
                    if (programBean == null) {
                        ViewUtil.showNetworkError(getContext(), result);
                    }else{
                        // initImpl works on views, so it is posted to the UI thread from the query
                        // callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initImpl();
                            }
                        });
                    }
                }
            });
        }else{
            initImpl();
        }

    }

    /**
     * Kept as a field so the pull-to-refresh listener and the first refresh in initImpl can both
     * set its has-more state.
     */
    LoadMoreUtil.LoadMoreChecker loadMoreChecker;

    private void initImpl() {
        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(viewAdapter);
        listView.setBoundsEnable(true);
        listView.setPullToRefreshEnable(true);

        loadMoreChecker = LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.ILoadMoreListener() {
            @Override
            public void onStartLoadMore(android.widget.ListView listView, final LoadMoreUtil.ILoadMoreFinishCallback loadMoreFinishCallback) {
                // The id of the last adapter row is passed as the paging cursor; with an empty
                // list getLastItemId gives 0.
                ProgramManager.getInstance().loadMoreProgramUserHistories(getContext(), programBean.getId(), viewAdapter.getLastItemId(), pageSize, new ActionTask.ResultCallback<UserProgramHistoryResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserProgramHistoryResponseBean result) {
                        boolean success = result != null && result.isSuccess();
                        // The server's isLast flag decides when it is present; when it is null, a
                        // full page is taken to mean more may follow, e.g. 20 histories gives true
                        // and 13 gives false.
                        boolean hasMore = success && (result.isLast() != null ? !result.isLast() : result.getHistories() != null && result.getHistories().size() == pageSize);
                        if (success) {
                            reloadUi(model);
                            checkUser(result.getHistories());
                        }
                        // Reported on success and failure alike; on failure both flags are false.
                        loadMoreFinishCallback.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });
        listView.setPullToRefreshSimpleListener(new ListView.SimpleRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(listView, loadMoreChecker);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object item = adapterView.getItemAtPosition(i);
                if (item instanceof UserProgramHistoryBean) {
                    // Items that are not histories are ignored.
                    FlowUtil.startUserProfile(getIContext(), ((UserProgramHistoryBean) item).getUserId());
                }
            }
        });

        // A parent fragment that implements the pre-handle listener interface is registered with
        // the list; otherwise none is set.
        if (getParentFragment() instanceof PullToRefreshImpl.IPullToRefreshPreHandleEventListener) {
            listView.setPreHandleEventListener((PullToRefreshImpl.IPullToRefreshPreHandleEventListener) getParentFragment());
        }

        // Shows any histories already cached before the network refresh below returns.
        reloadUi(model);
        refresh(listView, loadMoreChecker);
    }

    /**
     * Loads the first page again. When it finishes, the list's loading state is cleared whatever
     * the outcome, and the load-more checker gets the new has-more value.
     */
    private void refresh(final ListView listView, final LoadMoreUtil.LoadMoreChecker loadMoreChecker) {
        ProgramManager.getInstance().refreshProgramUserHistories(getContext(), programBean.getId(), pageSize, null, new
 ActionTask.ResultCallback<UserProgramHistoryResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserProgramHistoryResponseBean result) {
                listView.setLoading(false);
                boolean success = result != null && result.isSuccess();
                if (success) {
                    reloadUi(model);
                    checkUser(result.getHistories());
                }
                // Same has-more rule as load-more; a failed or null result gives false.
                boolean hasMore = success ? (result.isLast() != null ? !result.isLast() : result.getHistories() != null && result.getHistories().size() == pageSize) : false;
                // Skipped when no checker was passed in.
                if (loadMoreChecker != null) {
                    loadMoreChecker.setHasMore(hasMore);
                }
            }
        });
    }

    /**
     * Collects the user id of every history in the page, keeping duplicates, and asks UserManager
     * to fetch those users. A null or empty page sends no request. The adapter is redrawn on the
     * UI thread only when the callback reports a new item, since onBindViewHolder reads users from
     * the cache alone.
     */
    private void checkUser(List<UserProgramHistoryBean> uphs) {
        if (uphs != null && uphs.size() > 0) {
            List<Long> uids = new ArrayList<Long>();
            for(UserProgramHistoryBean h : uphs){
                uids.add(h.getUserId());
            }
            UserManager.getInstance().fetchUsers(getContext(), uids, new ActionTask.DualResultCallback<List<UserBean>, Boolean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, List<UserBean> users, final Boolean hasNewItem) {
                    if(hasNewItem!=null&&hasNewItem){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void reloadUi(ModelNotifier model) {
        // Replaces the adapter's list with the manager's current list for this program.
        viewAdapter.items = ProgramManager.getInstance().getProgramUserHistories(programBean.getId());
        viewAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the views of one inflated train_dynamic_item row, looked up once in the constructor.
     */
    static class XViewHolder extends AdapterViewHolder {
        LazyLoadingImageView avatar;
        ImageView userIdentifier;
        TextView userName, desc;
        View borderTop;

        public XViewHolder(View itemView) {
            super(itemView);
            avatar = (LazyLoadingImageView) findViewById(R.id.avatar);
            userIdentifier = (ImageView) findViewById(R.id.userIdentifier);
            userName = (TextView) findViewById(R.id.userName);
            desc = (TextView) findViewById(R.id.desc);
            borderTop = findViewById(R.id.borderTop);
        }
    }

    class ViewAdapter extends ViewHolderAdapter<XViewHolder> {

        List<UserProgramHistoryBean> items;

        @Override
        public XViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new XViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.train_dynamic_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(XViewHolder holder, int position) {
            UserProgramHistoryBean item = getItem(position);
            // The user may not be cached yet. In that case every field of the row is blanked, so a
            // recycled view does not keep the previous user's data, and the row is filled after
            // checkUser's fetch triggers a redraw.
            UserBean user = UserManager.getInstance().getCachedUser(item.getUserId());
            ViewUtil.updateUserIdentifier(holder.userIdentifier,user);
            if(user!=null){
                holder.avatar.setImageId(user.getAvatar(), "small2");
                holder.userName.setText(user.getUsername());
                // Gender 2 shows the female icon, 1 the male icon, and any other value no icon.
                if(user.getGender()==2){
                    holder.userName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.female,0);
                }else if(user.getGender()==1){
                    holder.userName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.male,0);
                } else {
                    holder.userName.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
                }
                // The relative time since the history's time is followed by a fixed text suffix.
                holder.desc.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), item.getTime())+"完成训练");
            }else{
                holder.avatar.setImageBitmap(null);
                holder.userName.setText(null);
                holder.userName.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
                holder.desc.setText(null);
            }

            // Only the first row shows its top border.
            holder.borderTop.setVisibility(position != 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public UserProgramHistoryBean getItem(int position) {
            // Assumes items is not null; getCount returns 0 while it is null.
            return items.get(position);
        }

        public long getLastItemId() {
            // Gives the id of the last row, or 0 when the list is empty; load-more uses it as its
            // cursor.
            return getCount() > 0 ? items.get(items.size() - 1).getId() : 0;
        }

    }
}
