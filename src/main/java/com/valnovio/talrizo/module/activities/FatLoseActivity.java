/*
 * Lists the lose-fat group recommendations as image rows and opens a recommendation's URL when its
 * row is tapped. init fills the adapter from InfoManager's cached list. When that yields no rows
 * it shows a loader and queries the groups from the network, then reloads and toggles the
 * empty-state text. Each time init runs it also stores the current value of
 * SystemConfigManager.getJzyVersion in PersistentCache, whether or not the query was made.
 */
package com.valnovio.talrizo.module.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.response.RecommendsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.PersistentCache;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.fat_lose_group)
public class FatLoseActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * The single adapter shared by listView, the click listener and reloadUi for the activity's
     * lifetime.
     */
    FatLoseAdapter adapter  = new FatLoseAdapter();
    @Override
    protected void init(Bundle savedInstanceState) {
        setNoResultText("敬请期待");
        listView.setAdapter(adapter);
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object data, View view) {
                // The bean is fetched by position from the adapter; the data argument of the
                // callback is ignored.
                RecommendBean recommend = adapter.getItem(position);
                ProtocolUrlHandler.parseUrl(getActivity(), recommend.getUrl());
                EventLogger.logRecommendClicked(recommend);
            }
        });

        reloadUiNow();

        // Zero rows after the reload means nothing is cached yet, so the network query is sent
        // only then; cached rows are shown without a request.
        if (adapter.getRowCount() == 0) {
            showDefaultLoading();
            InfoManager.getInstance().queryLoseFatGroup(getContext(), new ActionTask.ResultCallback<RecommendsResponseBean>() {
                public void actionFinished(ActionRequest request, ActionResponse response, final RecommendsResponseBean result) {
                    // The loader is dismissed before checking the result so it closes on both
                    // branches.
                    dismissLoading();
                    if (ResponseBean.isSuccess(result)) {
                        reloadUiNow();
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            public void run() {
                                // Run through MainThreadUtil because it updates views. Example: a
                                // successful reply with a null or zero-size recommends list shows
                                // the "敬请期待" text, and one with two items hides it.
                                setNoResultVisibility(result.getRecommends() == null || result.getRecommends().size() == 0);
                            }
                        });
                    } else {
                        // On failure the result is handed to the base class's network error
                        // display and the list keeps whatever it had.
                        showNetworkError(result);
                    }
                }
            });
        }


        // 瘦身营的版本号
        PersistentCache.getInstance().putString("KEYSC_S_CAMP_VERSION", SystemConfigManager.getInstance().getJzyVersion());
        // Persists the cache without blocking init, after the new value has been put.
        PersistentCache.getInstance().saveAsync();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Refills the rows from InfoManager's lose-fat list and redraws them; a null list gives no
        // rows.
        adapter.setRecommends(InfoManager.getInstance().getLoseFats());
        adapter.notifyDataSetChanged();
    }

    static class FatLoseAdapter extends ItemAdapter<FatLoseAdapter.FatLoseViewHolder> {

        List<RecommendBean> recommends = new ArrayList<>();

        @Override
        public int getRowCount() {
            return recommends.size();
        }

        @Override
        public long getItemId(int position) {
            // The bean id serves as the item id, independent of position.
            return recommends.get(position).getId();
        }


        /**
         * Copies the given beans into the adapter's own list, so the caller's list can change
         * afterwards without affecting rows; null just clears them.
         */
        public void setRecommends(List<RecommendBean> recommends) {
            this.recommends.clear();
            if(recommends!=null) this.recommends.addAll(recommends);
        }

        @Override
        public RecommendBean getItem(int position) {
            return recommends.get(position);
        }

        @Override
        public void onBindViewHolder(FatLoseViewHolder holder, int position) {
            RecommendBean recommend = getItem(position);
            // The photo is the only data bound to a row.
            holder.imageView.setImageIdLarge(recommend.getPhoto());
        }

        @Override
        public FatLoseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FatLoseViewHolder(parent);
        }


        static class FatLoseViewHolder extends BaseViewHolder {

            @BindView(R.id.imageView)
            LazyLoadingImageView imageView;

            public FatLoseViewHolder(ViewGroup parent) {
                super(parent, R.layout.fats_item);
            }
        }
    }

}
