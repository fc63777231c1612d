/*
 * Shows training plan template search results for the current keyword in a pull-to-refresh list
 * backed by the shared CombineSearchCache model. A refresh asks the cache to search for the
 * keyword. The callback is moved onto the UI thread, where it stops the loading state, asks for a
 * UI reload and updates the no-result view from the adapter's row count. reloadUi copies the
 * cached templates for the keyword into the adapter. Each row shows the plan image, a badge when
 * the plan is new, and opens the plan preview when the image is tapped.
 */
package com.valnovio.talrizo.module.search.combine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.search_page)
public class TpFragment extends BaseSearchFragment {
    @BindView(R.id.listView)
    RecyclerView listView;

    @BindObj
    TpAdapter adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Jump back to the first row before searching, so refreshed results start at the
                // top.
                listView.setSelection(0);
                ((CombineSearchCache)model).searchTps(AppManager.getInstance().getAppContext(), keyword, new Callback2<List<TrainingPlanTemplate>>() {
                    @Override
                    public void callback(List<TrainingPlanTemplate> trainingPlanBeans) {
                        // The search callback may arrive off the main thread, so every view change
                        // is posted to the UI thread.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setLoading(false);
                                reloadUiIfReady();
                                // Checked only after the reload, so the empty view reflects the
                                // freshly loaded rows and not the old ones.
                                setNoResultVisibility(adapter.getRowCount() == 0);
                            }
                        });
                    }
                });
            }
        });

        // The adapter is attached before the first reload, so any results already cached for this
        // keyword appear at once.
        listView.setAdapter(adapter);
        reloadUiIfReady();
        // A new search starts only when the cache has nothing for this keyword, so returning to a
        // filled tab does not search again.
        if (adapter.getRowCount() == 0) {
            listView.refresh(true);
        }
    }

    @Override
    protected void reloadUi(CombineSearchCache model) {
        // setTps clears and copies the list, so a null from the cache just leaves the adapter
        // empty.
        adapter.setTps(model.getTps(keyword));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRefresh(String keyword) {
        listView.refresh(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds every row whenever the fragment starts, so per-row state such as the new badge
        // is read again.
        adapter.notifyDataSetChanged();
    }

    public static class TpAdapter extends ItemAdapter<TpViewHolder> {
        /**
         * The adapter owns this list; setTps replaces its contents but never the list object
         * itself.
         */
        List<TrainingPlanTemplate> trainingPlans = new ArrayList<TrainingPlanTemplate>();

        @Override
        public int getRowCount() {
            return trainingPlans.size();
        }

        public void setTps(List<TrainingPlanTemplate> list) {
            trainingPlans.clear();
            // A null list leaves the adapter with zero rows, which the fragment shows as no
            // result.
            if (list != null) {
                trainingPlans.addAll(list);
            }
        }


        @Override
        public TrainingPlanTemplate getItem(int row) {
            return trainingPlans.get(row);
        }

        @Override
        public void onBindViewHolder(TpViewHolder holder, final int position) {
            final TrainingPlanTemplate tp = trainingPlans.get(position);

            holder.imageView.setImageIdLarge(tp.getImgUrl());
            // The badge appears only for templates that SyllabusManager reports as new, and is
            // removed from layout otherwise.
            holder.badgeNew.setVisibility(SyllabusManager.getInstance().isNewSyllabus(tp.getId()) ? View.VISIBLE : View.GONE);
            // Sets the spacing below each item to 12dp, touching layout only when the height
            // differs; any exception here is swallowed so binding still finishes.
            try {
                int border = ViewUtil.dipToPx(holder.itemView.getContext(), 12);
                if (border != holder.borderBottom.getLayoutParams().height) {
                    holder.borderBottom.getLayoutParams().height = border;
                    holder.borderBottom.requestLayout();
                }

            } catch (Exception e) {
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The template is captured at bind time, so a tap opens the plan bound to this
                    // row.
                    FlowUtil.startSyllabusPreview(AppUtil.getIContext(v.getContext()), tp.getId(), null);
                }
            });
        }

        @Override
        public TpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TpViewHolder(parent);
        }
    }


    static class TpViewHolder extends BaseViewHolder {
        @BindView(R.id.itemImage)
        LazyLoadingImageView imageView;

        @BindView(R.id.itemNew)
        View badgeNew;

        @BindView(R.id.borderBottom)
        View borderBottom;


        public TpViewHolder(ViewGroup parent) {
            // Each holder inflates the syllabus sub-item layout into the given parent.
            super(parent, R.layout.home_train_item_syllabus_subitem);
        }
    }


}
