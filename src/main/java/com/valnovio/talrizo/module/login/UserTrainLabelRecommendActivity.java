/*
 * Shows recommended programs and structured trainings as one selectable list, all of them selected
 * at first, and on finish adds the user's chosen ones before opening the home screen. init turns
 * two JSON id lists from the extras into TrainObjItem rows: program rows first, then st rows. It
 * queries any ids missing from the local caches and reloads the list when each query returns. The
 * adapter keeps the selection in its own sets, and clicks change those sets. On finish,
 * requestAddRecommends runs the program branch and the st branch side by side, and a shared
 * counter runs the completion callback once after both report back.
 */
package com.valnovio.talrizo.module.login;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@BindLayout(R.layout.activity_login_label_recommend)
public class UserTrainLabelRecommendActivity extends BaseActivityPh {

    /**
     * One list row. type is "program" or "st" and picks which card the row shows; first is true
     * only for the first row of its type, which is the row that shows that section's header.
     */
    static class TrainObjItem {
        String type;
        Long id;
        boolean first;
    }

    /**
     * Each holder inflates both a program card and an st card, each with its own header, so one
     * layout serves both row types and binding hides the parts a row does not use.
     */
    public static class RecommendViewHolder extends BaseViewHolder {
        @BindView(R.id.select_img)
        ImageView selectImage;

        @BindView(R.id.program_img)
        LazyLoadingImageView programImage;
        @BindView(R.id.program_title)
        TextView programTitle;
        @BindView(R.id.program_count)
        TextView programCount;
        @BindView(R.id.program)
        FrameLayout programView;
        @BindView(R.id.program_header)
        LinearLayout programHeader;

        @BindView(R.id.st_select_img)
        ImageView stSelectImage;

        @BindView(R.id.st_title)
        TextView stTitle;
        @BindView(R.id.st_detail)
        TextView stDetail;
        @BindView(R.id.st)
        FrameLayout stView;
        @BindView(R.id.st_header)
        LinearLayout stHeader;

        public RecommendViewHolder(ViewGroup parent) {
            super(parent, R.layout.activity_login_label_recommend_item);
        }
    }

    /**
     * The selection state lives in the adapter's two sets, not in the activity's lists. The finish
     * requests read adaptar.selectedProgramIds and adaptar.selectedStIds, so whatever the clicks
     * leave here is what gets submitted.
     */
    public static class RecommendAdapter extends ItemAdapter<RecommendViewHolder> {
        List<TrainObjItem> trainObjs = new ArrayList<>();

        Set<Long> selectedProgramIds = new HashSet<>();
        Set<Long> selectedStIds= new HashSet<>();

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getRowCount() {
            return trainObjs.size();
        }

        public void setSelectedProgramIds(Collection<Long> ids) {
            // Clears the set and then copies the ids in, so passing null leaves nothing selected
            // and duplicate ids collapse into one entry.
            selectedProgramIds.clear();
            if (ids!=null) {
                selectedProgramIds.addAll(ids);
            }
        }

        public void setSelectedStIds(Collection<Long> ids) {
            selectedStIds.clear();
            if (ids!=null) {
                selectedStIds.addAll(ids);
            }
        }

