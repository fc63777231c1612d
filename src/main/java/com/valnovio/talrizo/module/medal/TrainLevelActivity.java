/*
 * Lists the medals of the training-level group as numbered levels. init attaches the adapter and
 * draws from the cached medal list. Only when that draw yields no rows does it ask ContextManager
 * to query medals, and it redraws on success. reloadUi filters getAllMedals by group into a new
 * list for the adapter. Each row shows its level number, the earned or unearned image and text,
 * and the minutes needed from UserTrainingStatBean.levels. Tapping a row opens that medal's detail
 * screen.
 */
package com.valnovio.talrizo.module.medal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.MedalBean;
import com.talrizo.core.bean.UserTrainingStatBean;
import com.talrizo.core.bean.response.MedalsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.train_level)
public class TrainLevelActivity extends BaseActivityPh {

    static class TrainLevelViewHolder extends BaseViewHolder {
        @BindView(R.id.itemContent)
        View itemContent;

        @BindView(R.id.borderTop)
        View borderTop;

        @BindView(R.id.itemLevel)
        TextView level;
        @BindView(R.id.itemImage)
        LazyLoadingImageView image;
        @BindView(R.id.itemUpdateTime)
        TextView updateTime;
        @BindView(R.id.itemDesc)
        TextView desc;

        @BindView(R.id.itemUngot)
        View ungot;
        @BindView(R.id.itemTime)
        TextView time;

        public TrainLevelViewHolder(ViewGroup parent) {
            super(parent, R.layout.train_level_item);
        }
    }


    /**
     * A null list gives zero rows. getItem is only reached for indexes below getRowCount.
     */
    public static class TrainLevelAdapter extends ItemAdapter<TrainLevelViewHolder> {
        List<MedalBean> medals;

        @Override
        public int getRowCount() {
            return this.medals != null ? this.medals.size() : 0;
        }

        public void setMedals(List<MedalBean> medals) {
            this.medals = medals;
        }

        @Override
        public MedalBean getItem(int idx){
            return medals.get(idx);
        }

        @Override
        public void onBindViewHolder(TrainLevelViewHolder holder, final int idx) {
            MedalBean medal = getItem(idx);
            // Levels are 1-based by row position, so the first row is Lv1, and the list order
            // alone decides each number.
            final int level = idx + 1;

            // The first row drops its top divider, so dividers appear only between rows.
            holder.borderTop.setVisibility(idx == 0 ? View.GONE : View.VISIBLE);

            // Earned here means gotTime > 0, which is checked directly instead of through
            // MedalBean.isGot.
            boolean isGot = medal.getGotTime() > 0;

            holder.image.setImageIdOrig(isGot ? medal.getThumbnail() : medal.getThumbnailNotOwn());
            holder.level.setText("Lv" + level);

            if (isGot) {
                holder.updateTime.setText(TimeUtils.format("yyyy年MM月dd日", medal.getGotTime())+ "获得");
                holder.desc.setText(medal.getContent());
                holder.updateTime.setVisibility(View.VISIBLE);
                holder.desc.setVisibility(View.VISIBLE);
                holder.ungot.setVisibility(View.GONE);
            } else {
                holder.updateTime.setVisibility(View.GONE);
                holder.desc.setVisibility(View.GONE);
                holder.ungot.setVisibility(View.VISIBLE);
            }
            // Level n shows levels[n] minutes. Once n reaches the array length, the row shows the
            // last entry followed by "+". For example, with 5 entries, Lv4 shows levels[4] and Lv5
            // shows levels[4] plus "+".
            holder.time.setText((level < UserTrainingStatBean.levels.length ? UserTrainingStatBean.levels[level] : UserTrainingStatBean.levels[UserTrainingStatBean.levels.length - 1] + "+") + "分钟");

            holder.itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail screen for this row's medal, with no explicit user, so it
                    // defaults to the signed-in user.
                    FlowUtil.startMedalDetail(AppUtil.getIContext(view.getContext()), medal);
                }
            });
        }

        @Override
        public TrainLevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TrainLevelViewHolder(parent);
        }
    }


    @BindView(R.id.listView)
    RecyclerView listView;

    @BindObj
    TrainLevelAdapter viewAdapter;


    @Override
    protected void init(Bundle bundle) {
        listView.setAdapter(this.viewAdapter);

        reloadUiNow();

        // A network query is made only when the cache gave nothing. A failed query leaves the list
        // empty, with no retry.
        if (viewAdapter.getRowCount()==0){
            ContextManager.getInstance().queryMedals(getContext(), new ActionTask.ResultCallback<MedalsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, MedalsResponseBean medalsResponseBean) {
                    if (ResponseBean.isSuccess(medalsResponseBean)) {
                        TrainLevelActivity.this.reloadUiNow();
                    }
                }
            });
        }
    }


    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Keeps medals whose group equals the training-level name exactly, in getAllMedals order,
        // because that order becomes the level numbering.
        List<MedalBean> ms1 = ContextManager.getInstance().getAllMedals();
        List<MedalBean> ms2 = new ArrayList<MedalBean>();
        for(MedalBean m : ms1){
            if ("训练等级".equals(m.getGroup())){
                ms2.add(m);
            }
        }
        viewAdapter.setMedals(ms2);
        viewAdapter.notifyDataSetChanged();
    }
}
