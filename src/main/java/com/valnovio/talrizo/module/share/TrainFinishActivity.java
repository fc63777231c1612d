/*
 * Shows the summary screen after a training session, built from a TrainContext read as JSON from
 * the bundle in init. reloadUi chooses one of three layouts: a finished syllabus day whose
 * calories and time are summed from loaded histories, a structured training (types 6 and 7)
 * listing its movements, or a plain title with calories and time. Missing syllabus histories,
 * structured trainings and movements are queried over the network, and each successful reply
 * triggers a redraw. After the first draw, visible views tagged "anim" fade in one after another.
 * The share button opens a poster flow, and when that flow reports RESULT_OK this screen reports
 * RESULT_OK as well and closes.
 */
package com.valnovio.talrizo.module.share;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.response.GetMovementsResponsebean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.syllabus.SyllabusItem;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.syllabus.SyllabusPlanDay;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.data.TrainContext;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.animation.AnimatorEndListener;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

@BindLayout(R.layout.train_finish)
public class TrainFinishActivity extends BaseActivityPh {
    /**
     * Request code given to the poster flow and matched in onActivityResult.
     */
    final int requestCodeShare = 1001;

    @BindView(R.id.primaryTitle)
    TextView primaryTitle;
    @BindView(R.id.trainTitle)
    TextView title;
    @BindView(R.id.trainSubTitle)
    TextView subTitle;
    @BindView(R.id.kcal)
    TextView kcal;
    @BindView(R.id.kcalUnit)
    TextView kcalUnit;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.timeUnit)
    TextView timeUnit;
    @BindView(R.id.contentGap)
    View contentGap;
    @BindView(R.id.contentScrollView)
    ScrollView contentScrollView;
    @BindView(R.id.trainContent)
    ViewGroup trainContent;

    /**
     * Parsed in init and read by every draw; reloadUi overwrites its title, kcal and time in
     * syllabus mode, so the share poster gets those summed values.
     */
    TrainContext trainContext;

    /**
     * Makes sure the structured training and all of its movements are cached, querying the
     * training first if needed and then only the movements that are missing.
     */
    private void loadStructuredTrainingAndMovements() {
        if (trainContext.getStId() == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                StructuredTrainingBean structuredTrainingBean = MovementManager.getInstance().getSt(trainContext.getStId());
                if (structuredTrainingBean != null) {
                    // A set, so a movement used by several items is requested only once.
                    Set<Long> idsToLoad = new HashSet<Long>();
                    for (StructuredTrainingItem item : structuredTrainingBean.getContentObj()) {
                        if (MovementManager.getInstance().getCachedMovement(item.getmId()) == null) {
                            idsToLoad.add(item.getmId());
                        }
                    }
                    // When every movement is already cached, no query is made; the list drawn by
                    // reloadUiNow in init, or the redraw after the training query, shows them.
                    if (idsToLoad.size() > 0) {
                        MovementManager.getInstance().queryMovementsByIds(getContext(), idsToLoad, new ActionTask.ResultCallback<GetMovementsResponsebean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, GetMovementsResponsebean result) {
                                if (ResponseBean.isSuccess(result)) {
                                    // The movement query's callback is not assumed to be on the UI
                                    // thread, so the list redraw is posted there.
                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateStructuredTrainUi();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        };
        final StructuredTrainingBean structuredTrainingBean = MovementManager.getInstance().getSt(trainContext.getStId());
        if (structuredTrainingBean == null) {
            MovementManager.getInstance().queryStructedTrainings(getContext(), Arrays.asList(trainContext.getStId()), new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, StructuredTrainingsResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        runnable.run();
                        // The first draw ran without the training, so it is redrawn now.
                        reloadUiNow();
                    }
                }
            });
        } else {
            runnable.run();
        }
    }

    private void querySyllabusHistoriesIfFinished() {
        SyllabusPlan syllabusPlan = SyllabusManager.getInstance().getCurrentSyllabus();

        // A day is found only when the context has both a plan id and a plan item id and the
        // current syllabus has that same plan id; otherwise the result is null. reloadUi repeats
        // this expression, so the two must stay in step.
        SyllabusPlanDay day = trainContext.getPlanId() == null || trainContext.getPlanItemId() == null ? null : syllabusPlan == null ? null : syllabusPlan.getPlanId() == trainContext.getPlanId().intValue() ? SyllabusPlan.getItemDay(syllabusPlan, trainContext.getPlanItemId()) : null;
        if (day == null || !SyllabusPlanDay.isAllTaskFinished(day, trainContext.getPlanItemId())) {
            return;
        }

        // The callback dismisses the loading indicator and redraws whether or not the query
        // succeeded.
        showDefaultLoading();
        TrainManager.getInstance().querySyllabusHistories(getContext(), syllabusPlan, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, UserTrainingHistoryPageResponseBean result) {
                dismissLoading();
                reloadUiNow();
            }
        });
    }

    /**
     * Must run after a draw, because getAnimViews keeps only views that are visible at that
     * moment.
     */
    private void animateViewsIn() {
        LinkedList<View> list = getAnimViews(getView());
        for (View view : list) {
            view.setAlpha(0);
        }
        // Example with three tagged views: the first starts after 300 ms, and each fades over 300
        // ms, so the last one is fully shown at 1200 ms.
        startAnimationImpl(list, 300);
    }

    private void updatePlainTrainUi() {
        primaryTitle.setVisibility(View.GONE);
        title.setText(TrainContext.getTitle(trainContext));
        title.setVisibility(View.VISIBLE);
        subTitle.setText(TrainContext.getSubTitle(trainContext));
        subTitle.setVisibility(subTitle.length() <= 0 ? View.GONE : View.VISIBLE);
        kcal.setText("" + trainContext.getKcal());
        // The context time is in seconds and is multiplied by 1000 to pass milliseconds to the
        // formatter.
        time.setText(TimeUtils.timeDuration2(trainContext.getTime() * 1000));

        contentGap.setVisibility(View.GONE);
        contentScrollView.setVisibility(View.GONE);
    }

    private void updateStructuredTrainUi() {
        // Without a structured training id only the list is hidden, and the headline views keep
        // whatever they showed before.
        if (trainContext.getStId() == null) {
            trainContent.setVisibility(View.GONE);
            return;
        }
        StructuredTrainingBean structuredTrainingBean = MovementManager.getInstance().getSt(trainContext.getStId());
        // A null list is passed while the training is not yet cached; the scroll view below is
        // then hidden.
        ViewUtil.buildSubItem(trainContent, R.layout.structed_train_finish_item, structuredTrainingBean == null ? null : structuredTrainingBean.getContentObj(), new ViewUtil.ItemUpdater<StructuredTrainingItem>() {
            @Override
            public void updateUi(View subItemView, Integer index, StructuredTrainingItem data) {
                TextView titleView = (TextView) subItemView.findViewById(R.id.training_name);
                TextView contentView = (TextView) subItemView.findViewById(R.id.training_amount);
                contentView.setTypeface(FontManager.getInstance().getPaktExtraBolod(subItemView.getContext()));

                MovementBean movement = MovementManager.getInstance().getCachedMovement(data.getmId());
                if (movement != null) {
                    titleView.setText(movement.getTitle());
                    // Types 3 and 2 show a repeat count such as "x12", type 1 shows a duration
                    // such as "30s", and any other type, or a movement not yet cached, shows "--".
                    if (movement.getType() == 3) {
                        contentView.setText("x" + data.getCount());
                    } else if (movement.getType() == 2) {
                        contentView.setText("x" + data.getCount());
                    } else if (movement.getType() == 1) {
                        contentView.setText((data.getTime()) + "s");
                    } else {
                        contentView.setText("--");
                    }
                } else {
                    titleView.setText(null);
                    contentView.setText("--");
                }
            }
        });

        primaryTitle.setText(TrainContext.getTitle(trainContext));
        primaryTitle.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        subTitle.setVisibility(View.GONE);
        kcal.setText("" + trainContext.getKcal());
        time.setText(TimeUtils.timeDuration2(trainContext.getTime() * 1000));

        // More than five items caps the list at 150 dp so that it scrolls; five or fewer wrap
        // their content. The params are changed in place, so requestLayout is needed to apply
        // them.
        contentScrollView.getLayoutParams().height = structuredTrainingBean != null && structuredTrainingBean.getContentObj().size() > 5 ? ViewUtil.dipToPx(getContext(), 150) : ViewGroup.LayoutParams.WRAP_CONTENT;
        contentScrollView.requestLayout();
        contentScrollView.setVisibility(structuredTrainingBean == null || structuredTrainingBean.getContentObj().size() <= 0 ? View.GONE : View.VISIBLE);
        contentGap.setVisibility(contentScrollView.getVisibility());
    }

    /**
     * Walks the tree depth first in child order and collects views tagged "anim". A view that is
     * not visible is skipped together with its whole subtree, even if its children are visible.
     */
    private LinkedList<View> getAnimViews(View view) {
        LinkedList<View> list = new LinkedList();
        if (view.getVisibility() == View.VISIBLE) {
            if ("anim".equals(view.getTag())) {
                list.add(view);
            }

            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                    View child = ((ViewGroup)view).getChildAt(i);
                    list.addAll(getAnimViews(child));
                }
            }
        }
        return list;
    }

    /**
     * Removes views from the given list as it goes, starting the next fade from the previous one's
     * end listener; only the first fade waits for the given delay.
     */
    private void startAnimationImpl(final LinkedList<View> views, long delay) {
        if (views.size() > 0) {
            View view = views.removeFirst();
            view.animate().alpha(1).setInterpolator(new AccelerateInterpolator()).setDuration(300).setStartDelay(delay).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    startAnimationImpl(views, 0);
                }
            }).start();
        }
    }

    private void updateSyllabus(SyllabusPlan syllabusPlan, SyllabusPlanDay day) {
        trainContent.setVisibility(View.VISIBLE);
        // An empty task list hides the scroll view, and the gap follows the same visibility.
        contentScrollView.setVisibility(day.getTasks().size() > 0 ? View.VISIBLE : View.GONE);
        contentGap.setVisibility(contentScrollView.getVisibility());

        ViewUtil.buildSubItem(trainContent, R.layout.activity_train_finish_syllabus_item, day.getTasks(), new ViewUtil.ItemUpdater<SyllabusItem>() {
            @Override
            public void updateUi(View subItemView, Integer index, SyllabusItem data) {
                TextView textView = (TextView) subItemView.findViewById(R.id.itemTitle);
                View borderBottom = subItemView.findViewById(R.id.borderBottom);

                textView.setText(data.getTitle());
                // The bottom border is hidden on the last row only.
                borderBottom.setVisibility(index == day.getTasks().size() - 1 ? View.GONE : View.VISIBLE);
            }
        });

        primaryTitle.setText("当天全部训练");
        primaryTitle.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        subTitle.setVisibility(View.GONE);
        kcal.setText("" + trainContext.getKcal());
        time.setText(TimeUtils.timeDuration2(trainContext.getTime() * 1000));

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The context comes from the bundle under "KEY_O_TRAIN_CONTEXT"; if it does not parse, the
        // screen closes before any view is touched.
        String json = savedInstanceState.getString("KEY_O_TRAIN_CONTEXT");
        trainContext = JsonUtil.fromJsonString(json, TrainContext.class);
        if (trainContext == null) {
            finish();
            return;
        }

        kcal.setTypeface(FontManager.getInstance().getPaktExtraBolod(this));
        kcalUnit.setTypeface(FontManager.getInstance().getPaktExtraBolod(this));
        time.setTypeface(FontManager.getInstance().getPaktExtraBolod(this));
        timeUnit.setTypeface(FontManager.getInstance().getPaktExtraBolod(this));

        // Both loads are started before the first draw, and each redraws on its own reply, while
        // reloadUiNow draws at once from whatever is cached.
        querySyllabusHistoriesIfFinished();

        loadStructuredTrainingAndMovements();

        reloadUiNow();
        animateViewsIn();

        // delay set
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs 750 ms after init and locks the screen to portrait from then on.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }, 750);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the poster flow closes this screen; other results on this request
        // code are consumed and the screen stays.
        if (requestCode == requestCodeShare) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (trainContext != null) {
            // Types 1, 5, 6 and 7 log a cancel event, and any other type logs nothing.
            switch (trainContext.getType()) {
                case 1:
                    EventLogger.logEvent("share_program_shai_yi_shai_finish_cancel");
                    break;
                case 5:
                    EventLogger.logEvent("share_run_shai_yi_shai_finish_cancel");
                    break;
                case 6:
                case 7:
                    EventLogger.logEvent("share_ST_shai_yi_shai_finish_cancel");
                    break;
            }
        }
        super.onBackPressed();
    }

    @BindClick(R.id.share)
    public void onShareClicked(View view) {
        FlowUtil.startSharePoster(getHostInterface(), trainContext, null, requestCodeShare);

        // Types 0, 1, 5, 6 and 7 each log a click event; other types only open the poster flow.
        switch (trainContext.getType()) {
            case 1:
                EventLogger.logEvent("program_completed_click_share_btn");
                break;
            case 5:
                EventLogger.logEvent("run_completed_click_share_btn");
                break;
            case 6:
            case 7:
                EventLogger.logEvent("ST_completed_click_share_btn");
                break;
            case 0:
                EventLogger.logEvent("timer_completed_click_share_btn");
                break;
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        SyllabusPlan syllabusPlan = SyllabusManager.getInstance().getCurrentSyllabus();
        SyllabusPlanDay day = trainContext.getPlanId() == null || trainContext.getPlanItemId() == null ? null : syllabusPlan == null ? null : syllabusPlan.getPlanId() == trainContext.getPlanId().intValue() ? SyllabusPlan.getItemDay(syllabusPlan, trainContext.getPlanItemId()) : null;
        // Syllabus mode is used only when the day's tasks are all finished, and it overrides the
        // structured and plain layouts.
        if (day != null && SyllabusPlanDay.isAllTaskFinished(day, trainContext.getPlanItemId())) {
            Map<Integer, UserTrainingHistoryBean> map = TrainManager.getInstance().getSyllabusHistories();
            int kcal = 0, time = 0;
            for (int i = 0; i < day.getTasks().size(); i++) {
                SyllabusItem task = day.getTasks().get(i);
                // Tasks with no history id add nothing. Example: two tasks with histories of 600 s
                // and 50 kcal and 300 s and 20 kcal give 900 s and 70 kcal.
                UserTrainingHistoryBean h = task.getUthId() == null ? null : map.get(task.getItemId());
                if (h != null) {
                    time += h.getCostTime();
                    kcal += h.getKcal();
                }
            }
            // The day index is zero based, so the first day of a plan titled "Core" becomes "Core
            // · day1".
            String title = syllabusPlan.getTitle() + " · day" + (SyllabusPlan.getDayIndex(syllabusPlan, day) + 1);
            trainContext.setTitle(title);
            trainContext.setKcal(kcal);
            trainContext.setTime(time);

            updateSyllabus(syllabusPlan, day);
            return;
        }

        final int type = trainContext.getType();
        if (type == 7 || type == 6) {
            updateStructuredTrainUi();
        } else {
            updatePlainTrainUi();
        }
    }
}
