/*
 * Shows a run screen over the keyguard, with elapsed time, distance, calories, speed and, in goal
 * modes, the goal and percent done. onCreate reads the run mode and goal once, then updateDisplay
 * sets each slot's units and blanks and fills in the current route if RunService has one. onResume
 * registers a listener with RunService through a WeakReference. Each route update formats the
 * values and posts the redraw to the main thread. A rightward swipe in the lower half of the
 * screen, or back, opens the run page.
 */
package com.valnovio.talrizo.module.run;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.talrizo.core.bean.RouteBean;
import com.talrizo.core.bean.RunRouteBean;
import com.talrizo.core.business.location.LocationBusinessManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class RunLockActivity extends Activity implements GestureDetector.OnGestureListener {

    /**
     * Mode decides which slot shows time, distance or calories. value is the goal in the mode's
     * unit: kcal in mode 1, metres in mode 2 (shown divided by 1000), seconds in mode 3.
     */
    private int mode=0; // 0:常规; 1:卡路里; 2:里程；3:时间
    private int value=0;

    private TextView text1, text2, text3;
    private TextView textUnit1, textUnit2, textUnit3;
    private TextView goal, state, percent;
    private TextView speed, speedUnit;

    private int screenHeight=0;
    private View goalLayout;

    private GestureDetector gestureDetector;
    /**
     * Horizontal scroll summed since the last onDown; onScroll compares it with the swipe
     * threshold.
     */
    private float scrollDistance=0f;

    /**
     * Run from onCreate and onNewIntent: it rebuilds the gesture detector and stores the screen
     * height used by onScroll. It then shows units with empty values for the current mode and
     * redraws from the service's route, if any.
     */
    private void updateDisplay() {
        gestureDetector = new GestureDetector(this, this);

        if (RunService.getInstance() != null) {
            // Run state 2 shows the state label; the redraw in updateRouteInfo repeats this check
            // on every update.
            if (RunService.getInstance().getRunState() == 2) {
                state.setVisibility(View.VISIBLE);
            } else {
                state.setVisibility(View.GONE);
            }
        }

        // 获取屏幕大小等信息
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenHeight=outMetrics.heightPixels;

        switch (mode) {
            case 1:
                text1.setText("");
                textUnit1.setVisibility(View.VISIBLE);
                textUnit1.setText("Km");

                text2.setText("");
                textUnit2.setText("Kcal");

                goalLayout.setVisibility(View.VISIBLE);
                speed.setText("");

                text3.setText("");
                textUnit3.setText("Time");

                goal.setText(value + "Kcal");

                percent.setText("0%");
                break;
            case 2:
                text1.setText("");
                textUnit1.setVisibility(View.GONE);

                text2.setText("");
                textUnit2.setText("Km");

                goalLayout.setVisibility(View.VISIBLE);
                speed.setText("");

                text3.setText("");
                textUnit3.setText("Kcal");

                goal.setText(new DecimalFormat("0.#").format(value / 1000f) + "Km");

                percent.setText("0%");
                break;
            case 3:
                text1.setText("");
                textUnit1.setVisibility(View.VISIBLE);
                textUnit1.setText("Km");

                text2.setText("");
                textUnit2.setVisibility(View.GONE);

                goalLayout.setVisibility(View.VISIBLE);
                speed.setText("");

                text3.setText("");
                textUnit3.setText("Kcal");

                // Goal seconds to hh:mm:ss, e.g. 3725 gives 01:02:05; hours above 99 simply print
                // more digits.
                int hour=value / 3600;
                int min=value % 3600 / 60;
                int sec=value % 60;
                final String goalText = (hour > 9 ? "" : "0") + hour + ":" + (min > 9 ? "" : "0") + min + ":" + (sec > 9 ? "" : "0") + sec;

                goal.setText(goalText);

                percent.setText("0%");
                break;
            case 0:
                text1.setText("");
                textUnit1.setVisibility(View.GONE);

                text2.setText("");
                textUnit2.setText("Km");

                // Mode 0 has no goal, so the goal panel is hidden; a mode outside 0 to 3 matches
                // no case and leaves the layout's own text.
                goalLayout.setVisibility(View.GONE);
                speed.setText("");

                text3.setText("");
                textUnit3.setText("Kcal");
                break;
        }

        if (RunService.getInstance() != null) {
            RunRouteBean nowRoute= RunService.getInstance().getRunRoute();
            if (nowRoute != null && nowRoute.getRoute() != null) {
                updateRouteInfo(nowRoute.getRoute());
            }
        }
    }

    @Override
    public void onBackPressed() {
        FlowUtil.startRunPage(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // These flags let the activity appear over the lock screen and dismiss a non-secure
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_run_lock);

        // Mode and goal are read only here; onNewIntent redraws with the values from creation.
        mode= LocationBusinessManager.getInstance().getRunMode();
        value= LocationBusinessManager.getInstance().getRunGoal();

        final Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/PaktExtraBold.ttf");

        text1 = (TextView) findViewById(R.id.text1);
        textUnit1 = (TextView) findViewById(R.id.textUnit1);
        state = (TextView) findViewById(R.id.state);
        text2 = (TextView) findViewById(R.id.text2);
        textUnit2 = (TextView) findViewById(R.id.textUnit2);
        goal = (TextView) findViewById(R.id.goal);
        percent= (TextView) findViewById(R.id.percent);
        speed= (TextView) findViewById(R.id.speed);
        speedUnit= (TextView) findViewById(R.id.speedUnit);
        text3= (TextView) findViewById(R.id.text3);
        textUnit3 = (TextView) findViewById(R.id.textUnit3);
        goalLayout=findViewById(R.id.goal_layout);

        text1.setTypeface(typeface);
        textUnit1.setTypeface(typeface);
        text2.setTypeface(typeface);
        textUnit2.setTypeface(typeface);
        goal.setTypeface(typeface);
        percent.setTypeface(typeface);
        speed.setTypeface(typeface);
        speedUnit.setTypeface(typeface);
        text3.setTypeface(typeface);
        textUnit3.setTypeface(typeface);

        updateDisplay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service holds this listener only weakly, so dropping the last strong reference lets
        // it be collected. The null views below make the posted redraw return early.
        lockListener=null;

        gestureDetector=null;

        text1 = null;
        textUnit1 = null;
        state = null;
        text2 = null;
        textUnit2 = null;
        goal = null;
        percent=null;
        speed=null;
        speedUnit=null;
        text3=null;
        textUnit3 = null;
        goalLayout=null;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown is what lets GestureDetector deliver the rest of the gesture,
        // and the sum restarts per touch.
        scrollDistance=0f;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        try {
            // A gesture whose start and current points both lie in the upper half is consumed but
            // ignored.
            if (e1.getY() < screenHeight * 1 / 2 && e2.getY() < screenHeight * 1/2) return true;

            // distanceX is the previous x minus the current x, so dragging right adds negative
            // amounts; e.g. moving from x=200 to x=350 sums to -150 and passes the -100 threshold.
            scrollDistance+=distanceX;
            if (scrollDistance < -100) {
                FlowUtil.startRunPage(this);
                finish();
            }

            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is null after onDestroy, so touches then go straight to the default
        // handling.
        if (gestureDetector !=null &&gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so later getIntent calls see it, then the screen is redrawn for
        // the reused activity.
        setIntent(intent);

        updateDisplay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (RunService.getInstance() != null) {
            // Marks the screen as not locked in the service and registers the listener again on
            // every resume.
            RunService.getInstance().setScreenLocked(false);
            RunService.getInstance().addLockListener(new WeakReference<RunRouteListener>(lockListener));
        }
    }

    /**
     * Values are formatted on the caller's thread. Time is in seconds, e.g. 4000 gives 01:06:40,
     * and percent uses "0.#", e.g. 42.0 gives "42%".
     */
    private void updateRouteInfo(final RouteBean runRecord) {
        final long time=runRecord.getTime();
        int hour=(int)(time / 3600);
        int min=(int)(time % 3600 / 60);
        int sec=(int)(time % 60);
        final String get_time=(hour > 9 ? "" : "0") + hour+":"+(min > 9 ? "" : "0") + min+":"+(sec > 9 ? "" : "0") + sec;

        final String get_km= FormatUtil.formatDistance(runRecord.getDistance());
        final String get_speed= RunService.getInstance().getSpeedSpk();
        final String get_kcal= "" + runRecord.getKcal();
        float percentDouble= RunService.getInstance().getProgressPercent();
        final String get_percent=new DecimalFormat("0.#").format(percentDouble)+"%";

        // View writes are posted to the main thread, where onDestroy also runs, so the text1 check
        // below sees a consistent state.
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onDestroy clears the views on the main thread; skip the redraw once it has run.
                if (text1 == null) return;
                if (RunService.getInstance() != null) {
                    if (RunService.getInstance().getRunState() == 2) {
                        state.setVisibility(View.VISIBLE);
                    } else {
                        state.setVisibility(View.GONE);
                    }
                }
                // Same slot layout as updateDisplay, now with values: mode 1 shows distance,
                // calories and time from top to bottom; mode 2 shows time, distance and calories;
                // mode 3 shows distance, time and calories; mode 0 matches mode 2 but has no goal.
                switch (mode) {
                    case 1:
                        text1.setText(get_km);
                        textUnit1.setVisibility(View.VISIBLE);
                        textUnit1.setText("Km");

                        text2.setText(get_kcal);
                        textUnit2.setText("Kcal");

                        goalLayout.setVisibility(View.VISIBLE);
                        speed.setText(get_speed);

                        text3.setText(get_time);
                        textUnit3.setText("Time");

                        goal.setText(value + "Kcal");
                        percent.setText(get_percent);
                        break;
                    case 2:
                        text1.setText(get_time);
                        textUnit1.setVisibility(View.GONE);

                        text2.setText(get_km);
                        textUnit2.setText("Km");

                        goalLayout.setVisibility(View.VISIBLE);
                        speed.setText(get_speed);

                        text3.setText(get_kcal);
                        textUnit3.setText("Kcal");

                        goal.setText(new DecimalFormat("0.#").format(value / 1000f) + "Km");
                        percent.setText(get_percent);
                        break;
                    case 3:
                        text1.setText(get_km);
                        textUnit1.setVisibility(View.VISIBLE);
                        textUnit1.setText("Km");

                        text2.setText(get_time);
                        textUnit2.setVisibility(View.GONE);

                        goalLayout.setVisibility(View.VISIBLE);
                        speed.setText(get_speed);

                        text3.setText(get_kcal);
                        textUnit3.setText("Kcal");

                        int hour=value / 3600;
                        int min=value % 3600 / 60;
                        int sec=value % 60;
                        final String goalText = (hour > 9 ? "" : "0") + hour + ":" + (min > 9 ? "" : "0") + min + ":" + (sec > 9 ? "" : "0") + sec;

                        goal.setText(goalText);

                        percent.setText(get_percent);
                        break;
                    case 0:
                        text1.setText(get_time);
                        textUnit1.setVisibility(View.GONE);

                        text2.setText(get_km);
                        textUnit2.setText("Km");

                        goalLayout.setVisibility(View.GONE);
                        speed.setText(get_speed);

                        text3.setText(get_kcal);
                        textUnit3.setText("Kcal");
                }
            }
        });
    }

    /**
     * Only route updates redraw; location updates are ignored. Keeping it in a field keeps it
     * reachable through the service's weak reference while the activity lives.
     */
    private RunRouteListener lockListener=new RunRouteListener(){
        @Override
        public void onLocationUpdate(AMapLocation currentLocation, boolean success, int errorCode) {

        }

        @Override
        public void onRouteUpdate(RouteBean runRecord, int status, boolean gpsAvailable) {
            updateRouteInfo(runRecord);
        }

    };

}
