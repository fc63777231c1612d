/*
 * Shows info results for the current combined-search keyword, reading them from the shared
 * CombineSearchCache rather than holding them itself. Pull-to-refresh and load-more both call
 * model.searchInfos and, on success, go through reloadUiIfReady; reloadUi here rebuilds the
 * adapter from cache.getInfos(keyword). init starts a refresh when the cache has nothing for the
 * keyword, and onRefresh from the base class re-runs that same pull-to-refresh path. The nested
 * adapter fetches missing comment, favourite and praise counts in one batch request and redraws
 * when they arrive.
 */
package com.valnovio.talrizo.module.search.combine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.InfoStatBean;
import com.talrizo.core.bean.response.InfoStatesResponseBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.LoadMoreUtil.LoadMoreController;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@BindLayout(R.layout.search_page)
public class InfoFragment extends BaseSearchFragment {
    @BindObj
    public InfoAdapter adapter;
    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Kept so that pull-to-refresh can reset the has-more flag after reloading page 0.
     */
    LoadMoreController loadMoreHelper;

    @Override
    protected void reloadUi(CombineSearchCache cache) {
        // Load-more and refresh results reach the adapter only through this call, which replaces
        // every row with what the cache holds for keyword.
        adapter.setInfos(cache.getInfos(keyword));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The page size 20 appears here and in both hasMore checks below; they must match, or the
        // has-more decision will disagree with the paging.
        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(com.talrizo.core.ui.recyclerview.RecyclerView listView, final LoadMoreUtil.LoadMoreCallback callback) {
                // Asks for the page after the one the cache records for this keyword: a stored
                // index of 1 gives a request for page 2.
                model.searchInfos(getContext(), keyword, model.getInfoPageIndex(keyword)+1, new ResultCallback<InfosResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean resp) {
                        final boolean success = ResponseBean.isSuccess(resp);
                        boolean hasMore = success && ResponseBean.hasMore(resp.isLast(), resp.getInfos(), 20);
                        if (success) {
                            reloadUiIfReady();
                        }
                        // hasMore is false whenever success is false, so a failure reports no more
                        // pages.
                        callback.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new com.talrizo.core.ui.recyclerview.RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listView.setSelection(0);
                model.searchInfos(AppManager.getInstance().getAppContext(), keyword,  0, new ResultCallback<InfosResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean resp) {
                        // The refresh indicator is cleared first, on both success and failure.
                        listView.setLoading(false);
                        final boolean success = ResponseBean.isSuccess(resp);
                        boolean hasMore = success && ResponseBean.hasMore(resp.isLast(), resp.getInfos(), 20);
                        if (success) {
                            reloadUiIfReady();
                            // The no-result view shows only when a successful reload leaves the
                            // list empty; a failure shows a network error instead and leaves the
                            // view as it was.
                            setNoResultVisibility(adapter.getRowCount() == 0);
                        } else {
                            showNetworkError(resp);
                        }
                        // Skipped while the controller is unset; a failed refresh sets has-more to
                        // false.
                        if (loadMoreHelper!=null) {
                            loadMoreHelper.setHasMore(hasMore);
                        }
                    }
                });
            }
        });


        listView.setAdapter(adapter);

        // Fills the list from the cache first; only an empty result starts a refresh through the
        // list.
        reloadUiIfReady();
        if (adapter.getRowCount() == 0) {
            listView.refresh(true);
        }
    }

    @Override
    protected void onRefresh(String keyword) {
        // The keyword argument is unused here; the base class has already stored it in the keyword
        // field that the refresh request reads.
        listView.refresh(true);
    }

    /**
     * Holds the views of one list_item_infos row.
     */
    static class InfoViewHolder extends BaseViewHolder {
        @BindView(R.id.borderBottom)
        View borderBottom;
        @BindView(R.id.advMark)
        View advMark;
        @BindView(R.id.actionContainer)
        View actionContainer;
        @BindView(R.id.imageView)
        LazyLoadingImageView imageView;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.desc)
        TextView desc;
        @BindView(R.id.commentCount)
        TextView commentCount;
        @BindView(R.id.collectonCount)
        TextView collectionCount;
        @BindView(R.id.praiseCount)
        TextView praisedCount;
        public InfoViewHolder(ViewGroup parent) {
            super(parent, R.layout.list_item_infos);
        }
    }

    public static class InfoAdapter extends ItemAdapter<InfoViewHolder> {

        /**
         * Owned by the adapter: setInfos copies into it instead of keeping the caller's list.
         */
        List<InfoBean> infos = new ArrayList<>();

        public void setInfos(List<InfoBean> infos) {
            // A null list just clears the rows. Each call also starts a state lookup for rows that
            // lack cached counts.
            this.infos.clear();
            if(infos!=null) {
                this.infos.addAll(infos);
            }
            loadInfoStates();
        }

        private void loadInfoStates() {
            if (infos.size() > 0) {
                // The set collapses repeated ids: with ids 5, 7 and 5, where 7 is already cached,
                // the request asks only for {5}.
                Set<Integer> infoIds = new HashSet();
                for(InfoBean info : infos) {
                    InfoStatBean state = InfoManager.getInstance().getCachedInfoState(info.getId());
                    if (state==null) {
                        infoIds.add(info.getId());
                    }
                }
                // No request is sent when the list is empty or every row already has cached state.
                if (infoIds.size()>0) {
                    InfoManager.getInstance().queryInfoState(AppManager.getInstance().getAppContext(), infoIds, new ResultCallback<InfoStatesResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, InfoStatesResponseBean resp) {
                            if (ResponseBean.isSuccess(resp)) {
                                // The response is not read here; the rows are redrawn, and
                                // onBindViewHolder reads their counts from getCachedInfoState.
                                InfoAdapter.this.refreshOnUiThread();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public InfoBean getItem(int position) {
            return infos.get(position);
        }

        @Override
        public int getRowCount() {
            return infos.size();
        }

        @Override
        public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new InfoViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(InfoViewHolder holder, int position) {
            final InfoBean info = infos.get(position);

            holder.title.setText(info.getTitle());
            holder.desc.setText(info.getContent());
            holder.imageView.setImageIdMedium(info.getPhoto());

            // This adapter holds only InfoBean rows, so each bind shows the action row and hides
            // the ad marker.
            holder.actionContainer.setVisibility(View.VISIBLE);
            holder.advMark.setVisibility(View.GONE);

            InfoStatBean stat = InfoManager.getInstance().getCachedInfoState(info.getId());
            // The counts stay blank until a state is cached for this info.
            holder.commentCount.setText(stat!=null ? (""+stat.getCommentCount() ) : "");
            holder.collectionCount.setText(stat!=null ? (""+stat.getFavCount()) : "");
            holder.praisedCount.setText(stat!=null ? (""+stat.getPraiseCount()) : "");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the clicked view's context, so the adapter needs no reference to the
                    // fragment.
                    FlowUtil.startInfoDetail(AppUtil.getIContext(v.getContext()), info);
                }
            });
        }
    };
}
