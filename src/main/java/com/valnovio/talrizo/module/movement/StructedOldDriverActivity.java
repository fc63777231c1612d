/*
 * Shows a paged, pull-to-refresh list of structured trainings from MovementManager's cached
 * old-driver page, with each row showing the title, a description, the passenger count and the
 * driver's avatar and name. The activity keeps no list of its own. Network loads update the
 * MovementManager cache, then request a UI reload, and reloadUi copies the cached page into the
 * adapter. The adapter's setItems asks UserManager for drivers missing from its user and stat
 * caches, and on success redraws so rows pick up avatar, name and name colour. Load-more asks for
 * the cached page index plus one, while refresh always restarts at page 0.
 */
package com.valnovio.talrizo.module.movement;

import android.os.Bundle;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.data.PageResult;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshImpl;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.LoadMoreHelper;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StructedOldDriverActivity extends BaseActivityPh {

    /**
     * Used as the request size for every load, as LoadMoreHelper's page size, and as the threshold
     * in ResponseBean.hasMore, so changing it changes both how much is fetched and how the end of
     * the list is detected.
     */
    final int pageSize = 20;

    /**
     * Static nested adapter that holds no activity reference. Driver data is read from
     * UserManager's caches only at bind time, so rows drawn before the user queries return show
     * the training without avatar or name.
     */
    static class DriverListAdapter extends BaseAdapter {

        /**
         * Owned by the adapter and refilled in place by setItems, so the reference never changes.
         */
        List<StructuredTrainingBean> items = new ArrayList<StructuredTrainingBean>();

        // Fetches user info and stats of drivers that are not cached yet; 0 means no driver
        private void loadDriverInfo() {
            // Sets collapse duplicates: three trainings by driver 7 put id 7 in the query only
            // once.
            Set<Long> userIdSet = new HashSet<Long>();
            Set<Long> userLongInfoIdSet = new HashSet<Long>();
            for(StructuredTrainingBean d : items) {
                // Users and stats are cached separately, so a driver found in one cache but not
                // the other is queried from only one endpoint.
                if(UserManager.getInstance().getCachedUser(d.getDriverId())==null) userIdSet.add(d.getDriverId());
                if(UserManager.getInstance().getCachedUserState(d.getDriverId())==null) userLongInfoIdSet.add(d.getDriverId());
            }
            // The long literal boxes to Long, so it matches the set's elements. A plain 0 would
            // box to Integer and remove nothing.
            userIdSet.remove(0l);
            userLongInfoIdSet.remove(0l);
            // Skipped when every driver is already cached, so a fully cached list causes no
            // network call.
            if (userIdSet.size() > 0) {
                UserManager.getInstance().queryUsers(App.getInstance().getContext(), userIdSet, new ActionTask.ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest vollery, ActionResponse volleryJson, UsersResponseBean volleryResult) {
                        // Redraws only on success. On failure, rows keep their avatar and name
                        // hidden until the next setItems queries again.
                        if(ResponseBean.isSuccess(volleryResult)){
                            notifyChanged();
                        }
                    }
                });
            }
            if (userLongInfoIdSet.size() > 0) {
                UserManager.getInstance().queryUserStates(App.getInstance().getContext(), userLongInfoIdSet, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest vollery, ActionResponse volleryJson, UserStatsResponseBean volleryResult) {
                        if(ResponseBean.isSuccess(volleryResult)){
                            notifyChanged();
                        }
                    }
                });
            }
        }
        /**
         * Fills one row from the training and the cached driver data. For example, a passenger
         * count of 12 shows "12人正在练".
         */
        private void bindItemView(View itemView, final StructuredTrainingBean item) {
            TextView itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
            TextView itemSubTitle = (TextView) itemView.findViewById(R.id.itemSubTitle);
            TextView itemDesc = (TextView) itemView.findViewById(R.id.itemDesc);
            LazyLoadingImageView itemUserAvatar = (LazyLoadingImageView) itemView.findViewById(R.id.itemUserAvatar);
            ImageView itemIdentifier = (ImageView) itemView.findViewById(R.id.itemIdentifier);
            TextView itemUserName = (TextView) itemView.findViewById(R.id.itemUserName);

            itemTitle.setText(item.getTitle());
            itemSubTitle.setText(StructuredTrainingBean.getDesc(item, "，", true));
            itemDesc.setText(item.getPassengerCount() + "人正在练");
            itemDesc.setVisibility(View.VISIBLE);

            UserBean user = UserManager.getInstance().getCachedUser(item.getDriverId());
            UserStatBean longInfo = UserManager.getInstance().getCachedUserState(item.getDriverId());
            // Both the visible and hidden states are set on every bind because convertView is
            // recycled. Otherwise a row with no cached driver could keep the avatar and name of an
            // earlier row.
            itemUserAvatar.setImageIdMediumRound(user!=null?user.getAvatar():null);
            itemUserName.setText(user!=null?user.getUsername():null);
            itemUserAvatar.setVisibility(user==null?View.GONE:View.VISIBLE);
            itemUserName.setVisibility(user!=null?View.VISIBLE:View.GONE);

            ViewUtil.updateUserIdentifier(itemIdentifier, user);
            // longInfo is null while the driver's stats are not cached yet.
            com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(itemUserName, longInfo, 0xFF3A3C4B);

            // The avatar has its own click listener, so a tap on it opens the driver's profile
            // rather than the row's plan preview.
            itemUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts the view's context to ControllerHost, so the hosting activity must
                    // implement it.
                    FlowUtil.startUserProfile((ControllerHost) v.getContext(), item.getDriverId());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startStructedPlanPreview((ControllerHost) v.getContext(), item);
                }
            });
        }
        /**
         * The callbacks don't fix which thread they run on. Posting through MainThreadUtil keeps
         * notifyDataSetChanged on the UI thread.
         */
        private void notifyChanged() {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside items.
         */
        public StructuredTrainingBean getTraining(int index) {
            return items.get(index);
        }
        /**
         * A null list simply clears the rows. The method does not notify the list view; reloadUi
         * does that right after. Each call runs loadDriverInfo again, so drivers still missing are
         * queried on every reload.
         */
        public void setItems(List<StructuredTrainingBean> newItems) {
            items.clear();
            if (newItems!=null) items.addAll(newItems);
            loadDriverInfo();
        }
        @Override
        public int getCount() {
            return items!=null?items.size():0;
        }
        @Override
        public Object getItem(int position) {
            return getTraining(position);
        }
        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_train_item_struct_subitem, parent, false);
            }
            bindItemView(convertView, getTraining(position));
            // Borders are set on every bind, since the layout is shared and recycled views keep
            // earlier visibility.
            convertView.findViewById(R.id.borderTop).setVisibility(View.GONE);
            convertView.findViewById(R.id.borderBottom).setVisibility(View.VISIBLE);
            return convertView;
        }
    }

    StructedOldDriverActivity.DriverListAdapter adapter = new StructedOldDriverActivity.DriverListAdapter();

    @Override
    protected void reloadUi(ModelNotifier from) {
        // The cached page is null before any load succeeds, and the list is then emptied.
        PageResult<StructuredTrainingBean> page = MovementManager.getInstance().getCachedOldDrivers();
        adapter.setItems(page!=null?page.getItems():null);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.struct_old_driver);

        final ListView listView = (ListView) findViewById(R.id.listView);

        final LoadMoreHelper.Controller helper = LoadMoreHelper.attach(listView, pageSize, new LoadMoreHelper.LoadMoreListener() {

            @Override
            public void onLoadMore(final ListView listView1, final LoadMoreHelper.DoneListener doneListener) {
                PageResult<StructuredTrainingBean> page = MovementManager.getInstance().getCachedOldDrivers();
                // Example: a cached page index of 2 asks for page 3. With no cached page it asks
                // for page 0.
                int pageIndex = page!=null?(page.getPageIndex()+1):0;
                MovementManager.getInstance().loadOldDrivers(getContext(), pageIndex, pageSize, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest vollery, ActionResponse volleryJson, StructuredTrainingsResponseBean volleryResult) {
                        // The list's loading state is cleared before the helper is told the
                        // outcome, whether the request succeeded or not.
                        listView.setLoading(false);
                        boolean result = ResponseBean.isSuccess(volleryResult);
                        // hasMore stays false on failure, so a failed load-more reports done with
                        // no further pages.
                        boolean hasMore = false;
                        if (result) {
                            // hasMore is derived from the server's isLast flag, the number of
                            // trainings returned, and pageSize.
                            hasMore = ResponseBean.hasMore(volleryResult.isLast(), volleryResult.getTrainings(), pageSize);
                        }
                        doneListener.onDone(result, hasMore);
                        // Reloads only after a successful response, so a failed page leaves the
                        // shown rows unchanged.
                        if (result) requestReloadUi();
                    }
                });
            }
        });
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new ListView.SimpleRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always asks for page 0.
                MovementManager.getInstance().loadOldDrivers(getContext(), 0, pageSize, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest vollery, ActionResponse volleryJson, StructuredTrainingsResponseBean volleryResult) {
                        listView.setLoading(false);
                        if (ResponseBean.isSuccess(volleryResult)) {
                            requestReloadUi();
                            // Resets the helper's end-of-list flag, so load-more works again after
                            // an earlier load reached the end.
                            helper.setHasMore(ResponseBean.hasMore(volleryResult.isLast(), volleryResult.getTrainings(), pageSize));
                        } else {
                            // Only refresh shows a network error. Load-more failure just reports
                            // done with no more pages.
                            showNetworkError(volleryResult);
                        }
                    }
                });
            }
        });

        listView.setAdapter(adapter);
        requestReloadUi();
        // If the adapter is still empty here, a refresh loads page 0. Otherwise the helper takes
        // its hasMore flag from the cached page.
        if (adapter.getCount() == 0) {
            ((PullToRefreshImpl) listView).refresh(true);
        } else {
            helper.setHasMore(MovementManager.getInstance().getCachedOldDrivers().isHasMore());
        }
    }

    @BindClick(R.id.wantBeDriver)
    public void onWantBeDriverClicked(View v) {
        EventLogger.logEvent("click_want_be_old_driver");
        // Logs the click and then opens square selection, passing 0.
        FlowUtil.startSquareSelect(getBaseActivity(), 0);
    }
}
