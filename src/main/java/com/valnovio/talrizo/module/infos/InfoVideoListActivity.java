/*
 * Shows a paged list of infos for one category, read from "KEY_I_CAT". Pull-to-refresh calls
 * refreshInfos, and load-more calls loadMoreInfos with the last shown info id as the cursor. On
 * success both call reloadUiNow, and reloadUi copies InfoManager's cached infos and more-available
 * flag for the category into the adapter and the load-more controller. Tapping a row's image opens
 * that info's detail screen.
 */
package com.valnovio.talrizo.module.infos;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.info_video_list)
public class InfoVideoListActivity extends BaseActivityPh {
    @BindView(R.id.listView)
    RecyclerView listView;

    int catId;
    /**
     * One page size for two uses: LoadMoreUtil gets it, and so does the hasMore computation in
     * both callbacks.
     */
    final int pageSize = 20;
    LoadMoreUtil.LoadMoreController loadMoreHelper;
    VideoListAdapter adapter = new VideoListAdapter();

    @Override
    protected void init(Bundle savedInstanceState) {
        // getInt gives 0 when the key is missing.
        catId = savedInstanceState.getInt("KEY_I_CAT");

        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(final RecyclerView adapterView, final LoadMoreUtil.LoadMoreCallback callback) {
                // The cursor is the id of the last listed info, or 0 when the list is empty.
                InfoManager.getInstance().loadMoreInfos(getContext(), catId, adapter.getLastInfoId(), new ActionTask.ResultCallback<InfosResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, InfosResponseBean responseBean) {
                        boolean success = ResponseBean.isSuccess(responseBean);
                        // The short-circuit keeps a failed response from being read for isLast and
                        // infos.
                        boolean hasMore = success && ResponseBean.hasMore(responseBean.isLast(), responseBean.getInfos(), pageSize);
                        // A failed load-more only tells the controller it failed; no error is
                        // shown.
                        callback.setLoadMoreFinished(success, hasMore);
                        if (success)
                            reloadUiNow();
                    }
                });
            }
        });

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                InfoManager.getInstance().refreshInfos(getContext(), catId, new ActionTask.ResultCallback<InfosResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, InfosResponseBean responseBean) {
                        // Stops the pull indicator on every outcome.
                        listView.setLoading(false);

                        boolean success = ResponseBean.isSuccess(responseBean);
                        boolean hasMore = success && ResponseBean.hasMore(responseBean.isLast(), responseBean.getInfos(), pageSize);
                        // A failed refresh turns load-more off, since hasMore is false whenever
                        // success is false.
                        loadMoreHelper.setHasMore(hasMore);
                        if (success)
                            reloadUiNow();
                        else
                            showNetworkError(responseBean);
                    }
                });
            }
        });
        listView.setAdapter(adapter);

        // Fills the list from cache first. The refresh call below is told whether that cached list
        // was empty.
        reloadUiNow();
        listView.refresh(adapter.getRowCount() == 0);
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        // Overwrites the more-available flag the callbacks set with InfoManager's value.
        // loadMoreHelper is assigned before the first reloadUiNow in init, so it is non-null here.
        loadMoreHelper.setHasMore(InfoManager.getInstance().hasMore(catId));
        adapter.setInfos(InfoManager.getInstance().getCachedInfos(catId));
        adapter.notifyDataSetChanged();
    }


    static class VideoItemHolder extends BaseViewHolder {
        @BindView(R.id.itemImage)
        LazyLoadingImageView imageView;
        @BindView(R.id.itemTitle)
        TextView textView;
        @BindView(R.id.borderTop)
        View borderTop;
        @BindView(R.id.gapTop)
        View gapTop;
        @BindView(R.id.borderBottom)
        View borderBottom;

        public VideoItemHolder(ViewGroup parent) {
            super(parent, R.layout.info_video_list_item);
        }
    }

    class VideoListAdapter extends ItemAdapter<VideoItemHolder> {
        List<InfoBean> infos = new ArrayList<>();

        public void addInfos(List<InfoBean> infos) {
            if (infos != null)
                this.infos.addAll(infos);
        }

        @Override
        public int getRowCount() {
            return infos.size();
        }

        /**
         * The id of the last item, or 0 for an empty list. For ids 3, 7 and 11 it returns 11.
         */
        public int getLastInfoId() {
            int lastInfoId = 0;
            if (infos.size() > 0) {
                lastInfoId = infos.get(infos.size() - 1).getId();
            }
            return lastInfoId;
        }

        /**
         * Replaces the content; a null value leaves the adapter empty.
         */
        public void setInfos(List<InfoBean> value) {
            infos.clear();
            addInfos(value);
        }

        @Override
        public InfoBean getItem(int position) {
            return infos.get(position);
        }

        @Override
        public void onBindViewHolder(VideoItemHolder holder, int position) {
            // The first row gets a top border instead of a gap, and the last row gets a bottom
            // border. A single row shows both borders and no gap; in three rows, rows 1 and 2 show
            // gaps and row 2 the bottom border.
            holder.borderTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.gapTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.borderBottom.setVisibility(position == getRowCount() - 1 ? View.VISIBLE : View.GONE);

            final InfoBean info = getItem(position);
            holder.imageView.setImageIdLarge(info.getPhoto());
            holder.textView.setText(info.getTitle());
            // Only the image is clickable, not the whole row.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startInfoDetail(InfoVideoListActivity.this.getHostInterface(), info);
                }
            });
        }

        @Override
        public VideoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoItemHolder(parent);
        }
    }

}
