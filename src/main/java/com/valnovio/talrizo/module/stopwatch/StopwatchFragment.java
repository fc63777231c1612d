/*
 * Runs a stopwatch screen with a start/stop button, a lap/reset button, a list of laps and two
 * time labels. Button clicks move a three-value state between init, running and paused. startTimer
 * creates a java.util.Timer whose task ticks every 2 ms on a background thread, computes the times
 * under the fragment's lock and posts label updates to the main thread. Time is kept as two origin
 * timestamps plus two carried-over amounts, so a run survives pauses: each start resets the
 * origins, and the carried amounts hold what ran before. The paused tick cancels the timer itself,
 * and reset and onDestroy also cancel it.
 */
package com.valnovio.talrizo.module.stopwatch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.bean.StopwatchLapBean;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StopwatchFragment extends BaseFragmentPh {

    private static final int STATE_INIT = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSED = 2;

    private TextView lapTimeLabel;
    private TextView totalTimeLabel;
    private Button startStopButton;
    private Button lapButton;
    private ListView listView;

    private LapAdapter lapAdapter;

    /**
     * Holds one of the STATE_ constants. The timer thread reads it under the fragment lock, and
     * the synchronized start, pause and reset methods write it.
     */
    private int state = 0;

    private Timer timer;

    /**
     * Origin for the value shown in lapTimeLabel; addLap moves it to the lap moment, so that value
     * counts from the latest lap.
     */
    private long startTime;
    /**
     * Origin for the value shown in totalTimeLabel; only startTimer and resetTimer change it, so
     * it spans the whole run.
     */
    private long lapStartTime;
    /**
     * Time carried over from before startTime; it is filled on pause and zeroed by addLap and
     * reset.
     */
    private long pausedElapsed;
    /**
     * Time carried over from before lapStartTime; it is filled on pause and zeroed only by reset.
     */
    private long pausedLapElapsed;

    /**
     * Newest lap first; created on the first lap and held by the fragment, so it outlives a view
     * rebuild, unlike the adapter.
     */
    private ArrayList<StopwatchLapBean> laps;

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    @Override
    protected void init(Bundle state) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Inflates the layout, wires the two buttons to the click handlers and attaches a fresh
     * LapAdapter, which stays empty until onResume or a lap fills it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_stopwatch, container, false);

        lapTimeLabel = (TextView) contentView.findViewById(R.id.lap_time_label);
        totalTimeLabel = (TextView) contentView.findViewById(R.id.total_time_label);

        startStopButton = (Button) contentView.findViewById(R.id.start_stop_button);
        startStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartStopClick();
            }
        });

        lapButton = (Button) contentView.findViewById(R.id.lap_button);
        lapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLapClick();
            }
        });


        listView = (ListView) contentView.findViewById(R.id.list_view);
        lapAdapter = new LapAdapter();
        listView.setAdapter(lapAdapter);

        return contentView;
    }

    /**
     * Running pauses; init or paused starts, and a start from paused resumes from the carried-over
     * time.
     */
    private void onStartStopClick() {
        if (state==STATE_RUNNING) {
            pauseTimer();
        } else {
            startTimer();
        }
    }

    /**
     * Adds a lap while running; otherwise it resets, which in practice happens only when paused
     * because refreshButtons disables this button in init.
     */
    private void onLapClick() {
        if (state==STATE_RUNNING) {
            addLap();
            EventLogger.logEvent(getActivity(), "EVENT_CLICK_STOPWATCH_LAUNCH");
        } else {
            resetTimer();
        }
    }

    /**
     * Cancels the timer so its background thread stops posting updates to the labels of a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (timer!=null) {
            timer.cancel();
        }
        timer = null;
        super.onDestroy();
    }


    /**
     * Buttons are redrawn from state, and laps are pushed again because onCreateView may have
     * built a new, empty adapter.
     */
    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle("秒表");

        refreshButtons();
        if (lapAdapter!=null && laps!=null) lapAdapter.setLaps(laps);
    }

    /**
     * Drops the keep-screen-on flag that startTimer set; the timer itself keeps running.
     */
    @Override
    public void onPause() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onPause();
    }

    /**
     * Must run on the main thread because it touches the window and the buttons. Example of the
     * capture: with startTime 10000, pausedElapsed 5000 and now 12000, pausedElapsed becomes 7000
     * and the origin moves to 12000, so the display resumes from 7 s.
     */
    synchronized private void startTimer() {
        long now = System.currentTimeMillis();
        if (state==STATE_PAUSED && timer!=null) {
            // No tick has captured the pause yet, so capture it here.
            pausedElapsed = now - startTime + pausedElapsed;
            pausedLapElapsed = now - lapStartTime + pausedLapElapsed;
        }
        state = STATE_RUNNING;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both origins restart at now on every start, so earlier time must already be held in the
        // paused fields, which the tick fills when it sees STATE_PAUSED, or the lines above if no
        // tick has yet.
        lapStartTime = startTime = now;
        // If a timer still exists, its task keeps ticking with the new origins, so a new timer is
        // created only when there is none.
        if (timer==null) {
            timer = new Timer();
            // Refreshes both labels; resets the counters when stopped, freezes them and stops the timer when paused
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    final long elapsedValue;
                    final long lapValue;
                    synchronized (StopwatchFragment.this) {
                        long now = System.currentTimeMillis();
                        // Both values are computed before the switch; in running state they are
                        // shown unchanged.
                        long elapsed = now - startTime + pausedElapsed;
                        long lapElapsed = now - lapStartTime + pausedLapElapsed;
                        switch (state) {
                            // Clears the carried time and forces a zero display.
                            case STATE_INIT:
                                pausedElapsed = 0;
                                pausedLapElapsed = 0;
                                elapsed = 0;
                                lapElapsed = 0;
                                break;
                            // The first tick after a pause stores the frozen times as carried
                            // amounts and cancels the timer, so no later ticks run; the values
                            // from this tick are the last ones shown.
                            case STATE_PAUSED:
                                pausedElapsed = elapsed;
                                pausedLapElapsed = lapElapsed;
                                if (timer!=null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                break;
                        }
                        // Copied into finals so the UI runnable can use them after the lock is
                        // released.
                        elapsedValue = elapsed;
                        lapValue = lapElapsed;
                    }
                    // Labels may only change on the main thread, so the update is posted there.
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTime(elapsedValue, lapTimeLabel);
                            showTime(lapValue, totalTimeLabel);
                        }
                    });
                }
            };
            // Starts at once and repeats every 2 ms, which is finer than the centisecond display.
            timer.scheduleAtFixedRate(timerTask, 0, 2);
        }
        refreshButtons();
    }


    /**
     * Only flips state; the next tick sees STATE_PAUSED, saves the elapsed times and cancels the
     * timer.
     */
    synchronized private  void pauseTimer() {
        state = STATE_PAUSED;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        refreshButtons();
    }

    /**
     * Closes the current lap: its duration is the time since startTime plus the carried time, and
     * then that origin restarts at now. Example: startTime 20000, pausedElapsed 3000 and now 25000
     * give an 8000 ms lap.
     */
    synchronized private void addLap() {
        if (laps==null) laps = new ArrayList<StopwatchLapBean>();
        long now = System.currentTimeMillis();
        long cellElapsed = now - startTime + pausedElapsed;
        pausedElapsed = 0;
        startTime = now;
        StopwatchLapBean lapBean = new StopwatchLapBean();
        // The name is the lap label plus a 1-based count, so the third lap gets 3.
        lapBean.setName("计次" + (laps.size() + 1));
        lapBean.setDuration(cellElapsed);
        // Inserting at index 0 keeps the newest lap at the top of the list.
        laps.add(0, lapBean);

        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTime(0, lapTimeLabel);
                // The adapter gets a copy, so later changes to laps, such as the clear on reset,
                // do not alter the list it shows until setLaps is called again.
                ArrayList<StopwatchLapBean> lapsNew = new ArrayList<StopwatchLapBean>();
                lapsNew.addAll(laps);
                lapAdapter.setLaps(lapsNew);
            }
        });
    }


    /**
     * Cancels the timer, empties laps, and zeroes all time fields and labels.
     */
    synchronized private void resetTimer() {
        state = STATE_INIT;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (timer!=null){
            timer.cancel();
            timer = null;
        }
        if (laps!=null) {
            laps.clear();
        }
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These fields are zeroed inside the posted runnable, so they change only when the
                // main thread runs it.
                startTime = 0;
                lapStartTime = 0;
                pausedElapsed = 0;
                pausedLapElapsed = 0;
                showTime(0, lapTimeLabel);
                showTime(0, totalTimeLabel);
                lapAdapter.setLaps(new ArrayList<StopwatchLapBean>());
            }
        });
        refreshButtons();
    }

    // Shows a duration in milliseconds as mm:ss.cc
    private void showTime(long t, TextView label) {
        // For 83456 ms: ss is 1, mm is 23 and ii is 45, which gives 01:23.45. Minutes are not
        // capped, so 100 or more shows three digits.
        long ss = t / 60000;
        long mm = t / 1000 % 60;
        long ii = t % 1000 / 10;
        StringBuffer sb = new StringBuffer();

        // Each part below 10 gets a leading zero to keep two digits.
        if (ss<10) {
            sb.append('0');
        }
        sb.append(ss);
        if (mm<10) {
            sb.append(':');
            sb.append('0');
        } else {
            sb.append(':');
        }

        sb.append(mm);
        if (ii<10) {
            sb.append('.');
            sb.append( '0');
        } else {
            sb.append('.');
        }
        sb.append(ii);

        label.setText(sb);
    }

    /**
     * Init shows start with a disabled gray lap button; running shows stop with an enabled lap
     * button; paused shows start with an enabled reset button.
     */
    private void refreshButtons() {
        switch (state){
            case STATE_INIT:
                startStopButton.setText("启动");
                startStopButton.setBackgroundResource(R.drawable.button_bg_blue);
                lapButton.setText("计次");
                lapButton.setEnabled(false);
                lapButton.setBackgroundResource(R.drawable.button_bg_gray);
                break;
            case STATE_RUNNING:
                startStopButton.setText("停止");
                startStopButton.setBackgroundResource(R.drawable.button_bg_red);
                lapButton.setText("计次");
                lapButton.setEnabled(true);
                lapButton.setBackgroundResource(R.drawable.button_bg_black);
                break;
            case STATE_PAUSED:
                startStopButton.setText("启动");
                startStopButton.setBackgroundResource(R.drawable.button_bg_blue);
                lapButton.setText("复位");
                lapButton.setEnabled(true);
                lapButton.setBackgroundResource(R.drawable.button_bg_black);
                break;
        }
    }

    /**
     * Plain list adapter over its own list of laps, newest first.
     */
    class LapAdapter extends BaseAdapter {
        private ArrayList<StopwatchLapBean> laps = new ArrayList<StopwatchLapBean>();

        private void setLaps(ArrayList<StopwatchLapBean> laps) {
            this.laps = laps;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return laps.size();
        }

        @Override
        public Object getItem(int position) {
            return laps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates list_item_stopwatch only for
            // new rows.
            View v = convertView;
            if (v==null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                v = inflater.inflate(R.layout.list_item_stopwatch, null);
            }

            StopwatchLapBean lapBean = laps.get(position);
            TextView title = (TextView) v.findViewById(R.id.lap_time_title);
            title.setText(lapBean.getName());
            TextView label = (TextView) v.findViewById(R.id.lap_time_label);
            showTime(lapBean.getDuration(), label);

            return v;
        }
    }



}
