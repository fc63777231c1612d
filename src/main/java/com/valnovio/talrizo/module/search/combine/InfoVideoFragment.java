/*
 * Shows one search keyword's info-video results as a paged list inside the combined search screen,
 * reading rows from the search cache held by the base fragment as model. Pull-to-refresh requests
 * page 0, and scrolling to the end requests the page after the cache's current index for the
 * keyword. Each successful reply re-renders the list from the cache, not from the reply. The
 * load-more controller is built first in init so the refresh callback can reset its has-more flag
 * once page 0 arrives.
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
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.search_page)
public class InfoVideoFragment extends BaseSearchFragment {

    static class InfoVideoViewHolder extends BaseViewHolder {
        @BindView(R.id.gapTop) View gapTop;
        @BindView(R.id.borderBottom) View borderBottom;
        @BindView(R.id.itemImage) LazyLoadingImageView itemImage;
        @BindView(R.id.itemTitle) TextView itemTitle;

        public InfoVideoViewHolder(ViewGroup parent) {
            super(parent, R.layout.info_video_list_item);
        }
    }

    public static class InfoVideoAdapter extends ItemAdapter<InfoVideoViewHolder> {
        /**
         * Adapter-owned rows; setInfos replaces their contents instead of keeping the caller's
         * list.
         */
        List<InfoBean> infos = new ArrayList<>();

        @Override
        public InfoBean getItem(int rowIndex) {
            return infos.get(rowIndex);
        }

        @Override
        public int getRowCount() {
            return infos.size();
        }

        /**
         * Clears then copies, so a null argument leaves an empty list and a row count of zero.
         */
        public void setInfos(List<InfoBean> infos) {
            this.infos.clear();
            if (infos != null) {
                this.infos.addAll(infos);
            }
        }

        @Override
        public InfoVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new InfoVideoViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(InfoVideoViewHolder holder, int rowIndex) {
            final InfoBean info = infos.get(rowIndex);
            holder.itemImage.setImageIdLarge(info.getPhoto());
            holder.itemTitle.setText(info.getTitle());

            // Only the image is clickable; it opens the detail screen for the info captured in
            // this bind.
            holder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startInfoDetail(AppUtil.getIContext(v.getContext()), info);
                }
            });

            // Spacing goes only between rows: with three rows, row 0 hides its gap while rows 1
            // and 2 show it, and only row 2 shows the bottom border.
            holder.gapTop.setVisibility(rowIndex == 0 ? View.GONE : View.VISIBLE);
            holder.borderBottom.setVisibility(rowIndex == infos.size() - 1 ? View.VISIBLE : View.GONE);
        }
    }

    @BindView(R.id.listView)
    RecyclerView listView;
    @BindObj
    InfoVideoAdapter adapter;

    LoadMoreUtil.LoadMoreController loadMoreController;

    /**
     * Sets up load-more, then pull-to-refresh, then attaches the adapter, and refreshes only when
     * the cache yields no rows for the keyword.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        // 20 results per page
        loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(final RecyclerView listView, final LoadMoreUtil.LoadMoreCallback callback) {
                // Asks for the page after the last one the cache recorded for this keyword; for
                // example, index 2 requests page 3.
                model.searchInfoVideos(getContext(), keyword, model.getInfoVideoPageIndex(keyword) + 1, new ActionTask.ResultCallback<InfosResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean responseBean) {
                        boolean success = ResponseBean.isSuccess(responseBean);
                        boolean hasMore = false;
                        if (success) {
                            // The page size of 20 matches the size given to the load-more setup,
                            // so both use the same page length.
                            hasMore = ResponseBean.hasMore(responseBean.isLast(), responseBean.getInfos(), 20);
                        }

                        if (success) {
                            reloadUiIfReady();
                        }
                        // Called for both outcomes; on failure hasMore stays false.
                        callback.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });
        listView.addFollowUpTopGap(15);
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                InfoVideoFragment.this.listView.setSelection(0);
                // Page 0 restarts paging from the first page.
                model.searchInfoVideos(AppManager.getInstance().getAppContext(), keyword, 0, new ActionTask.ResultCallback<InfosResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, InfosResponseBean responseBean) {
                        // The refresh indicator stops whether or not the request succeeded.
                        listView.setLoading(false);
                        boolean success = ResponseBean.isSuccess(responseBean);
                        boolean hasMore = false;
                        if (success) {
                            hasMore = ResponseBean.hasMore(responseBean.isLast(), responseBean.getInfos(), 20);
                        }

                        if (success) {
                            reloadUiIfReady();
                            // The empty-result view is updated only after success; a failed reply
                            // shows the network error instead.
                            setNoResultVisibility(adapter.getRowCount() == 0);
                        } else {
                            showNetworkError(responseBean);
                        }
                        // A refresh resets paging, and a failed refresh clears the has-more flag.
                        if (loadMoreController != null) {
                            loadMoreController.setHasMore(hasMore);
                        }
                    }
                });
            }
        });
        listView.setAdapter(adapter);
        reloadUiIfReady();
        // Cached results are shown without a new request; only an empty cache starts the first
        // page-0 load.
        if (adapter.getRowCount() == 0) {
            listView.refresh(true);
        }
    }

    @Override
    protected void onRefresh(String keyword) {
        // Starts pull-to-refresh, which runs the page-0 request in the listener set up in init.
        listView.refresh(true);
    }

    @Override
    protected void reloadUi(CombineSearchCache model) {
        // Rows come from the cache for the current keyword; since the whole list is replaced,
        // every row is redrawn.
        adapter.setInfos(model.getInfoVideos(keyword));
        adapter.notifyDataSetChanged();
    }
}
