/*
 * Shows a horizontal strip of program cards keyed only by program ID, reading each card's title,
 * photo and play stats from the ProgramManager cache at bind time. Setting the IDs copies them
 * into the adapter's own list and, unless data checking is off, requests any programs missing from
 * the cache, then refreshes the whole strip on the UI thread once the request succeeds. Until that
 * data arrives a card binds with a null image and title. Play stats are never requested here, so
 * the description row stays hidden unless something else has cached them. The fee badge and the
 * update-month label depend on whether the strip sits on the VIP intro page.
 */
package com.valnovio.talrizo.module.program;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class ProgramHorizontalAdapter extends ItemAdapter<ProgramHorizontalAdapter.ProgramHorizontalViewHolder> {
    /**
     * Read only inside loadPrograms, which the two setters run right away, so setCheckData must be
     * called before setProgramIds or setPrograms to affect that load.
     */
    boolean checkData = true;
    /**
     * The adapter's own list: setters clear it and copy entries in, so later changes to the
     * caller's list do not reach the adapter.
     */
    List<Integer> programIds = new ArrayList();
    /**
     * When true, the fee badge is hidden and the update-month label can show.
     */
    private boolean fromVipIntroPage = false;

    static class ProgramHorizontalViewHolder extends BaseViewHolder {
        @BindView(R.id.itemIndicatorNew)
        View badgeNew;
        @BindView(R.id.borderLeft)
        View borderLeft;
        @BindView(R.id.borderRight)
        View borderRight;
        @BindView(R.id.feeIndicator)
        View feeIndicator;
        @BindView(R.id.gapLeft)
        View gapLeft;
        @BindView(R.id.itemDesc)
        TextView itemDesc;
        @BindView(R.id.itemImage)
        LazyLoadingImageView itemImage;
        @BindView(R.id.itemTitle)
        TextView itemTitle;
        @BindView(R.id.programCreateTime)
        TextView programCreateTime;

        public ProgramHorizontalViewHolder(ViewGroup parent) {
            super(parent, R.layout.program_item_horizental);
        }
    }

    // Requests programs that are not cached yet, unless data checking is turned off.
    private void loadPrograms() {
        if (this.checkData) {
            // Duplicate IDs in the strip are added here once per occurrence, so the same ID can
            // appear twice in the request.
            List<Integer> missingProgramIds = new ArrayList();
            for (Integer pid : this.programIds) {
                ProgramBean program = ProgramManager.getInstance().getCachedProgram(pid.intValue());
                if (program == null) {
                    missingProgramIds.add(pid);
                }
            }
            // An empty strip or a fully cached one makes no request at all.
            if (missingProgramIds.size() > 0) {
                // The top activity is passed as the request context, so a request started while no
                // activity is on top depends on how queryPrograms handles that.
                ProgramManager.getInstance().queryPrograms(AppManager.getInstance().getTopActivity(), missingProgramIds, new ActionTask.ResultCallback<ProgramResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse webResponse, ProgramResponseBean programResponseBean) {
                        // A failed request does not refresh, so cards keep their null title and
                        // image until the next set or refresh.
                        if (ResponseBean.isSuccess(programResponseBean)) {
                            ProgramHorizontalAdapter.this.refreshOnUiThread();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getRowCount() {
        return this.programIds != null ? this.programIds.size() : 0;
    }

    public void setCheckData(boolean checkData) {
        this.checkData = checkData;
    }

    public void setFromVipIntroPage(boolean fromVipIntroPage) {
        this.fromVipIntroPage = fromVipIntroPage;
    }

    public void setProgramIds(List<Integer> programIds) {
        this.programIds.clear();
        if (programIds != null) {
            // Null clears the strip to zero rows and still runs loadPrograms, which then has
            // nothing to request.
            this.programIds.addAll(programIds);
        }
        loadPrograms();
    }

    public void setPrograms(List<ProgramBean> programs) {
        this.programIds.clear();
        if (programs != null) {
            for (ProgramBean program : programs) {
                // Only the IDs are kept; the passed beans themselves are not stored, so binding
                // still reads from the cache.
                this.programIds.add(Integer.valueOf(program.getId()));
            }
        }
        loadPrograms();
    }

    @Override
    public Integer getItem(int position) {
        return (Integer) this.programIds.get(position);
    }

    @Override
    public void onBindViewHolder(ProgramHorizontalViewHolder viewHolder, int position) {
        String title;
        int visibility = View.GONE;
        // The left border is on the first item only, the
        // right border on the last only, and the gap on all but the first.
        viewHolder.borderLeft.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        View borderRight = viewHolder.borderRight;
        if (position == getRowCount() - 1) {
            visibility = View.VISIBLE;
        }
        borderRight.setVisibility(visibility);
        viewHolder.gapLeft.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // The ID is captured as a final local so the click listener below opens this row's program
        // even after the holder is recycled for another position.
        final int programId = ((Integer) this.programIds.get(position)).intValue();
        String desc;
        ProgramBean programBean = ProgramManager.getInstance().getCachedProgram(programId);
        viewHolder.itemImage.setImageIdLarge(programBean != null ? programBean.getPhoto() : null);
        TextView titleView = viewHolder.itemTitle;
        if (programBean != null) {
            title = programBean.getTitle();
        } else {
            title = null;
        }
        titleView.setText(title);
        ProgramStatBean stat = ProgramManager.getInstance().getCachedProgramState(programId);
        // With a cached stat, a play count of 42 gives "42" followed by the fixed suffix; with no
        // stat the text is null and the row is hidden below.
        if (stat != null) {
            desc = stat.getPlayCount() + "人训练过";
        } else {
            desc = null;
        }
        viewHolder.itemDesc.setText(desc);
        viewHolder.itemDesc.setVisibility(stat == null ? View.GONE : View.VISIBLE);
        viewHolder.badgeNew.setVisibility(ProgramManager.getInstance().isNewest(programId) ? View.VISIBLE : View.GONE);
        viewHolder.feeIndicator.setVisibility(!ProgramBean.isFree(programBean) && !this.fromVipIntroPage ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind, so a recycled holder never keeps the previous
        // program's ID.
        viewHolder.itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlowUtil.startProgramDetail(AppUtil.getIContext(view.getContext()), programId, null, null);
            }
        });
        // The label needs all three conditions, for example VIP intro page with a cached program
        // that has a create time; the month is formatted with a month-only pattern plus fixed
        // text.
        if (this.fromVipIntroPage && programBean != null && programBean.getCreateTime() != null) {
            viewHolder.programCreateTime.setVisibility(View.VISIBLE);
            viewHolder.programCreateTime.setText(TimeUtils.format("M月更新", programBean.getCreateTime().getTime()));
            // Returning early keeps the label visible; every other path falls through and hides
            // it, which clears state left on a recycled holder.
            return;
        }
        viewHolder.programCreateTime.setVisibility(View.GONE);
    }

    @Override
    public ProgramHorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProgramHorizontalViewHolder(parent);
    }
}
