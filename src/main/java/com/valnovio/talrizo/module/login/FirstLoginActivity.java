/*
 * Runs the first-login screen: a looping entrance animation plays while a chain of network steps
 * runs in order, each step receiving the next one as a Runnable. init restores the registration
 * context, uploads its profiles and then its labels, fetches train-label recommendations and
 * preloads the programs and structured trainings they name, and finally opens the recommendation
 * screen with the collected id lists. For the upload, recommend query, program join and syllabus
 * steps, a failure shows a network-error prompt whose retry runnable re-enters the same step with
 * the same continuation. A second chain, checkUserRecommend, applies the matched recommendation's
 * automatic syllabus, programs and structured trainings. programIds and structuredTrainingIds are
 * written by the label recommendation callback and read when the next screen opens.
 */
package com.valnovio.talrizo.module.login;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.TrainingRecommendBean;
import com.talrizo.core.bean.TrainingRecommendSingleBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.TrainingRecommendGroupResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.response.StructuredTrainingsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.data.RegistContext;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FirstLoginActivity extends BaseActivityPh {

    /**
     * The six dots whose alpha playEntranceAnimation drives in sequence, from dot0 to dot5.
     */
    @BindView(R.id.dot0)
    View dot0;

    @BindView(R.id.dot1)
    View dot1;

    @BindView(R.id.dot2)
    View dot2;

    @BindView(R.id.dot3)
    View dot3;

    @BindView(R.id.dot4)
    View dot4;

    @BindView(R.id.dot5)
    View dot5;

    /**
     * Text lines faded in one after the other at the start of playEntranceAnimation.
     */
    @BindView(R.id.firstLine)
    View firstLine;

    @BindView(R.id.secondLine)
    View secondLine;

    /**
     * Replaced in init by the copy saved as JSON in the bundle; its user profiles and labels are
     * what the two upload steps send.
     */
    RegistContext registContext = new RegistContext();
    /**
     * Filled from the PROGRAM_SHOW and STRUCTURED_SHOW recommendations in
     * checkUserTrainLabelRecommend and handed to the recommendation screen in
     * openTrainLabelRecommend. They keep their previous contents, initially empty lists, when no
     * recommendations come back.
     */
    List<Integer> programIds = new ArrayList<>();
    List<Long> structuredTrainingIds = new ArrayList<>();


    /**
     * Runs the runnable at once when TrainManager already holds a matched recommendation.
     * Otherwise it queries recommendations first, and RecommendQueryCallback either runs the
     * runnable after a successful query or offers a retry of this method.
     */
    final void checkRecommendObj(Runnable runnable) {
        if (TrainManager.getInstance().getMatchedRecommend() != null) {
            runnable.run();
        } else {
            TrainManager.getInstance().queryRecommends(getContext(), new RecommendQueryCallback(this, runnable));
        }
    }


    /**
     * Chains the steps strictly in order: make sure a recommendation is loaded, add its syllabus
     * plan, join its programs, add its structured trainings, then run next. Each step goes
     * straight to its continuation when the recommendation has nothing for it.
     */
    private void checkUserRecommend(final Runnable next) {
        checkRecommendObj(new Runnable() {
            @Override
            public void run() {
                startRecommendSyllabus(new Runnable() {
                    @Override
                    public void run() {
                        startRecommendProgram(new Runnable() {
                            @Override
                            public void run() {
                                startRecommendStructed(new Runnable() {
                                    @Override
                                    public void run() {
                                        next.run();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Queries the train-label recommendations, records the ids they name and preloads the matching
     * programs and structured trainings before running next. On an unsuccessful response next runs
     * at once, with the id lists unchanged.
     */
    private void checkUserTrainLabelRecommend(final Runnable next) {
        TrainManager.getInstance().queryTrainLabelRecommends(getContext(), new ActionTask.ResultCallback<TrainingRecommendGroupResponseBean>() {
            @Override
            public void actionFinished(
                    ActionRequest request,
                    ActionResponse response,
                    TrainingRecommendGroupResponseBean obj) {
                if (ResponseBean.isSuccess(obj)) {
                    List<TrainingRecommendSingleBean> recommends = obj.getRecommends();
                    List<Integer> programList = new ArrayList<>();
                    List<Long> structuredList = new ArrayList<>();
                    if (recommends.size() > 0) {
                        for (TrainingRecommendSingleBean singleBean : recommends) {
                            // Only the two known types are used, and a recommendation of any other
                            // type is skipped. Structured ids arrive as Integer and are widened to
                            // Long to match structuredTrainingIds.
                            String type = singleBean.getType();
                            List<Integer> typeIds = singleBean.getTypeIds();
                            if (type.equals("STRUCTURED_SHOW")) {
                                for (Integer typeId : typeIds) {
                                    structuredList.add(Long.valueOf(typeId));
                                }
                            } else if (type.equals("PROGRAM_SHOW")) {
                                programList.addAll(typeIds);
                            }
                        }
                        // Both fields are replaced only when at least one recommendation came
                        // back, so an empty list leaves the previous ids in place.
                        programIds = programList;
                        structuredTrainingIds = structuredList;
                    }
                    final Runnable runnable = next;
                    // one extra count, released after both queries have been started
                    final AtomicInteger pending = new AtomicInteger();
                    // Trace: with both lists non-empty the count goes 1, 2, 3. The two query
                    // callbacks and the final call below each take one away, and runnable runs on
                    // whichever call brings the count to 0. With both lists empty, the final call
                    // drops 1 to 0 and next runs at once.
                    pending.incrementAndGet();
                    Runnable successRun = new Runnable() {
                        @Override
                        public void run() {
                            if (pending.decrementAndGet() == 0) {
                                runnable.run();
                            }
                        }
                    };

                    // The callback ignores the query result, so a failed preload counts down just
                    // like a successful one.
                    if (programIds.size() > 0) {
                        pending.incrementAndGet();
                        ProgramManager.getInstance().queryPrograms(getContext(), programIds,
                                new ActionTask.ResultCallback<ProgramResponseBean>() {
                                    @Override
                                    public void actionFinished(
                                            ActionRequest request,
                                            ActionResponse response,
                                            ProgramResponseBean obj) {
                                        successRun.run();
                                    }
                                });
                    }

                    if (structuredTrainingIds.size() > 0) {
                        pending.incrementAndGet();
                        MovementManager.getInstance().queryStructedTrainings(getContext(),
                                structuredTrainingIds, new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {
                                    @Override
                                    public void actionFinished(
                                            ActionRequest request,
                                            ActionResponse response,
                                            StructuredTrainingsResponseBean obj) {
                                        successRun.run();
                                    }
                                });
                    }

                    // Releases the extra count taken above. It comes last so that an early query
                    // callback cannot reach 0 while the other query has yet to be started.
                    successRun.run();

                } else {

                    next.run();
                }
            }
        });
    }

    /**
     * Set when the instance is constructed; openTrainLabelRecommend measures its delay from this
     * instant.
     */
    long startTime2 = System.currentTimeMillis();

    /**
     * Fades in the two text lines. After 1800 ms it starts a repeating 1500 ms animation that
     * lights the dots one after another.
     */
    private void playEntranceAnimation() {

        // The first line starts after 200 ms and the second after 1000 ms, and each takes 500 ms
        // to reach full alpha, so they appear one after the other.
        firstLine.animate().setStartDelay(200).setInterpolator(new AccelerateInterpolator()).setDuration(500).alpha(1).start();
        secondLine.animate().setStartDelay(1000).setInterpolator(new AccelerateInterpolator()).setDuration(500).alpha(1).start();

        final View views[] = new View[]{
                dot0, dot1, dot2, dot3, dot4, dot5
        };
        // With six dots, each one owns a sixth of the animation time.
        final float splitRate = 1f / views.length;

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                for (int i = 0; i < views.length; i++) {
                    View view = views[i];
                    // Dot i rises from alpha 0 at t = (i - 1)/6 to alpha 1 at t = i/6 and is
                    // clamped outside that span. Example at t = 0.25: dot2 gets (0.25 - 1/6) * 6 =
                    // 0.5, dot1 is already 1 and dot3 is still 0. dot0 computes to at least 1, so
                    // it stays lit throughout.
                    float alpha = (interpolatedTime - (i - 1) * splitRate) / splitRate;
                    view.setAlpha(Math.min(1, Math.max(0, alpha)));
                }
            }
        };
        // The decelerating interpolator makes t advance quickly early in each cycle, so the first
        // dots light faster than the last ones.
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1500);
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The animation is attached to dot0 only, but applyTransformation sets alpha on
                // all six views on every frame.
                dot0.startAnimation(animation);
            }
        }, 1800);
    }

    /**
     * Opens the recommendation screen with the collected ids, delayed so that it opens about 3500
     * ms after startTime2. Example: 1200 ms of network work leaves a 2300 ms delay, and after more
     * than 3500 ms the computed delay is negative.
     */
    private void openTrainLabelRecommend() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlowUtil.startUserTrainLabelRecommendActivity(getHostInterface(), programIds, structuredTrainingIds);
            }
        }, 3500L - (System.currentTimeMillis() - startTime2));
    }


    /**
     * Shared retry entry for the callbacks in this package; it hands resp and callback to
     * ViewUtil.showNetworkError.
     */
    final void showRetry(ResponseBean resp, Runnable callback) {
        ViewUtil.showNetworkError(getContext(), resp, false, callback);
    }

    /**
     * Joins all automatic programs of the matched recommendation in one batch request.
     * ProgramJoinCallback runs successRun after success or offers to repeat this method.
     */
    final void startRecommendProgram(final Runnable successRun) {
        TrainingRecommendBean matchedRecommend = TrainManager.getInstance().getMatchedRecommend();
        if (matchedRecommend != null && matchedRecommend.getAutoProgramIds().size() > 0) {
            ProgramManager.getInstance().requestBatchJoinPrograms(this, matchedRecommend.getAutoProgramIds(),
                    new ProgramJoinCallback(this, successRun));

        } else {
            successRun.run();
        }
    }

    /**
     * Fetches the automatic structured trainings, then adds each one and runs successRun once
     * every add request has answered.
     */
    private void startRecommendStructed(final Runnable successRun) {
        TrainingRecommendBean matchedRecommend = TrainManager.getInstance().getMatchedRecommend();
        if (matchedRecommend != null && matchedRecommend.getAutoStTrainingIds().size() > 0) {
            MovementManager.getInstance().queryStructedTrainings(getContext(), matchedRecommend.getAutoStTrainingIds(),
                    new ActionTask.ResultCallback<StructuredTrainingsResponseBean>() {

                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse resp, StructuredTrainingsResponseBean obj) {
                            if (ResponseBean.isSuccess(obj)) {
                                if (obj.getTrainings() != null && obj.getTrainings().size() > 0) {
                                    // The count starts at the number of trainings, and each add
                                    // callback takes one away whatever its outcome, so successRun
                                    // runs when the last answer arrives. Example: three trainings
                                    // count down 3, 2, 1, 0.
                                    final AtomicInteger pending = new AtomicInteger();
                                    pending.set(obj.getTrainings().size());
                                    // Add requests go out from the last training to the first.
                                    for (int i = obj.getTrainings().size() - 1; i >= 0; i--) {
                                        StructuredTrainingBean learnTraining = obj.getTrainings().get(i);
                                        MovementManager.getInstance().requestAddStructuredTraining(getContext(),
                                                learnTraining, learnTraining.getId(), false, new ActionTask.ResultCallback<IdResponseBean>() {
                                                    @Override
                                                    public void actionFinished(ActionRequest request, ActionResponse resp, IdResponseBean obj) {
                                                        if (pending.decrementAndGet() <= 0) {
                                                            if (successRun != null) {
                                                                successRun.run();
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                } else {
                                    if (successRun != null) {
                                        successRun.run();
                                    }
                                }
                            } else {
                                // Here successRun itself, not a retry runnable, is handed to the
                                // error prompt.
                                FirstLoginActivity.this.showRetry(obj, successRun);
                            }
                        }
                    });
        } else {
            successRun.run();
        }
    }

    /**
     * Adds the matched recommendation's automatic plan together with the current time.
     * SyllabusPlanCallback then continues or offers a retry of this method.
     */
    final void startRecommendSyllabus(final Runnable runnable) {
        TrainingRecommendBean matchedRecommend = TrainManager.getInstance().getMatchedRecommend();
        if (matchedRecommend != null && matchedRecommend.getAutoTpId() != null) {

            SyllabusManager.getInstance().requestAddPlan(getContext(), matchedRecommend.getAutoTpId(),
                    System.currentTimeMillis(), new SyllabusPlanCallback(this, runnable));
        } else {
            runnable.run();
        }
    }


    @Override
    public void finish() {

        super.finish();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    /**
     * Starts the entrance animation before any network work, so it runs while the chain below is
     * in flight.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.first_login);
        playEntranceAnimation();
        // Restores the registration context from the JSON string stored under
        // KEY_O_REGIST_CONTEXT. Both upload steps read from it, so it must be set before
        // uploadRegistContext.
        this.registContext = JsonUtil.fromJsonString(savedInstanceState.getString("KEY_O_REGIST_CONTEXT"), RegistContext.class);
        uploadRegistContext(new Runnable() {

            @Override
            public void run() {
                uploadUserTrainLabel(new Runnable() {

                    @Override
                    public void run() {
                        // The profile query gets no callback and is not awaited; the chain moves
                        // on to the recommendations immediately.
                        ContextManager.getInstance().queryMyProfile(getContext(), null);
                        checkUserTrainLabelRecommend(new Runnable() {
                            @Override
                            public void run() {
                                openTrainLabelRecommend();
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Sends the registration profiles. UploadRegistCallback runs runnable on success or offers to
     * repeat this call.
     */
    final void uploadRegistContext(final Runnable runnable) {
        ContextManager.getInstance().requestUpdateUserInfo(getContext(), registContext.getUserPofiles(), false,
                new UploadRegistCallback(this, runnable));
    }

    /**
     * Sends the registration labels. UploadTrainLabelCallback runs runnable on success or offers
     * to repeat this call.
     */
    final void uploadUserTrainLabel(final Runnable runnable) {
        UserManager.getInstance().addUserLoginLabels(getContext(), registContext.getLabels(), new UploadTrainLabelCallback(this, runnable));
    }

    /**
     * Left empty, so the back key does nothing while this screen is shown.
     */
    @Override
    public void onBackPressed() {

    }
}
