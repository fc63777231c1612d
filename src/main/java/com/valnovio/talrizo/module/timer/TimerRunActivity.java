/*
 * Runs one interval timer: an optional lead-in countdown, then each step in order for the timer's
 * number of rounds. A java.util.Timer fires every 15 ms and posts tick() to the main thread. state
 * is 0 when finished, 1 when running and 2 when paused. The time used in a step is elapsedMillis,
 * banked at pauses, plus the time since stepStartTime. resetState must run before startTimer to
 * set the step pointers and the round count. pauseTimer cancels the Timer and banks the time used.
 * After the last step of the last round, the check-in button appears. When logged in, it sends a
 * training summary to the share poster.
 */
package com.valnovio.talrizo.module.timer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.TimerBean;
import com.talrizo.core.bean.TimerStepBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.data.TrainContext;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.progressbar.ColorProgressBar;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.app.FontManager;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.ui.NavBar;
import com.valnovio.talrizo.util.VoicePlayer;

import java.util.Timer;
import java.util.TimerTask;

@BindLayout(R.layout.timer_run)
public class TimerRunActivity extends BaseActivityPh implements NotificationCenter.NotificationListener {
    @BindView(R.id.navbar)
    NavBar navBar;
    @BindView(R.id.maskView)
    View maskView;
    @BindView(R.id.countDownText)
    TextView countDownText;
    @BindView(R.id.countDownView)
    View countDownView;

    TextView roundView;
    TextView startStopButton;
    TextView dakaButton;
    View dakaSeparateLine;

    ColorProgressBar progressBar;
    int state;  // 0 status is complete; 1 = running; 2 = pause
    /**
     * Counts rounds that have started, not finished. It begins at 1 when there is no countdown,
     * and at 0 otherwise, because the end of the countdown adds the first round.
     */
    int completedRounds;

    /**
     * While true, tick measures time against the timer's countdown instead of the current step's
     * duration.
     */
    private boolean inCountdown;
    /**
     * Null until started and after a pause. startTimer only schedules when it is null, so ticks
     * are never scheduled twice.
     */
    private Timer ticker;

    TimerStepBean currentStep ;
    long   stepStartTime ;
    long   elapsedMillis ;    // 一共用时多久，用于暂停后再次执行
    /**
     * Null means the current step is the last one of the last round, so its end finishes the run.
     */
    TimerStepBean nextStep;
    TimerBean timerBean;

    TextView stepCurrentView;
    TextView timeCurrentView;
    TextView stepNextView;
    TextView timeNextView;

