/*
 * Shows program ids as a horizontally scrolling row of cards, reading titles, photos and play
 * counts only from ProgramManager's cache. replaceItems swaps in the ids and calls
 * loadMissingPrograms, which requests only the uncached programs, not their stats. On success it
 * calls notifyDataChanged so the cards bind again. setShowCreateTime switches the cards from the
 * fee badge to an update-time label built from each program's create time. Tapping a card's image
 * opens the payment launcher for that program.
 */
package com.valnovio.talrizo.module.program;

import android.content.Context;
import com.talrizo.core.network.action.ActionTask;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FeedNavigator;
import com.valnovio.talrizo.util.ActivityHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 左右滚动的program列表
 */

public class ProgramAdapter2 extends ViewHolderAdapter {

    /**
     * Holds the views of one program_item_horizental card, each bound by BindView to the view with
     * that id.
     */
    static class ProgramItemHolder extends ViewHolder{

        @BindView(R.id.borderLeft) View borderLeft;
        @BindView(R.id.borderRight) View borderRight;
        @BindView(R.id.gapLeft)View gapLeft;

        @BindView(R.id.itemImage) LazyLoadingImageView itemImage;
        @BindView(R.id.feeIndicator) View feeIndicator;
        @BindView(R.id.programCreateTime)TextView programCreateTime;
        @BindView(R.id.itemIndicatorNew) View itemIndicatorNew;
        @BindView(R.id.itemTitle)TextView itemTitle;
        @BindView(R.id.itemDesc)TextView itemDesc;

        public ProgramItemHolder(ViewGroup parent) {
            super(parent, R.layout.program_item_horizental);
        }
    };

    /**
     * Read only by loadMissingPrograms: while it is false, replaceItems still swaps the ids but
     * sends no request, and cards show only what is already cached.
     */
    boolean enabled = true;
    List<Integer> programIds = new ArrayList<Integer>();
    /**
     * Read at bind time, so a change shows on each card the next time that card binds.
     */
    private boolean showCreateTime = false;

    public ProgramAdapter2() {
    }

    @Override
    public int getCount() {
        return programIds != null ? programIds.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ProgramItemHolder createItemHolder(ViewGroup parent, int viewType){
        return new ProgramItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ProgramItemHolder) viewHolder, position);
    }

    @Override
    public Object getItem(int position) {
        return getProgramId(position);
    }

    public void bindItem(ProgramItemHolder holder, int position){
        // The horizontal version of the edge rule: with 3 items, card 0 gets the left border and
        // no gap, card 1 only the gap, card 2 the gap and the right border.
        holder.borderLeft.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.borderRight.setVisibility(position == getCount()-1 ? View.VISIBLE : View.GONE);
        holder.gapLeft.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        // Reads programIds directly instead of through getProgramId; a position out of range
        // throws the same way.
        final int programId = programIds.get(position).intValue();

        ProgramBean programBean = ProgramManager.getInstance().getCachedProgram(programId);
        holder.itemImage.setImageIdLarge(programBean !=null ? programBean.getPhoto() : null);

        holder.itemTitle.setText(programBean!=null ? programBean.getTitle() : null);

        ProgramStatBean programStat = ProgramManager.getInstance().getCachedProgramStat(programId);

        // This adapter never requests stats, so the play count line shows only for programs whose
        // stat was already cached; otherwise the line is hidden.
        holder.itemDesc.setText(programStat!=null ? programStat.getPlayCount()+"人训练过" : null);
        holder.itemDesc.setVisibility(programStat!=null ? View.VISIBLE : View.GONE);

        holder.itemIndicatorNew.setVisibility(ProgramManager.getInstance().isNewProgram(programId) ? View.VISIBLE : View.GONE);
        // Hidden when the program is free or when create-time mode is on; a paid program with
        // showCreateTime false shows it.
        holder.feeIndicator.setVisibility((ProgramBean.isFree(programBean) || showCreateTime) ? View.GONE : View.VISIBLE);

        // The listener goes on the image, not the whole card, and captures this bind's programId,
        // so recycled cards open the right program.
        holder.itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedNavigator.PaymentLauncher(ActivityHelper.toActivity(v.getContext()), programId, (Integer) null, (PayContext) null);
            }
        });

        // The label needs all three: the mode turned on, the program cached, and a create time.
        // Any miss hides it, which also clears a label left on a recycled card.
        if (showCreateTime && programBean!=null && programBean.getCreateTime() !=null){
            holder.programCreateTime.setVisibility(View.VISIBLE);
            Date date = programBean.getCreateTime();
            // The pattern and the epoch milliseconds go to FormatUtil.format; the cast selects the
            // CharSequence overload.
            holder.programCreateTime.setText(FormatUtil.format((CharSequence) "M月更新", date.getTime()));
        }
        else holder.programCreateTime.setVisibility(View.GONE);
    }

    // Requests programs that are not cached yet, then refreshes the list
    private void loadMissingPrograms(){
        if (!enabled) return;

        List<Integer> missIds = new ArrayList<Integer>();
        for(Integer pid : programIds) {
            ProgramBean p = ProgramManager.getInstance().getCachedProgram(pid.intValue());
            if (p==null) {
                missIds.add(pid);
            }
        }
        // The current activity, cast to Context, is the request context; a successful response
        // refreshes the list, and a failure leaves the cards as they are.
        if (missIds.size()>0) ProgramManager.getInstance().loadPrograms((Context)App.currentApp().getCurrentActivity(), missIds, new ActionTask.ResultCallback<ProgramResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ProgramResponseBean loadProgramResponseBean) {
                if (ResponseBean.isSuccess(loadProgramResponseBean)) ProgramAdapter2.this.notifyDataChanged();
            }
        });
    }

    /**
     * Copies the list, so the caller's list is not kept; null leaves the adapter empty before the
     * missing programs are requested.
     */
    public void replaceItems(List<Integer> list){
        this.programIds.clear();
        if (list !=null) this.programIds.addAll(list);
        this.loadMissingPrograms();
    }

    public void setShowCreateTime(boolean showCreateTime) {
        this.showCreateTime = showCreateTime;
    }

    public Integer getProgramId(int pos){
        return this.programIds.get(pos);
    }
}
