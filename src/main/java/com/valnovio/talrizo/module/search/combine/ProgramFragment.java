/*
 * Shows one keyword's program results from the search cache held by the base fragment and labels
 * each row with a play count. Whenever the rows are replaced, the adapter asks the program manager
 * for stats of programs it has no cached stat for, and redraws after a successful reply. Rows
 * therefore bind first with the program's own count and later with the manager's cached stat.
 * Pull-to-refresh re-runs the search without paging, and init refreshes only when the cache is
 * empty.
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
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.response.ProgramStatsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@BindLayout(R.layout.search_page)
public class ProgramFragment extends BaseSearchFragment {

    static class ProgramViewHolder extends BaseViewHolder {
        @BindView(R.id.itemImage) LazyLoadingImageView itemImage;
        @BindView(R.id.itemTitle) TextView itemTitle;
        @BindView(R.id.itemPlayCount) TextView itemPlayCount;
        @BindView(R.id.badgeFree)View badgeFree;

        public ProgramViewHolder(ViewGroup parent) {
            super(parent, R.layout.search_all_item_program_item_sub_item);
        }
    }

    public static class ProgramAdapter extends ItemAdapter<ProgramViewHolder> {
        /**
         * Adapter-owned rows; setPrograms clears and copies them, then requests any missing stats.
         */
        List<ProgramBean> programs = new ArrayList<>();

        // Queries the stats of programs not yet cached and refreshes the list once they arrive
        private void loadMissingStates() {
            if (programs.size() > 0) {
                // A set drops duplicate ids, so a program listed twice is queried once.
                final Set<Integer> programIds = new HashSet<Integer>();
                for (ProgramBean p : programs) {
                    // Only programs with no cached stat are queried; if every program is cached,
                    // no request is sent.
                    if (ProgramManager.getInstance().getCachedProgramState(p.getId()) == null) {
                        programIds.add(p.getId());
                    }
                }
                if (programIds.size() > 0) {
                    ProgramManager.getInstance().queryProgramStates(AppManager.getInstance().getAppContext(), programIds, new ActionTask.ResultCallback<ProgramStatsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatsResponseBean responseBean) {
                            // A failed query leaves rows showing their fallback counts; success
                            // triggers a redraw, so rows re-read the manager's cache.
                            if (ResponseBean.isSuccess(responseBean)) {
                                refreshOnUiThread();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getRowCount() {
            return programs.size();
        }

        public void setPrograms(List<ProgramBean> programs) {
            this.programs.clear();
            if (programs != null) {
                this.programs.addAll(programs);
            }
            // Runs on every replacement, including a null or empty list, where it sends nothing.
            this.loadMissingStates();
        }

        @Override
        public ProgramBean getItem(int rowIndex) {
            return programs.get(rowIndex);
        }

        @Override
        public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProgramViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(ProgramViewHolder holder, int rowIndex) {
            final ProgramBean program = programs.get(rowIndex);
            // Null when the manager holds no stat for this id yet.
            ProgramStatBean ps = ProgramManager.getInstance().getCachedProgramState(program.getId());
            holder.itemImage.setImageIdLarge(program.getPhoto());
            holder.itemTitle.setText(program.getTitle());
            // Count precedence is the cached stat, then the program's own boxed count, then 0; for
            // example, no stat and a null count gives 0.
            long count = 0;
            if (ps != null) {
                count = ps.getPlayCount();
            } else if (program.getPlayCount() != null) {
                count = program.getPlayCount();
            }
            // The count is embedded in a fixed text.
            holder.itemPlayCount.setText("共" + count + "人练过");
            // Only the image opens the detail screen, which is given just the program id.
            holder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startProgramDetail(AppUtil.getIContext(v.getContext()), program.getId(), null, null);
                }
            });
            // The badge is set on every bind, so a recycled row never keeps another program's
            // badge.
            holder.badgeFree.setVisibility(ProgramBean.isFree(program) ? View.VISIBLE : View.GONE);
        }
    }

    @BindView(R.id.listView)
    RecyclerView listView;
    @BindObj
    ProgramAdapter adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        listView.addFollowUpTopGap(12);
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listView.setSelection(0);
                model.searchPrograms(AppManager.getInstance().getAppContext(), keyword, new Callback2<List<ProgramBean>>() {
                    @Override
                    public void callback(List<ProgramBean> object) {
                        // The list passed to the callback is unused; rows are reloaded from the
                        // cache on the main thread.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setLoading(false);
                                reloadUiIfReady();
                                // No success check is made here; the empty-result view follows the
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
        // Cached results are shown without a request; only an empty cache starts the first search.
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
        // setPrograms also starts the stats query for uncached ids, so each reload may send one
        // request.
        adapter.setPrograms(model.getPrograms(keyword));
        adapter.notifyDataSetChanged();
    }
}