    /**
     * Paused or finished states return at once. Example: a 30 s step with 10000 ms banked and 5000
     * ms since resuming gives remain = 30000 - 15000 = 15000.
     */
    private void tick () {
        if (state == 2 || state == 0)
            return;

        long currentMillis = this.elapsedMillis + (System.currentTimeMillis()-this.stepStartTime);
        long remain = (this.inCountdown ? (timerBean.getCountdown()*1000) : (currentStep.getDuration()*1000)) - currentMillis;
        if (this.inCountdown) {
            showTimeDesc(remain, countDownText);
            // When the countdown ends, the clock restarts at zero and the first round is counted.
            // The first step's sound plays, and updateUi hides the countdown mask.
            if (remain < 0) {
                this.elapsedMillis = 0;
                this.stepStartTime = System.currentTimeMillis();
                inCountdown = false;
                completedRounds = completedRounds + 1;
                VoicePlayer.play(getApplicationContext(), TimerResourceCatalog.getInstance().getSoundType(currentStep.getSound()));
                updateUi();
            }
        } else {
            if (remain < 0) {
                if (this.nextStep != null) {
                    this.elapsedMillis = 0;
                    this.stepStartTime = System.currentTimeMillis();

                    currentStep = nextStep;
                    // Landing back on the first step, compared by reference, starts a new round.
                    if (currentStep == this.timerBean.getSteps().get(0))
                        completedRounds ++;
                    // On the last step, the next step wraps to the first only while rounds remain.
                    // Example: with 2 rounds, reaching the last step after completedRounds becomes
                    // 2 sets nextStep to null.
                    if (currentStep == this.timerBean.getSteps().get(this.timerBean.getSteps().size()-1)) {
                        nextStep = completedRounds < this.timerBean.getRound() ? this.timerBean.getSteps().get(0) : null;
                    } else {
                        int i = this.timerBean.getSteps().indexOf(currentStep) + 1;
                        nextStep = this.timerBean.getSteps().get(i);
                    }
                    VoicePlayer.play(getApplicationContext(), TimerResourceCatalog.getInstance().getSoundType(currentStep.getSound()));
                    updateUi();
                    // Shows the new step at full length instead of the negative overshoot of the
                    // step that just ended.
                    remain = currentStep.getDuration()*1000;
                } else {
                    // With no next step, the run ends. State 0 stops further ticks, the check-in
                    // button appears, sound type 2 plays, and remain is clamped to 0 so the bar
                    // empties.
                    startStopButton.setText("重启");
                    startStopButton.setBackgroundResource(R.drawable.timer_start_btn_white);
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dakaButton.setVisibility(View.VISIBLE);
                            dakaSeparateLine.setVisibility(View.VISIBLE);
                        }
                    });
                    this.state = 0;
                    VoicePlayer.play(getApplicationContext(), 2);
                    remain = 0;
                }
            }
            showTimeDesc(remain, timeCurrentView);
            long stepDuration = (inCountdown? (this.timerBean.getCountdown()*1000) : (currentStep.getDuration()*1000));
            // The bar shows the share of time left. Example: 15000 of 30000 ms gives 50. A zero
            // duration gives 0 instead of dividing by zero.
            float percent = stepDuration > 0 ? (remain * 100f / stepDuration) : 0;
            progressBar.setPercent(percent);
        }
    }


    /**
     * Rewinds to the first step. With one step, nextStep repeats that step only if more than one
     * round is set; otherwise it is null.
     */
    private void resetState () {
        // Clears the white background set when a run finishes.
        startStopButton.setBackgroundResource(0);
        completedRounds = timerBean.getCountdown() > 0 ? 0 : 1;
        elapsedMillis = 0;
        currentStep = timerBean.getSteps().get(0);
        if (timerBean.getSteps().size() > 1)
            nextStep = timerBean.getSteps().get(1);
        else
            nextStep = timerBean.getRound() > 1 ? timerBean.getSteps().get(0) : null;
        updateUi();
        dakaButton.setVisibility(View.GONE);
        dakaSeparateLine.setVisibility(View.GONE);

        if (this.timerBean.getCountdown() > 0) {
            this.countDownView.setVisibility(View.VISIBLE);
            this.maskView.setVisibility(View.VISIBLE);
            this.inCountdown = true;
        } else {
            this.countDownView.setVisibility(View.GONE);
            this.maskView.setVisibility(View.GONE);
            this.inCountdown = false;
        }
    }

    /**
     * Restarting stepStartTime leaves out the paused time, since elapsedMillis already holds the
     * time used before the pause. The task runs at once and then every 15 ms, reusing one
     * Runnable. Any exception from tick is caught inside that Runnable.
     */
    private void startTimer () {
        this.state = 1;
        this.stepStartTime = System.currentTimeMillis();
        if (this.ticker == null) {
            this.ticker = new Timer();
            TimerTask tickTask = new TimerTask() {
                Runnable tickAction;

                @Override
                public void run() {
                    if (tickAction == null) {
                        tickAction = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    tick();
                                } catch (Exception e) {
                                    // do nothing;
                                }
                            }
                        };
                    }
                    MainThreadUtil.runOnUiThread(tickAction);
                }
            };
            this.ticker.scheduleAtFixedRate(tickTask, 0, 15);
        }
        // OR-ing in 0xff000000 makes the catalog colour fully opaque.
        this.progressBar.setColor(0xff000000 | TimerResourceCatalog.getInstance().getColor(currentStep.getColor()));
        startStopButton.setText("点击暂停");
    }

    /**
     * A cancelled java.util.Timer cannot be rescheduled, so it is dropped here and startTimer
     * creates a new one on resume.
     */
    private void pauseTimer () {
        this.state = 2;
        if (ticker != null)
            ticker.cancel();
        ticker = null;

        elapsedMillis = elapsedMillis + (System.currentTimeMillis() - this.stepStartTime) ;
        this.progressBar.setColor(0xffe6e6e6);
        startStopButton.setText("点击继续");
    }

    /**
     * Draws the start of a step or of the countdown: a full bar, the step name and its full
     * duration, the next step or "--" placeholders, and the rounds left. During the countdown the
     * bar uses the timer's background colour.
     */
    private void updateUi () {
        if (this.inCountdown) {
            this.maskView.setVisibility(View.VISIBLE);
            this.countDownView.setVisibility(View.VISIBLE);
            this.progressBar.setColor(0xff000000 | TimerResourceCatalog.getInstance().getColor(timerBean.getBackground()));
            showTimeDesc(this.timerBean.getCountdown()*1000, countDownText);

            stepCurrentView.setText(currentStep.getName());
            showTimeDesc(currentStep.getDuration()*1000, timeCurrentView);
        } else {
            this.maskView.setVisibility(View.GONE);
            this.countDownView.setVisibility(View.GONE);
            this.progressBar.setColor(0xff000000 | TimerResourceCatalog.getInstance().getColor(currentStep.getColor()));

            stepCurrentView.setText(currentStep.getName());
            showTimeDesc(currentStep.getDuration()*1000, timeCurrentView);
        }
        progressBar.setPercent(100);

        if (nextStep != null) {
            stepNextView.setText(nextStep.getName());
            showTimeDesc(nextStep.getDuration() * 1000, timeNextView);
        } else {
            stepNextView.setText("--");
            timeNextView.setText("--");
        }

        // Shows the rounds still to come after the current one. Example: 3 rounds during the first
        // round shows 2.
        roundView.setText(String.valueOf(timerBean.getRound()-completedRounds));
    }

    /**
     * Formats milliseconds as mm:ss with zero padding. Minutes are taken modulo one hour, so 75000
     * gives 01:15 and 3725000 gives 02:05.
     */
    private void showTimeDesc(long rawMill, TextView view) {
        long mins = rawMill % (60 * 60 * 1000) / (60 * 1000);
        long seconds = rawMill % (60 * 1000) / 1000;
        StringBuffer sb = new StringBuffer();
        if (mins < 10) {
            sb.append('0').append(mins);
        } else {
            sb.append(mins);
        }
        if (seconds < 10) {
            sb.append(':').append('0').append(seconds);
        } else {
            sb.append(':').append(seconds);
        }
        view.setText(sb);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Keeps the screen awake while this screen is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Without a current timer the activity closes. Everything after this assumes timerBean
        // exists and has at least one step.
        timerBean = TimerManager.getInstance().getCurrentTimer();
        if (timerBean == null) {
            finish();
            return;
        }
        navBar.setTitle(timerBean.getName());
        this.stepCurrentView = (TextView)findViewById(R.id.step_current);
        this.timeCurrentView = (TextView)findViewById(R.id.time_current);
        this.stepNextView = (TextView)findViewById(R.id.step_next);
        this.timeNextView = (TextView)findViewById(R.id.time_next);
        this.progressBar = (ColorProgressBar)findViewById(R.id.progress);
        this.roundView = (TextView)findViewById(R.id.round);
        this.startStopButton = (TextView)findViewById(R.id.start_stop_button);
        this.dakaButton = (TextView)findViewById(R.id.daka);
        this.dakaSeparateLine = findViewById(R.id.dakaSeparateLine);

        this.timeCurrentView.setTypeface(FontManager.getInstance().getPaktExtraBolod(this));
        this.countDownText.setTypeface(FontManager.getInstance().getPaktExtraBolod(this));

        this.startStopButton.setOnClickListener( new View.OnClickListener () {

            @Override
            public void onClick(View v) {
                // One button cycles through the states: running pauses, paused resumes, and
                // finished resets and starts again.
                if (state == 1) {
                    pauseTimer();
                    EventLogger.logEvent("click_timer_stop");
                } else if (state == 2) {
                    startTimer();
                    EventLogger.logEvent("click_timer_continue");
                } else if (state == 0) {
                    resetState();
                    startTimer();
                    EventLogger.logEvent("click_timer_start");
                }
            }
        });

        // The timer starts running as soon as the screen opens.
        resetState();
        startTimer();

        this.dakaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("click_timer_daka");
                if (!ContextManager.getInstance().isLoggedIn()) {
                    ViewUtil.showToast(TimerRunActivity.this.getContext(), "您需要登录后才能完成打卡");
                    // Request code 184 is handled in onActivityResult, which opens the feed editor
                    // instead of the poster after a successful login.
                    FlowUtil.startLogin(getHostInterface(), null, 184);
                    return;
                }
                // The total is the sum of step durations times the rounds; the countdown is not
                // included. Example: steps of 30 and 10 s over 3 rounds give 120.
                int seconds = 0;
                for (TimerStepBean step : timerBean.getSteps()) {
                    seconds += step.getDuration();
                }
                seconds = seconds * timerBean.getRound();

                TrainContext trainContext = new TrainContext();
                trainContext.setType(0);
                trainContext.setTimerTitle(timerBean.getName());
                trainContext.setTime(seconds);

                FlowUtil.startSharePoster(getHostInterface(), trainContext, null, 0);
            }
        });

        // Registered here and removed in onDestroy; the handler's branch for this name is empty.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_FEED_SEND");
        if (this.timerBean.getCountdown() > 0) {
            this.maskView.setVisibility(View.VISIBLE);
            this.countDownView.setVisibility(View.VISIBLE);
        } else {
            this.maskView.setVisibility(View.GONE);
            this.countDownView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result, before the request code is checked.
        reloadUiNow();
        if (requestCode == 184) {
            if (resultCode == Activity.RESULT_OK) {
                // The context carries only the type and the title, with no time.
                TrainContext trainContext = new TrainContext();
                trainContext.setType(0);
                trainContext.setTimerTitle(timerBean.getName());
                FlowUtil.startFeedEdit(getHostInterface(), trainContext, 0);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the scheduled ticks before the screen is torn down.
        if (ticker != null)
            ticker.cancel();
        ticker = null;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NotificationCenter.getInstance().removeListener(this);
        super.onDestroy();

        this.stepCurrentView = null;
        this.timeCurrentView = null;
        this.stepNextView = null;
        this.timeNextView = null;
        this.progressBar = null;
        this.roundView = null;
        this.startStopButton = null;
        this.dakaButton = null;
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    @Override
    public void onNotification(String name, Object params) {
        if ("NOTIFICATION_FEED_SEND".equals(name)) {
        }
    }
}