        public void setTrainObjs(List<TrainObjItem> trainObjs) {
            // Stores the caller's list itself, not a copy; the activity passes its own trainObjs,
            // so both hold the same list.
            this.trainObjs = trainObjs;
        }

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecommendViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder holder, int position) {
            final TrainObjItem item = trainObjs.get(position);
            String type = item.type;
            // Holders are recycled between program rows and st rows, so all four parts are hidden
            // first; otherwise a holder last used for one type would keep that type's card
            // showing.
            holder.programHeader.setVisibility(View.GONE);
            holder.programView.setVisibility(View.GONE);
            holder.stHeader.setVisibility(View.GONE);
            holder.stView.setVisibility(View.GONE);

            if (type.equals("program")) {
                // The click handler below flips the selection using this value captured at bind
                // time. This only stays correct because every click calls notifyDataSetChanged,
                // which binds the row again and captures the new state.
                final boolean selected = selectedProgramIds.contains(item.id);
                if (item.first) {
                    holder.programHeader.setVisibility(View.VISIBLE);
                }

                // Row ids are Long but the program cache is looked up by int; these ids started as
                // Integer in init, so intValue gives back the same number.
                ProgramBean program = ProgramManager.getInstance().getCachedProgram(item.id.intValue());
                // If the program has not been cached yet, the header can still show while the card
                // stays hidden, until a later reload binds the row again.
                if (program!=null) {
                    holder.programImage.setImage(program.getPhoto());
                    holder.programTitle.setText(program.getTitle());
                    holder.programCount.setText(program.getPlayCount()+"人练过");
                    holder.selectImage.setImageResource(selected?R.drawable.login_train_recommend_selected:R.drawable.login_train_recommend_unselected);
                    holder.programView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.programView.setVisibility(View.GONE);
                }
                // The listener is attached even when the card is hidden, but a GONE view cannot
                // receive a click.
                holder.programView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selected) {
                            selectedProgramIds.remove(item.id);
                        }
                        else {
                            selectedProgramIds.add(item.id);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
            else if (type.equals("st")) {
                ViewUtil.clearViewMemory(holder.programView);

                final boolean selected = selectedStIds.contains(item.id);
                if (item.first) {
                    holder.stHeader.setVisibility(View.VISIBLE);
                }
                StructuredTrainingBean st = MovementManager.getInstance().getSt(item.id);
                if (st!=null) {
                    holder.stTitle.setText(st.getTitle());
                    holder.stDetail.setText(StructuredTrainingBean.getDesc(st, "，", true));
                    holder.stSelectImage.setImageResource(selected?R.drawable.login_train_recommend_selected:R.drawable.login_train_recommend_unselected);
                    holder.stView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.stView.setVisibility(View.GONE);
                }

                holder.stView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selected) {
                            selectedStIds.remove(item.id);
                        }
                        else {
                            selectedStIds.add(item.id);
                        }
                        notifyDataSetChanged();
                    }
                });
            }

        }

    }

    /**
     * The adapter is never constructed in this file; the BindObj annotation supplies it, and init
     * uses it right away.
     */
    @BindObj
    RecommendAdapter adaptar;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * trainObjs is shared with the adapter by reference. The two id lists below only seed the
     * adapter's sets once in init; later clicks do not update them.
     */
    List<TrainObjItem> trainObjs = new ArrayList<>();
    List<Long> selectedProgramIds = new ArrayList<>();
    List<Long> selectedStIds = new ArrayList<>();

    /**
     * The callback dismisses loading and opens home whether or not the add requests succeed,
     * because both branches call their finish callback on every outcome.
     */
    @BindClick(R.id.finish_button)
    private void onFinishButtonClicked(View v) {
        showDefaultLoading();
        requestAddRecommends(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                FlowUtil.startHome(getActivity());
            }
        });
    }

    /**
     * An empty selection finishes right away with no request. Otherwise the Long ids are narrowed
     * to int for one batch request, and its callback finishes whatever the result.
     */
    private void requestAddRecommendPrograms(Runnable onFinish) {
        if (adaptar.selectedProgramIds.size()>0) {
            List<Integer> ids = new ArrayList<>();
            for (Long id : adaptar.selectedProgramIds) {
                ids.add(id.intValue());
            }
            ProgramManager.getInstance().requestBatchJoinPrograms(getContext(), ids, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean resultBean) {
                    onFinish.run();
                }
            });
        }
        else {
            onFinish.run();
        }
    }

    /**
     * Works in two stages: one query fetches the full beans for all selected ids, then one add
     * request goes out per returned training. onFinish runs only after the last add reply arrives.
     */
    private void requestAddRecommendSts(final Runnable onFinish) {
        if (adaptar.selectedStIds.size()>0) {
            MovementManager.getInstance().queryStructedTrainings(getContext(), adaptar.selectedStIds, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, StructuredTrainingsResponseBean resultBean) {
                    if (ResponseBean.isSuccess(resultBean)) {
                        if (resultBean.getTrainings()!=null && resultBean.getTrainings().size()>0) {
                            // The counter starts at the number of trainings and each add reply
                            // lowers it by one; the reply that brings it to zero runs onFinish.
                            // With 3 trainings it goes 3 → 2 → 1 → 0 on the third reply.
                            // AtomicInteger keeps the decrement atomic on whatever thread the
                            // replies come.
                            final AtomicInteger count = new AtomicInteger();
                            count.set(resultBean.getTrainings().size());
                            for(int i = resultBean.getTrainings().size()-1; i>=0; i--) {
                                StructuredTrainingBean training = resultBean.getTrainings().get(i);
                                MovementManager.getInstance().requestAddStructuredTraining(getContext(), training, training.getId(), false, new ActionTask.ResultCallback<IdResponseBean>() {
                                    @Override
                                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, IdResponseBean resultBean) {
                                        if (count.decrementAndGet()<=0) {
                                            // 全部添加请求都已返回
                                            onFinish.run();
                                        }
                                    }
                                });
                            }
                        }
                        else {
                            // Finishing also on an empty result and on a failed query means the
                            // finish flow always gets its callback.
                            onFinish.run();
                        }
                    }
                    else {
                        onFinish.run();
                    }
                }
            });
        }
        else {
            onFinish.run();
        }
    }

    /**
     * The counter starts at 1 as a guard and gains one for each branch before that branch starts.
     * Example with nothing selected: 1 → 2, the programs branch calls back at once → 1, then 2,
     * the sts branch calls back at once → 1, and the final r1.run() → 0 fires onFinish once.
     * Without the guard, the first branch's reply would take the count to 0 and fire onFinish, and
     * the second branch would fire it again.
     */
    private void requestAddRecommends(final Runnable onFinish) {
        final AtomicInteger count = new AtomicInteger();
        count.incrementAndGet();

        final Runnable r1 = new Runnable() {
            @Override
            public void run() {
                // Only the decrement that lands exactly on zero runs onFinish, so it runs once as
                // long as each branch calls back once.
                if (count.decrementAndGet() == 0 && onFinish != null) {
                    onFinish.run();
                }
            }
        };

        count.incrementAndGet();
        requestAddRecommendPrograms(new Runnable() {
            @Override
            public void run() {
                r1.run();
            }
        });

        count.incrementAndGet();
        requestAddRecommendSts(new Runnable() {
            @Override
            public void run() {
                r1.run();
            }
        });

        r1.run();
    }

    /**
     * Program rows are added before st rows, which makes the list show the program section first
     * and the st section after it.
     */
    @Override
    protected void init(Bundle extras) {
        List<Integer> programIds = JsonUtil.fromJsonStringToList(extras.getString("KEY_LIST_PROGRAM_IDS"), Integer.class);
        List<Long> stIds = JsonUtil.fromJsonStringToList(extras.getString("KEY_LIST_ST_IDS"), Long.class);

        trainObjs.clear();
        List<Integer> toProgramIds = new ArrayList<>();
        List<Long> toStIds = new ArrayList<>();

        if (programIds.size()>0) {
            for(int i = 0; i<programIds.size(); i++) {
                Integer pid = programIds.get(i);

                TrainObjItem item = new TrainObjItem();
                item.type = "program";
                item.id = pid.longValue();
                // Marks the first row of this section so binding shows the program header above
                // it.
                item.first = i==0;
                trainObjs.add(item);
                // Every recommended id starts out selected.
                selectedProgramIds.add(pid.longValue());

                // Ids missing from the cache are collected here for the query below, whose
                // callback reloads the list so the rows bind again against the cache.
                ProgramBean program = ProgramManager.getInstance().getCachedProgram(pid);
                if (program==null) {
                    toProgramIds.add(pid);
                }
            }
        }

        if (stIds.size()>0) {
            for(int i = 0; i<stIds.size(); i++) {
                Long id = stIds.get(i);
                TrainObjItem item = new TrainObjItem();
                item.type = "st";
                item.id = id;
                item.first = i==0;
                trainObjs.add(item);
                selectedStIds.add(id);

                StructuredTrainingBean st = MovementManager.getInstance().getSt(id);
                if (st==null) {
                    toStIds.add(id);
                }
            }
        }

        if (toProgramIds.size()>0) {
            ProgramManager.getInstance().queryPrograms(getContext(), toProgramIds, new ActionTask.ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ProgramResponseBean programResponseBean) {
                    // The reply callback moves to the main thread before reloading, since the
                    // reload notifies the adapter that drives the views. It reloads whether the
                    // query succeeded or failed.
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadUiNow();
                        }
                    });
                }
            });
        }

        if (toStIds.size()>0) {
            MovementManager.getInstance().queryStructedTrainings(getContext(), toStIds, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, StructuredTrainingsResponseBean structuredTrainingsResponseBean) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadUiNow();
                        }
                    });
                }
            });
        }
        // The adapter's sets are filled from the activity's lists before the first reload, so the
        // first drawing already shows every row as selected.
        recyclerView.setAdapter(adaptar);
        adaptar.setSelectedProgramIds(selectedProgramIds);
        adaptar.setSelectedStIds(selectedStIds);


        // The first reload of the list. Rows whose bean is still being queried bind with their
        // card hidden until a query callback reloads again.
        reloadUiNow();
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        adaptar.setTrainObjs(trainObjs);
        adaptar.notifyDataSetChanged();
    }
}
