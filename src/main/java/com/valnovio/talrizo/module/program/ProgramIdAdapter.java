/*
 * Shows a vertical list of program rows keyed by program ID, drawing title, photo, difficulty,
 * session count and play count from the ProgramManager cache when each row binds. Setting the IDs
 * copies them into the adapter's list and runs one scan that collects programs and play stats
 * missing from the cache, sending each group as its own request. Each successful request refreshes
 * the whole list on the UI thread, so a list missing both kinds of data can refresh twice. Rows
 * bind with partial or empty content until that data arrives. Tapping a row's content area opens
 * that program's detail screen.
 */
package com.valnovio.talrizo.module.program;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ProgramStatsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.RatingBar;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProgramIdAdapter extends ItemAdapter<ProgramIdAdapter.ProgramIdViewHolder> {
    boolean showVipIndicator = true;
    /**
     * The adapter's own ID list: setProgramsIds clears it and copies the given entries, keeping
     * order and duplicates.
     */
    List<Integer> programIds = new ArrayList();

    // Requests programs and play stats that are not cached yet, refreshing the list when they arrive.
    private void loadMissingPrograms() {
        List<Integer> missingProgramIds = new ArrayList();
        List<Integer> missingProgramStateIds = new ArrayList();
        // A single pass checks both caches per ID, so an ID can land in neither, one or both
        // missing lists.
        for (Integer pid : this.programIds) {
            ProgramBean program = ProgramManager.getInstance().getCachedProgram(pid.intValue());
            if (program == null) {
                missingProgramIds.add(pid);
            }
            ProgramStatBean state = ProgramManager.getInstance().getCachedProgramState(pid.intValue());
            if (state == null) {
                missingProgramStateIds.add(pid);
            }
        }
        // The application context, not an activity, is used for both requests.
        Context ctx = AppManager.getInstance().getAppContext();
        // Each list is sent only when non-empty, so a fully cached list sends nothing and no
        // refresh follows.
        if (missingProgramIds.size() > 0) {
            ProgramManager.getInstance().queryPrograms(ctx, missingProgramIds, new ActionTask.ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse webResponse, ProgramResponseBean resp) {
                    // A failed response triggers no refresh; rows keep showing whatever the cache
                    // held at bind time.
                    if (ResponseBean.isSuccess(resp)) {
                        ProgramIdAdapter.this.refreshOnUiThread();
                    }
                }
            });
        }
        if (missingProgramStateIds.size() > 0) {
            ProgramManager.getInstance().queryProgramStates(ctx, missingProgramStateIds, new ActionTask.ResultCallback<ProgramStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse webResponse, ProgramStatsResponseBean resp) {
                    if (ResponseBean.isSuccess(resp)) {
                        ProgramIdAdapter.this.refreshOnUiThread();
                    }
                }
            });
        }
    }

    @Override
    public int getRowCount() {
        return this.programIds != null ? this.programIds.size() : 0;
    }

    public void setProgramsIds(Collection<Integer> programIds) {
        this.programIds.clear();
        // Null leaves an empty list, and the following scan then has nothing to request.
        if (programIds != null) {
            this.programIds.addAll(programIds);
        }
        loadMissingPrograms();
    }

    public void setShowVipIndicator(boolean showVipIndicator) {
        this.showVipIndicator = showVipIndicator;
    }

    @Override
    public Integer getItem(int position) {
        return (Integer) this.programIds.get(position);
    }

    @Override
    public void onBindViewHolder(ProgramIdViewHolder viewHolder, final int position) {
        String title;
        String countText;
        long pc;
        // The top border shows only on the first row, the
        // bottom border only on the last, and the gap on every row but the first. A single row
        // shows both borders.
        int visibility = View.GONE;
        viewHolder.borderTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        View borderBottom = viewHolder.borderBottom;
        if (position == getRowCount() - 1) {
            visibility = View.VISIBLE;
        }
        borderBottom.setVisibility(visibility);
        viewHolder.gapTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // Final so the click listener below keeps this row's ID after the holder is reused.
        final int programId = ((Integer) getItem(position)).intValue();
        ProgramBean programBean = ProgramManager.getInstance().getCachedProgram(programId);
        ProgramStatBean stat = ProgramManager.getInstance().getCachedProgramState(programId);
        viewHolder.itemImage.setImageIdLarge(programBean != null ? programBean.getPhoto() : null);
        TextView titleView = viewHolder.itemTitle;
        if (programBean != null) {
            title = programBean.getTitle();
        } else {
            title = null;
        }
        titleView.setText(title);
        TextView countView = viewHolder.itemCount;
        // The count is the size of the program's daily list with a fixed suffix, for example 21
        // entries give "21" plus the suffix; with no program or no daily list the text is null.
        if (programBean == null || programBean.getProgramDailyList() == null) {
            countText = null;
        } else {
            countText = programBean.getProgramDailyList().size() + "次";
        }
        countView.setText(countText);
        RatingBar ratingBar = viewHolder.itemDiff;
        // Without a cached program the rating drops to 0 rather than keeping a recycled row's
        // value.
        ratingBar.setRating(programBean != null ? programBean.getDifficulty() : 0);
        // The play count falls back in order: the cached stat first, then the program's own play
        // count, then 0; for example with no stat and a program count of 120, the row shows 120.
        if (stat != null) {
            pc = stat.getPlayCount();
        } else if (programBean == null || programBean.getPlayCount() == null) {
            pc = 0;
        } else {
            pc = programBean.getPlayCount().longValue();
        }
        viewHolder.itemPlayCount.setText(pc + "人训练过");
        viewHolder.indicatorNew.setVisibility(ProgramManager.getInstance().isNewest(programId) ? View.VISIBLE : View.GONE);
        // The fee badge is hidden on every row in this adapter, whatever the program's fee state.
        viewHolder.indicatorFee.setVisibility(View.GONE);
        View indicatorFree = viewHolder.indicatorFree;
        // The free badge shows only when ProgramBean.isFree reports the program as free.
        indicatorFree.setVisibility(!ProgramBean.isFree(programBean) ? View.GONE : View.VISIBLE);
        // The click is bound to the content area, not the image, and is reset on each bind.
        viewHolder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlowUtil.startProgramDetail(AppUtil.getIContext(view.getContext()), programId, null, null);
            }
        });
    }

    @Override
    public ProgramIdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProgramIdViewHolder(parent);
    }

    public static class ProgramIdViewHolder extends BaseViewHolder {
        @BindView(R.id.borderBottom)
        View borderBottom;
        @BindView(R.id.borderTop)
        View borderTop;
        @BindView(R.id.gapTop)
        View gapTop;
        @BindView(R.id.indicatorFee)
        View indicatorFee;
        @BindView(R.id.indicatorFree)
        View indicatorFree;
        @BindView(R.id.indicatorNew)
        View indicatorNew;
        @BindView(R.id.itemContent)
        View itemContent;
        @BindView(R.id.itemCount)
        TextView itemCount;
        @BindView(R.id.itemDiff)
        RatingBar itemDiff;
        @BindView(R.id.itemImage)
        LazyLoadingImageView itemImage;
        @BindView(R.id.itemPlayCount)
        TextView itemPlayCount;
        @BindView(R.id.itemTitle)
        TextView itemTitle;

        public ProgramIdViewHolder(ViewGroup parent) {
            super(parent, R.layout.program_item);
        }
    }
}
