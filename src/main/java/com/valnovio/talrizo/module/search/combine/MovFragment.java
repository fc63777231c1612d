/*
 * Shows one search keyword's movement results in a single unpaged list, filled from the search
 * cache held by the base fragment as model. Pull-to-refresh asks the model to search again. Then,
 * on the main thread, it stops the indicator, re-renders from the cache and toggles the no-result
 * view. The list handed to the callback is never used directly, and init refreshes only when the
 * cache has no rows yet.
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
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.search_page)
public class MovFragment extends BaseSearchFragment {

    static class MovViewHolder extends BaseViewHolder {

        @BindView(R.id.stItemImage)
        LazyLoadingImageView photo;

        @BindView(R.id.stItemTitle)
        TextView title;

        @BindView(R.id.stItemSubTitle)
        TextView desc;

        public MovViewHolder(ViewGroup parent) {
            super(parent, R.layout.search_all_item_mov_item_sub_item);
        }
    }

    public static class MovAdapter extends ItemAdapter<MovViewHolder> {
        /**
         * Adapter-owned rows; setMovs clears and copies them, treating null as an empty list.
         */
        List<MovementBean> movs = new ArrayList<>();

        @Override
        public MovementBean getItem(int rowIndex) {
            return movs.get(rowIndex);
        }

        @Override
        public int getRowCount() {
            return movs.size();
        }

        public void setMovs(List<MovementBean> movs) {
            this.movs.clear();
            if (movs != null) {
                this.movs.addAll(movs);
            }
        }

        @Override
        public MovViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MovViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(MovViewHolder holder, int rowIndex) {
            final MovementBean mov = movs.get(rowIndex);

            holder.photo.setImageMedium(mov.getPhoto());
            holder.title.setText(mov.getTitle());
            // An empty instrument string is replaced by a fixed placeholder text.
            holder.desc.setText(mov.getInstrument().length() == 0 ? "无器械" : mov.getInstrument());

            // Unlike the other result lists in this package, the whole row opens the movement
            // detail, not just the image.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startMovementDetail(AppUtil.getIContext(v.getContext()), mov);
                }
            });
        }
    }

    @BindView(R.id.listView)
    RecyclerView listView;

    @BindObj
    MovAdapter adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listView.setSelection(0);
                model.searchMovs(AppManager.getInstance().getAppContext(), keyword, new Callback2<List<MovementBean>>() {
                    @Override
                    public void callback(final List<MovementBean> object) {
                        // Views are touched only inside this runnable, which is posted to the main
                        // thread.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setLoading(false);
                                reloadUiIfReady();
                                // No success flag is checked; the empty-result view follows the
                                // row count alone.
                                setNoResultVisibility(adapter.getRowCount() == 0);
                            }
                        });
                    }
                });
            }
        });
        listView.setAdapter(adapter);

        reloadUiIfReady();

        // Cached results are shown without a request; only an empty cache triggers the first
        // search.
        if (adapter.getRowCount() == 0) {
            listView.refresh(true);
        }
    }

    @Override
    protected void onRefresh(String keyword) {
        listView.refresh(true);
    }

    @Override
    protected void reloadUi(CombineSearchCache model) {
        // Replaces all rows with the cache's list for the current keyword and redraws them.
        adapter.setMovs(model.getMovs(keyword));
        adapter.notifyDataSetChanged();
    }
}
