/*
 * Shows a vertical list of program ids as cards, filling each card only from ProgramManager's
 * cache of programs and play statistics. replaceItems swaps in the ids and then calls
 * loadMissingPrograms, which requests any id whose program or stats are not cached yet. Each
 * successful response calls notifyDataChanged, so the cards bind again and read the newly cached
 * data. onCreateViewHolder and onBindViewHolder hand off to createItemHolder and bindItem. Tapping
 * a card opens the payment launcher for its program.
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
import com.talrizo.core.bean.response.ProgramStatsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.ui.RatingBar;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FeedNavigator;
import com.valnovio.talrizo.util.ActivityHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProgramAdapter extends ViewHolderAdapter {

    /**
     * Holds the views of one program_item row; each field carries BindView with the id of the view
     * it maps to in that layout.
     */
    public static class XiewHolder extends ViewHolder {

        @BindView(R.id.borderTop) View borderTop;
        @BindView(R.id.borderBottom) View borderBottom;
        @BindView(R.id.gapTop) View gapTop;

        @BindView(R.id.itemContent) View itemContent;
        @BindView(R.id.itemImage) LazyLoadingImageView itemImage;
        @BindView(R.id.indicatorNew) View indicatorNew;
        @BindView(R.id.indicatorFree) View indicatorFree;
        @BindView(R.id.indicatorFee) View indicatorFee;
        @BindView(R.id.itemTitle) TextView itemTitle;
        @BindView(R.id.itemCount) TextView itemCount;
        @BindView(R.id.itemDiff) RatingBar itemDiff;
        @BindView(R.id.itemPlayCount) TextView itemPlayCount;

        public XiewHolder(ViewGroup parent) {
            super(parent, R.layout.program_item);
        }
    }

    boolean enabled = true;
    /**
     * Program ids in display order; positions given to getItem, getProgramId and bindItem index
     * straight into this list.
     */
    List<Integer> programIds = new ArrayList<Integer>();

    public ProgramAdapter() {
    }

    @Override
    public int getCount() {
        return programIds != null ? programIds.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public XiewHolder createItemHolder(ViewGroup parent, int viewType){
        return new XiewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((XiewHolder) viewHolder, position);
    }

    @Override
    public Object getItem(int position) {
        return getProgramId(position);
    }

    public void bindItem(XiewHolder holder, int position){
        // Borders depend on position: with 3 items, row 0 shows the top border and no gap, row 1
        // shows only the gap, and row 2 shows the gap and the bottom border; a single item shows
        // both borders and no gap.
        holder.borderTop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.borderBottom.setVisibility(position == getCount()-1 ? View.VISIBLE : View.GONE);
        holder.gapTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        final int programId = getProgramId(position);
        // Either lookup can return null before the data is cached, so every field below falls back
        // to null text, zero rating or zero count, and a card can be drawn before its data
        // arrives.
        ProgramBean programBean = ProgramManager.getInstance().getCachedProgram(programId);
        ProgramStatBean prgramStat = ProgramManager.getInstance().getCachedProgramStat(programId);

        holder.itemImage.setImageIdLarge(programBean!=null ? programBean.getPhoto() : null);

        holder.itemTitle.setText(programBean !=null ? programBean.getTitle() : null);
        // The session count is the size of the daily list plus a unit suffix; the text stays empty
        // if the program or its daily list is missing.
        holder.itemCount.setText(programBean !=null && programBean.getProgramDailyList()!=null? programBean.getProgramDailyList().size() + "次" : null);
        holder.itemDiff.setRating(programBean !=null ? programBean.getDifficulty() : 0);

        // A cached stat count wins; the count carried by the program itself is used only when no
        // stat is cached, and with neither the row shows 0. For example, with no stat and a
        // program count of 12, the row shows 12.
        long playCount=0;
        if (prgramStat!=null) playCount = prgramStat.getPlayCount();
        else if (programBean  !=null && programBean.getPlayCount()!=null) playCount = programBean.getPlayCount().longValue();
        holder.itemPlayCount.setText(playCount +"人训练过");

        holder.indicatorNew.setVisibility(ProgramManager.getInstance().isNewProgram(programId) ? View.VISIBLE : View.GONE);
        // The fee badge is hidden for every row here; only the free badge depends on the program.
        holder.indicatorFee.setVisibility(View.GONE);
        holder.indicatorFree.setVisibility(ProgramBean.isFree(programBean) ? View.VISIBLE : View.GONE);

        // A new listener is set on each bind and captures this position's programId, so a recycled
        // row opens the program it now shows, not the one it showed before.
        holder.itemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedNavigator.PaymentLauncher(ActivityHelper.toActivity(v.getContext()), programId, (Integer) null, (PayContext) null);
            }
        });
    }

    // Requests programs and stats that are not cached yet, then refreshes the list
    private void loadMissingPrograms(){
        // Program misses and stat misses are collected apart because either can be cached without
        // the other, and each list drives its own request.
        List<Integer> missIds = new ArrayList<Integer>();
        List<Integer> missStatsIds = new ArrayList<Integer>();
        for(Integer pid : programIds) {
            ProgramBean p = ProgramManager.getInstance().getCachedProgram(pid.intValue());
            if (p==null) {
                missIds.add(pid);
            }

            ProgramStatBean s = ProgramManager.getInstance().getCachedProgramStat(pid.intValue());
            if (s==null){
                missStatsIds.add(pid);
            }
        }
        Context ctx = App.currentApp().getApplicationContext();

        // Each request refreshes the list on its own success, so ids missing both kinds of data
        // can trigger two refreshes; a failed response refreshes nothing, and the cards keep their
        // fallback values.
        if (missIds.size()>0) ProgramManager.getInstance().loadPrograms(ctx, missIds, new ActionTask.ResultCallback<ProgramResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ProgramResponseBean loadProgramResponseBean) {
                if (ResponseBean.isSuccess(loadProgramResponseBean)) ProgramAdapter.this.notifyDataChanged();
            }
        });
        if (missStatsIds.size()>0) ProgramManager.getInstance().loadProgramStats(ctx, missStatsIds, new ActionTask.ResultCallback<ProgramStatsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ProgramStatsResponseBean loadProgramStatsResponseBean) {
                if (ResponseBean.isSuccess(loadProgramStatsResponseBean)) ProgramAdapter.this.notifyDataChanged();
            }
        });
    }

    /**
     * Copies the ids, so later changes to c do not reach the adapter; a null c leaves the list
     * empty. The load of missing data starts right after the swap.
     */
    public void replaceItems(Collection<Integer> c){
        this.programIds.clear();
        if (c !=null) this.programIds.addAll(c);
        this.loadMissingPrograms();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Throws IndexOutOfBoundsException when pos is outside 0 to getCount()-1.
     */
    public Integer getProgramId(int pos){
        return this.programIds.get(pos);
    }
}
