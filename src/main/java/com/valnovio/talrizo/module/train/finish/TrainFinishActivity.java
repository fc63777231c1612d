/*
 * Shows the completion screen after a training session (a daily-program video, a standalone video,
 * a structured training, or a whole plan day) and lets the user share it. onCreate reads every
 * input from the intent. When the current plan item has all tasks finished, it first loads plan
 * stats. It then resolves the video and program from cache or network before showFinishView fills
 * and animates the layout. showFinishView also computes the plan-day totals and title that
 * shareTrain later passes to the share flow. Sharing needs a logged-in user; otherwise login is
 * started for a result, and onActivityResult resumes sharing for the program and video cases.
 */
package com.valnovio.talrizo.module.train.finish;

import android.content.Intent;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.TaskStatBean;
import com.talrizo.core.bean.TrainingBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.PlanStatsResponseBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingResponseBean;
import com.talrizo.core.bean.response.VideosResponseBean;
import com.talrizo.core.bean.struct.StructuredTrainingBean;
import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.talrizo.core.business.plan.PlanItem;
import com.talrizo.core.business.plan.PlanManager;
import com.talrizo.core.business.plan.PlanTask;
import com.talrizo.core.business.plan.UserPlan;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.record.TrainRecordManager;
import com.talrizo.core.business.stat.PlanStatManager;
import com.talrizo.core.business.struct.StructuredTrainingManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.module.BasePickPhotoActivity;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.module.ActivityLauncher;
import com.valnovio.talrizo.module.share.ShareFlowActivity;
import com.valnovio.talrizo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrainFinishActivity extends BasePickPhotoActivity implements NotificationCenter.NotificationListener {
    /**
     * Read from the intent and forwarded only with the daily-program share and its post-login feed
     * share.
     */
    private String uuid;
    VideoBean video;
    ProgramDailyBean dailyProgram;
    StructuredTrainingBean structTrain;
    private int trainChannel;
    /**
     * Saved structured-training record id; -1, the intent default, means no record exists yet,
     * which makes shareTrain record the session before sharing.
     */
    private long userTrainingId;
    /**
     * Null when the intent carries 0 or no plan id; planItemId follows the same rule, and
     * shareTrain adds each extra only when it is non-null.
     */
    private Integer planId;
    private Integer planItemId;
    ProgramBean program;
    /**
     * Set in onCreate when the matching plan item has every task finished; from then on
     * showFinishView and shareTrain use plan-day totals instead of the single session's values.
     */
    boolean allTasksFinished;
    /**
     * totalKcal, totalTime and structTitle are filled only by showFinishView's plan-day branch and
     * are read by shareTrain when allTasksFinished is true.
     */
    private long totalKcal;
    private int totalTime;
    private String structTitle;

    /**
     * Opens the share flow for whichever source is present, checked in the order daily program,
     * video, structured training. customizedPhoto is the picked photo path, or null when called
     * from the show button. Each branch first needs a logged-in user; otherwise it shows a
     * login-required toast and starts login for a result code specific to that source. Any
     * exception thrown while building or launching the share is caught and dropped, so nothing is
     * shared in that case.
     */
    private void shareTrain(final String customizedPhoto) {
        try {
            if (dailyProgram != null) {
                if (UserManager.getInstance().isLoggedIn()) {
                    EventLogger.logEvent("program_completed_click_share_btn");
                    
                    Intent intent = new Intent(getContext(), ShareFlowActivity.class);
                    intent.putExtra("KEY_NEW_FEED_TYPE", 1);
                    intent.putExtra("KEY_I_TRAIN_CHANEL", trainChannel);
                    intent.putExtra("KEY_I_PROGRAM_ID", dailyProgram.getProgramId());
                    intent.putExtra("KEY_I_DAILY_ID", dailyProgram.getId());
                    intent.putExtra("KEY_I_VIDEO_ID", dailyProgram.getVideoId());
                    intent.putExtra("KEY_S_DEFAULT_PHOTO", customizedPhoto);
                    intent.putExtra("KEY_S_UUID", uuid);
                    intent.putExtra("KEY_S_SHARE_POSTER_TAG", "program");
                    // The plan extras are added only when present, matching onCreate, where a 0
                    // extra left them null.
                    if (planId != null) {
                        intent.putExtra("KEY_I_PLAN_ID", planId);
                    }
                    if (planItemId != null) {
                        intent.putExtra("KEY_I_PLAN_ITEM_ID", planItemId);
                    }
                    
                    // With a finished plan day the share uses type 5 with the plan title and
                    // totals computed in showFinishView; otherwise it uses type 1 with the video's
                    // own title, kcal and time.
                    ActivityLauncher.startShareFlow(this.getBaseActivity(), intent, allTasksFinished ? 5 : 1, null, allTasksFinished ? structTitle : video.getTitle(), allTasksFinished ? (int) totalKcal : video.getKcal(), allTasksFinished ? totalTime : video.getTime());
                    
                } else {
                    ToastUtil.show(getContext(), "您需要登录后才能完成打卡");
                    ActivityLauncher.startLoginForResult(this.getBaseActivity(), (String) null, 20001);
                }
            } else if (video != null) {
                if (UserManager.getInstance().isLoggedIn()) {
                    EventLogger.logEvent("program_completed_click_share_btn");
                    
                    Intent intent = new Intent(getContext(), ShareFlowActivity.class);
                    // Standalone video share: it carries only the video id, with no program, daily
                    // or uuid extras.
                    intent.putExtra("KEY_NEW_FEED_TYPE", 2);
                    intent.putExtra("KEY_I_TRAIN_CHANEL", trainChannel);
                    intent.putExtra("KEY_I_VIDEO_ID", video.getId());
                    intent.putExtra("KEY_S_DEFAULT_PHOTO", customizedPhoto);
                    intent.putExtra("KEY_S_SHARE_POSTER_TAG", "program");
                    if (planId != null) {
                        intent.putExtra("KEY_I_PLAN_ID", planId);
                    }
                    if (planItemId != null) {
                        intent.putExtra("KEY_I_PLAN_ITEM_ID", planItemId);
                    }
                    
                    ActivityLauncher.startShareFlow(this.getBaseActivity(), intent, allTasksFinished ? 5 : 1, null, allTasksFinished ? structTitle : video.getTitle(), allTasksFinished ? (int) totalKcal : video.getKcal(), allTasksFinished ? totalTime : video.getTime());
                    
                } else {
                    ToastUtil.show(getContext(), "您需要登录后才能完成打卡");
                    ActivityLauncher.startLoginForResult(this.getBaseActivity(), (String) null, 10002);
                }
            } else if (structTrain != null) {
                if (UserManager.getInstance().isLoggedIn()) {
                    EventLogger.logEvent("ST_completed_click_share_btn");
                    
                    // Session kcal and time come from the intent and default to 0 when absent;
                    // they are final so the callback below can read them.
                    final int trainKcal = this.getIntent().getIntExtra("KEY_I_TRAIN_KCAL", 0);
                    final int trainTime = this.getIntent().getIntExtra("KEY_I_TRAIN_TIME", 0);
                    // The training record has not been saved yet: save it first, then share
                    if (this.userTrainingId == -1) {
                        showProgressDialog();
                        // Records the session first, with the progress dialog covering the
                        // request. The share opens in the callback whether or not recording
                        // succeeded, and on failure userTrainingId stays -1 in the extras.
                        StructuredTrainingManager.getInstance().recordTraining(this.getContext(), this.structTrain.getId(), trainKcal, trainTime, planId, planItemId, new ActionTask.ResultCallback<UserTrainingResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest req, ActionResponse resp, UserTrainingResponseBean rsp) {
                                dismissProgressDialog();
                                if (ResponseBean.isSuccess(rsp)) {
                                    // Stored on the field so a second share tap takes the else
                                    // branch and does not record the session again.
                                    userTrainingId = rsp.getUserTrainingId();
                                }
                                Intent intent = new Intent(getContext(), ShareFlowActivity.class);
                                intent.putExtra("KEY_NEW_FEED_TYPE", 6);
                                intent.putExtra("KEY_I_TRAIN_CHANEL", trainChannel);
                                intent.putExtra("KEY_L_UTHID", userTrainingId);
                                intent.putExtra("KEY_S_STRUCT_NAME", structTrain.getTitle());
                                intent.putExtra("KEY_S_SHARE_POSTER_TAG", "ST");
                                if (planId != null) {
                                    intent.putExtra("KEY_I_PLAN_ID", planId);
                                }
                                if (planItemId != null) {
                                    intent.putExtra("KEY_I_PLAN_ITEM_ID", planItemId);
                                }
                                
                                // The whole structured training is serialized and handed to the
                                // share flow alongside the intent.
                                String structJson = JsonUtil.toJson(structTrain);
                                
                                // Type 4 for a lone structured session and 5 for a finished plan
                                // day, mirroring the other branches' choice of title, kcal and
                                // time.
                                ActivityLauncher.startShareFlow(getBaseActivity(), intent, allTasksFinished ? 5 : 4, structJson, allTasksFinished ? structTitle : structTrain.getTitle(), allTasksFinished ? (int) totalKcal : trainKcal, allTasksFinished ? totalTime : trainTime);
                                
                            }
                        });
                    } else {
                        
                        // The record id was already passed in by the caller, so the share starts
                        // straight away with the same extras as the callback path.
                        Intent intent = new Intent(getContext(), ShareFlowActivity.class);
                        intent.putExtra("KEY_NEW_FEED_TYPE", 6);
                        intent.putExtra("KEY_I_TRAIN_CHANEL", trainChannel);
                        intent.putExtra("KEY_L_UTHID", userTrainingId);
                        intent.putExtra("KEY_S_STRUCT_NAME", structTrain.getTitle());
                        intent.putExtra("KEY_S_SHARE_POSTER_TAG", "ST");
                        
                        String structJson = JsonUtil.toJson(structTrain);
                        if (planId != null) {
                            intent.putExtra("KEY_I_PLAN_ID", planId);
                        }
                        if (planItemId != null) {
                            intent.putExtra("KEY_I_PLAN_ITEM_ID", planItemId);
                        }
                        
                        ActivityLauncher.startShareFlow(this.getBaseActivity(), intent, allTasksFinished ? 5 : 4, structJson, allTasksFinished ? structTitle : structTrain.getTitle(), allTasksFinished ? (int) totalKcal : trainKcal, allTasksFinished ? totalTime : trainTime);
                    }
                    
                } else {
                    ToastUtil.show(getContext(), "您需要登录后才能完成打卡");
                    ActivityLauncher.startLoginForResult(this.getBaseActivity(), (String) null, 10003);
                }
            }
        } catch (Exception e) {
        
        }
        
    }
    
    @Override
    protected void init(Bundle savedInstanceState) {
    
    }
    
    /**
     * Parses all inputs before inflating the layout, so later steps can rely on them. Which of
     * dailyProgram, video and structTrain end up non-null decides every later branch here, in
     * showFinishView and in shareTrain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        uuid = getIntent().getStringExtra("KEY_S_UUID");
        
        String dailyProgramJson = getIntent().getStringExtra("KEY_O_PROGRAM_DAILY");
        dailyProgram = JsonUtil.fromJson(dailyProgramJson, ProgramDailyBean.class);
        
        String videoJson = getIntent().getStringExtra("KEY_O_VIDEO");
        video = JsonUtil.fromJson(videoJson, VideoBean.class);
        
        String structJson = getIntent().getStringExtra("KEY_O_STRUCT_TRAIN");
        structTrain = JsonUtil.fromJson(structJson, StructuredTrainingBean.class);
        // -1 marks a structured session that has not been recorded yet.
        userTrainingId = this.getIntent().getLongExtra("KEY_L_STRUCT_UTHID", -1);
        trainChannel = getIntent().getIntExtra("KEY_I_TRAIN_CHANEL", -1);
        
        // Int extras default to 0, so 0 is taken as no plan; for example, a missing extra and an
        // explicit 0 both leave planId null.
        int iPlanId = getIntent().getIntExtra("KEY_I_PLAN_ID", 0);
        if (iPlanId != 0) {
            planId = iPlanId;
        }
        
        int iPlanItemId = getIntent().getIntExtra("KEY_I_PLAN_ITEM_ID", 0);
        if (iPlanItemId != 0) {
            planItemId = iPlanItemId;
        }
        
        setContentView(R.layout.activity_train_finish);
        // Kept hidden so nothing shows until the data is resolved and showFinishView makes the
        // layout visible.
        findViewById(R.id.finish_layout).setVisibility(View.GONE);
        
        // The listener registered here is removed in onDestroy.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_FEED_SEND");
        
        // Resolves the data the finish view needs. Structured sessions go straight to
        // showFinishView. Otherwise the video is taken from the intent, then from the cache by
        // getVideoId, then from a network query, before loadProgram runs. A failed query shows a
        // not-found toast and closes the screen.
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if (structTrain == null) {
                    final int videoId = getVideoId();
                    if (video == null) video = VideoManager.getInstance().getCachedVideo(videoId);
                    if (video == null) {
                        List<Integer> ids = new ArrayList<Integer>();
                        ids.add(videoId);
                        showProgressDialog();
                        VideoManager.getInstance().queryVideos(getContext(), ids, new ActionTask.ResultCallback<VideosResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest req, ActionResponse resp, VideosResponseBean rsp) {
                                dismissProgressDialog();
                                if (ResponseBean.isSuccess(rsp)) {
                                    // The result is read back from the cache rather than from rsp.
                                    video = VideoManager.getInstance().getCachedVideo(videoId);
                                    loadProgram();
                                } else {
                                    ToastUtil.show(getContext(), "没有找到视频信息");
                                    finish();
                                }
                            }
                        });
                    } else {
                        loadProgram();
                    }
                } else {
                    showFinishView();
                }
            }
        };
        
        // Checks whether the current plan matches the intent's plan and whether this finish
        // completes every task of that item. planId and planItemId being non-null guarantees the
        // raw ints compared here are non-zero.
        UserPlan td = PlanManager.getInstance().getCurrentPlan();
        PlanItem planItem = null;
        if (planId != null && planItemId != null && td != null && td.getPlanId() == iPlanId) {
            planItem = UserPlan.findItem(td, iPlanItemId);
        }
        
        // For a finished plan day the stats are loaded before the runnable, since showFinishView
        // sums PlanStatManager's task stats. The runnable then runs on the UI thread whatever the
        // load result.
        if (planItem != null && PlanItem.isAllTaskFinished(planItem, iPlanItemId)) {
            allTasksFinished = true;
            showProgressDialog();
            
            PlanStatManager.getInstance().loadPlanStats(getContext(), td, new ActionTask.ResultCallback<PlanStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest req, ActionResponse resp, PlanStatsResponseBean rsp) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            run.run();
                        }
                    });
                }
            });
        } else {
            run.run();
        }
    }
    
    /**
     * Fetches the program for a daily program from cache or network, then always posts
     * showFinishView to the UI thread. If the query fails, program stays null, so showFinishView
     * skips the program branch and, given a video, falls through to the plain video view.
     */
    private void loadProgram() {
        if (dailyProgram != null) {
            final int programId = dailyProgram.getProgramId();
            program = ProgramManager.getInstance().getCachedProgram(programId);
            if (program == null) {
                List<Integer> ids = new ArrayList<Integer>();
                ids.add(programId);
                showProgressDialog();
                ProgramManager.getInstance().queryPrograms(getContext(), ids, new ActionTask.ResultCallback<ProgramResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest req, ActionResponse resp, ProgramResponseBean rsp) {
                        dismissProgressDialog();
                        if (ResponseBean.isSuccess(rsp)) {
                            program = ProgramManager.getInstance().getCachedProgram(programId);
                        }
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFinishView();
                            }
                        });
                    }
                });
            } else {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFinishView();
                    }
                });
            }
        } else {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFinishView();
                }
            });
        }
    }
    
    /**
     * Fills and reveals the finish layout. Branches are tried in order: finished plan day, daily
     * program with its program and video, video alone, structured training, and finally just the
     * share button. Only the plan-day branch sets the totals and title that shareTrain uses.
     */
    private void showFinishView() {
        findViewById(R.id.finish_layout).setVisibility(View.VISIBLE);
        View kcalContainer = findViewById(R.id.training_kcal_layout);
        View timeContainer = findViewById(R.id.training_time_layout);
        
        TextView kcalTextView = (TextView) kcalContainer.findViewById(R.id.training_kcal);
        TextView timeTextView = (TextView) timeContainer.findViewById(R.id.training_time);
        
        Typeface tf = FontManager.getInstance().getTypeface(this);
        kcalTextView.setTypeface(tf);
        timeTextView.setTypeface(tf);
        ((TextView) kcalContainer.findViewById(R.id.training_kcal_unit)).setTypeface(tf);
        ((TextView) timeContainer.findViewById(R.id.training_time_unit)).setTypeface(tf);
        
        findViewById(R.id.struct_train).setVisibility(structTrain != null ? View.VISIBLE : View.GONE);
        resetStructViews();

        TextView desc = (TextView) findViewById(R.id.desc);
        findViewById(R.id.structed_name).setVisibility(View.GONE);
    
        // Same plan-item check as in onCreate, done here on the boxed ids.
        UserPlan td = PlanManager.getInstance().getCurrentPlan();
        PlanItem planItem = null;
        if (planId != null && planItemId != null && td != null && td.getPlanId() == planId) {
            planItem = UserPlan.findItem(td, planItemId);
        }
        
        if (planItem != null && PlanItem.isAllTaskFinished(planItem, planItemId)) {
            desc.setText("恭喜你完成");
            TextView syllabusTitle = (TextView)findViewById(R.id.structed_name);
            syllabusTitle.setVisibility(View.VISIBLE);
            syllabusTitle.setText("当天全部训练");

            // Rows in struct_train_layout are reused by position, and new ones are inflated only
            // past the existing child count. For example, with 3 tasks and 5 children, rows 0 to 2
            // are refilled and rows 3 and 4 are hidden by the loop after this one.
            LinearLayout structedContainer = (LinearLayout) findViewById(R.id.struct_train_layout);
            for (int i = 0; i < planItem.getTasks().size(); i++) {
                View view;
                if (i < structedContainer.getChildCount()) {
                    view = structedContainer.getChildAt(i);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.activity_train_finish_syllabus_item, structedContainer, false);
                }
                // A freshly inflated row is not attached (attachToRoot is false), so only such a
                // row has no parent and gets added.
                if (view.getParent() == null) structedContainer.addView(view);
                view.setVisibility(View.VISIBLE);
                PlanTask task = planItem.getTasks().get(i);
                TextView itemTitle = (TextView)view.findViewById(R.id.itemTitle);
                View border = view.findViewById(R.id.borderBottom);
                itemTitle.setText(task.getTitle());
                // The divider is hidden under the last row only.
                border.setVisibility(i == planItem.getTasks().size() -1 ? View.GONE : View.VISIBLE);
            }
            for (int i = planItem.getTasks().size(); i < structedContainer.getChildCount(); i++) {
                structedContainer.getChildAt(i).setVisibility(View.GONE);
            }
            
            // Totals add each task's cost time and kcal from the loaded stats, keyed by target id;
            // tasks with no target or no stat entry add nothing. For example, two tasks with 120
            // s/30 kcal and 300 s/80 kcal give totalTime 420 and totalKcal 110.
            Map<Integer, TaskStatBean> times = PlanStatManager.getInstance().getTaskStats();
            totalKcal = 0;
            totalTime = 0;
            TaskStatBean time;
            for (int i = 0; i < planItem.getTasks().size(); i++) {
                PlanTask task = planItem.getTasks().get(i);
                time = (task.getTarget() != null) ? times.get(task.getTargetId()) : null;
                if (time == null) continue;
                totalTime += time.getCostTime();
                totalKcal += time.getKcal();
            }
            // totalTime is multiplied by 1000 before formatting, so a total of 420 is passed as
            // 420000.
            timeTextView.setText(FormatUtil.formatDuration(totalTime*1000));
            kcalTextView.setText(totalKcal + "");

            // The day number is the item's index in the plan plus one; for example, index 2 yields
            // the plan title followed by " · day3".
            structTitle = td.getTitle() + " · day" + (UserPlan.indexOf(td, planItem) + 1);
    
            // Only the button fades in here, starting at 600 ms because the delay is raised before
            // its first use.
            int delay = 300;
            View button = findViewById(R.id.show_button);
            button.setAlpha(0);
            button.animate().alpha(1).setStartDelay(delay += 300).start();
    
        } else if (program != null && dailyProgram != null && video != null) {
            // record's second argument is 1 in both video branches and 4 for structured training;
            // here the program id is passed as text.
            TrainRecordManager.getInstance().record(getContext(), 1, program.getId() + "");
        
            desc.setText("恭喜你完成");
            // Video time is split into hours, minutes and seconds, each zero-padded below 10. For
            // example, 3725 gives 1, 2 and 5 and shows 01:02:05. Hours of 10 or more print
            // unpadded.
            String kcal = video.getKcal() + "";
            int time = video.getTime();
            int hour = time / 60 / 60;
            int min = time / 60 % 60;
            int sec = time % 60;
    
            timeTextView.setText((hour > 9 ? hour + "" : ("0" + hour)) + ":" + (min > 9 ? min + "" : ("0" + min)) + ":" + (sec > 9 ? sec + "" : ("0" + sec)));
            kcalTextView.setText(kcal);
            // Each view fades in 300 ms after the previous one: description at 300, program name
            // at 600, video name at 900, kcal at 1200, time at 1500 and button at 1800.
            int delay = 300;
            desc.setAlpha(0);
            desc.animate().alpha(1).setStartDelay(delay).start();
        
            // The local TextViews named program and video shadow the fields, so the fields are
            // reached through this.
            TextView program = (TextView) findViewById(R.id.program_name);
            program.setText(this.program.getTitle());
            program.setVisibility(View.VISIBLE);
            program.setAlpha(0);
            program.animate().alpha(1).setStartDelay(delay += 300).start();
        
            TextView video = (TextView) findViewById(R.id.video_name);
            video.setText(this.video.getTitle());
            video.setVisibility(View.VISIBLE);
            video.setAlpha(0);
            video.animate().alpha(1).setStartDelay(delay += 300).start();
        
            kcalContainer.setAlpha(0);
            kcalContainer.animate().alpha(1).setStartDelay(delay += 300).start();
        
            timeContainer.setAlpha(0);
            timeContainer.animate().alpha(1).setStartDelay(delay += 300).start();
        
            View button = findViewById(R.id.show_button);
            button.setAlpha(0);
            button.animate().alpha(1).setStartDelay(delay += 300).start();
        } else if (video != null) {
            TrainRecordManager.getInstance().record(getContext(), 1, null);
        
            desc.setText("完成");
            String kcal = video.getKcal() + "";
            int time = video.getTime();
            int hour = time / 60 / 60;
            int min = time / 60 % 60;
            int sec = time % 60;
    
            timeTextView.setText((hour > 9 ? hour + "" : ("0" + hour)) + ":" + (min > 9 ? min + "" : ("0" + min)) + ":" + (sec > 9 ? sec + "" : ("0" + sec)));
            kcalTextView.setText(kcal);
            int delay = 300;
            desc.setAlpha(0);
            desc.animate().alpha(1).setStartDelay(delay).start();
        
            TextView program = (TextView) findViewById(R.id.program_name);
            program.setVisibility(View.GONE);
        
            TextView video = (TextView) findViewById(R.id.video_name);
            video.setText(this.video.getTitle());
            video.setVisibility(View.VISIBLE);
            video.setAlpha(0);
            video.animate().alpha(1).setStartDelay(delay += 300).start();
        
            kcalContainer.setAlpha(0);
            kcalContainer.animate().alpha(1).setStartDelay(delay += 300).start();
        
            timeContainer.setAlpha(0);
            timeContainer.animate().alpha(1).setStartDelay(delay += 300).start();
        
            View button = findViewById(R.id.show_button);
            button.setAlpha(0);
            button.animate().alpha(1).setStartDelay(delay += 300).start();
            
        } else if (structTrain != null) {
            TrainRecordManager.getInstance().record(getContext(), 4, null);
            
            // Session values come from the intent, default to 0, and use the same hh:mm:ss
            // formatting as the video branches.
            int trainKcal = this.getIntent().getIntExtra("KEY_I_TRAIN_KCAL", 0);
            int trainTime = this.getIntent().getIntExtra("KEY_I_TRAIN_TIME", 0);
            
            String kcal = trainKcal + "";
            int time = trainTime;
            int hour = time / 60 / 60;
            int min = time / 60 % 60;
            int sec = time % 60;

            timeTextView.setText((hour > 9 ? hour + "" : ("0" + hour)) + ":" + (min > 9 ? min + "" : ("0" + min)) + ":" + (sec > 9 ? sec + "" : ("0" + sec)));
            kcalTextView.setText(kcal);
    
            desc.setText("恭喜你完成");
    
            TextView structName = (TextView) findViewById(R.id.structed_name);
            structName.setVisibility(View.VISIBLE);
            structName.setText(structTrain.getTitle());
    
            ((TextView) findViewById(R.id.program_name)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.video_name)).setVisibility(View.GONE);
    
            int delay = 300;
            desc.setAlpha(0);
            desc.animate().alpha(1).setStartDelay(delay).start();
    
            structName.setAlpha(0);
            structName.animate().alpha(1).setStartDelay(delay += 300).start();
        
            kcalContainer.setAlpha(0);
            kcalContainer.animate().alpha(1).setStartDelay(delay += 300).start();
            
            timeContainer.setAlpha(0);
            timeContainer.animate().alpha(1).setStartDelay(delay += 300).start();
    
            // One row per training item is inflated and appended; its title and type come from the
            // cached training looked up by the item's id. Types 2 and 3 show a repeat count such
            // as x12, type 1 shows seconds such as 30s, and any other type shows --.
            List<StructuredTrainingItem> trainingTasks = structTrain.getContentObj();
            LinearLayout structContainer = (LinearLayout) findViewById(R.id.struct_train_layout);
            for (int i = 0; i < trainingTasks.size(); i++) {
                StructuredTrainingItem task = trainingTasks.get(i);
                TrainingBean trainingInfo = StructuredTrainingManager.getInstance().getCachedTraining(task.getmId());
                View view = View.inflate(this.getContext(), R.layout.structed_train_finish_item, null);
                TextView name = (TextView) view.findViewById(R.id.training_name);
                TextView count = (TextView) view.findViewById(R.id.training_amount);
                count.setTypeface(tf);
                name.setText(trainingInfo.getTitle());
                if (trainingInfo.getType() == 3) {
                    count.setText("x" + task.getCount());
                } else if (trainingInfo.getType() == 2) {
                    count.setText("x" + task.getCount());
                } else if (trainingInfo.getType() == 1) {
                    count.setText(task.getTime() + "s");
                } else {
                    count.setText("--");
                }
                structContainer.addView(view);
            }
            // The whole list fades in at once, after the time block and before the button.
            structContainer.setAlpha(0);
            structContainer.animate().alpha(1).setStartDelay(delay += 300).start();

            View button = findViewById(R.id.show_button);
            button.setAlpha(0);
            button.animate().alpha(1).setStartDelay(delay += 300).start();
        } else {
            // No source resolved: only the share button appears, at 600 ms.
            int delay = 300;
            View button = findViewById(R.id.show_button);
            button.setAlpha(0);
            button.animate().alpha(1).setStartDelay(delay += 300).start();
        }
    }
    
    private void resetStructViews() {
    
    }
    
    /**
     * Prefers the video's id, then the daily program's video id, and returns 0 when neither
     * exists.
     */
    private int getVideoId() {
        return video != null ? video.getId() : (dailyProgram != null ? dailyProgram.getVideoId() : 0);
    }
    
    @Override
    protected void onUpdateViews(ModelNotifier viewData) {
    
    }
    
    /**
     * Receives the feed-send action registered in onCreate until onDestroy removes the listener.
     */
    @Override
    public void onNotification(String action, Object data) {
        if (action.equals("NOTIFICATION_FEED_SEND")) {

        }
    }
    
    /**
     * Continues sharing after login. Code 20001, started from the daily-program branch, reopens a
     * feed share with that program's video, program and daily ids plus uuid. Code 10002, from the
     * video branch, passes -1 for those ids. Nothing happens unless the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20001) {
            if (resultCode == RESULT_OK) {
                ActivityLauncher.startFeedShare(this.getBaseActivity(), 1, 0, dailyProgram.getVideoId(), dailyProgram.getProgramId(), dailyProgram.getId(), null, uuid, trainChannel, null, planId);
            }
        } else if (requestCode == 10002) {
            if (resultCode == RESULT_OK) {
                ActivityLauncher.startFeedShare(this.getBaseActivity(), 2, 0, -1, -1, -1, null, null, trainChannel, null, planId);
            }
        }
        
    }
    
    /**
     * A picked photo becomes the default share photo; a cancelled pick shares nothing.
     */
    @Override
    protected void onPhotoPicked(int requestCode, int resultCode, String photoPath) {
        if (resultCode == RESULT_OK) {
            shareTrain(photoPath);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeListener(this);
    }
    
    /**
     * The cancel event is logged after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        trackShareCancel();
    }
    
    public void onCompleteClicked(View view) {
        finish();
    }
    
    /**
     * Closes the screen and logs both the source-specific cancel event and the leave click.
     */
    public void onLeaveButtonClicked(View view) {
        finish();
        trackShareCancel();
        
        EventLogger.logEvent("click_video_finish_daka_cancel");
    }
    
    /**
     * Shares without a custom photo. The click event is logged after shareTrain returns, even when
     * it only started login.
     */
    public void onShowButtonClicked(View view) {
        shareTrain(null);
        
        EventLogger.logEvent("click_video_finish_daka");
    }
    
    /**
     * Program and video finishes share one event name, and structured training has its own; with
     * no source nothing is logged.
     */
    private void trackShareCancel() {
        if (this.dailyProgram != null || this.video != null) {
            EventLogger.logEvent("share_program_shai_yi_shai_finish_cancel");
        } else if (this.structTrain != null) {
            EventLogger.logEvent("share_ST_shai_yi_shai_finish_cancel");
        }
    }
    
    /**
     * Clears any progress dialog still showing when the user returns to this screen from another
     * activity.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
        dismissProgressDialog();
    }
}
