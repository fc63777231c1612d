/*
 * Records a GPS run as a foreground Android service. Location fixes from the AMap client are
 * filtered, rated for signal and added to the current route segment on the main thread. Four
 * worker threads share that route through the run state field: one counts seconds, one sums the
 * totals and queues spoken lap reports, one autosaves, and one plays the queued audio clips.
 * Before a run is recorded, onStartCommand must find the running flag set; prepareRun then builds
 * or restores the route and starts the threads. pauseRun, resumeRun and stopRun move the shared
 * state the threads poll.
 */
package com.valnovio.talrizo.module.run;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.LocationBean;
import com.talrizo.core.bean.RouteBean;
import com.talrizo.core.bean.RouteSegBean;
import com.talrizo.core.bean.RunRouteBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.location.LocationBusinessManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ScreenLockObserver;
import com.valnovio.talrizo.util.VoicePlayer;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RunService extends Service implements AMapLocationListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Set from outside through setRunning; onStartCommand prepares a run only when it is true, and
     * scheduleTimer stops rescheduling once it is false.
     */
    private static boolean isRunning = false;
    private AMapLocationClient locationClient;
    private MediaPlayer mediaPlayer;

    /**
     * Listeners are held weakly so a closed screen can be collected; the run listener gets fixes
     * and route totals, the lock listener only route totals.
     */
    private WeakReference<RunRouteListener> runListenerWr;
    private WeakReference<RunRouteListener> lockListenerWr;
    /**
     * Held strongly in a static field; onStartCommand calls it on every start command, and
     * onDestroy clears it.
     */
    private static RunStartListener runStartListener;

    /**
     * Segment that receives time ticks, distance and points; a pause, signal loss or over-speed
     * stretch appends a new segment, so a route is a list of unbroken stretches.
     */
    private RouteSegBean currentSeg;

    /**
     * Run state as the code uses it: 0 before a run is prepared (fixes only reach the UI), 1
     * recording, 2 paused (threads idle), 3 stopped (threads exit and saveRun refuses).
     */
    private int state = 0;

    /**
     * Signal level of the last rated fix: 1 best (accuracy under 5 m), 2 good, 3 weak, 0 lost;
     * levels 0 and 3 split the route and record nothing.
     */
    private int gpsSignal = 0;

    /**
     * Holds up to two poor fixes (accuracy over 13 m) so the best of three can be used; only
     * touched on the main thread.
     */
    private List<AMapLocation> pendingLocations = new ArrayList<AMapLocation>();

    /**
     * Previous recorded fix, the start point of the next distance step; cleared on resume and on
     * over-speed so the gap is not counted as running.
     */
    private AMapLocation lastLocation = null;
    /**
     * Cached fallback point that getLastLocation builds from stored route data when no live fix
     * exists.
     */
    private LocationBean lastLocationBean = null;
    private static RunService instance;

    private RunRouteBean runRoute;

    private boolean screenLocked = false;
    private ScreenLockObserver screenLockObserver;

    /**
     * Each record is announced at most once per service instance; its flag drops to false after
     * the first announcement.
     */
    private boolean isDistanceRecordPending = true;
    private boolean isSpeedRecordPending = true;
    private boolean isTimeRecordPending = true;

    /**
     * Body weight in kg, set in prepareRun, used to scale the calorie estimate.
     */
    private double weight = 0;


    /**
     * Default lap sizes: metres per distance lap, seconds per time lap, kcal per calorie lap;
     * loadStepConfig replaces them.
     */
    private static int defaultDistanceInterval = 1500;
    private static int defaultTimeInterval = 600;
    private static int defaultKcalInterval = 100;

    /**
     * Alternative lap sizes, put into effect by useConfigSteps.
     */
    private static int configDistanceInterval = 1000;
    private static int configTimeInterval = 300;
    private static int configKcalInterval = 50;

    /**
     * Lap sizes in effect, read by the stats thread for announcements and by prepareRun to resume
     * lap counting.
     */
    public static int distanceInterval = defaultDistanceInterval;
    public static int timeInterval = defaultTimeInterval;
    public static int kcalInterval = defaultKcalInterval;

    /**
     * Accuracy in metres that separates good fixes from weak ones; a fix worse than this plus 5
     * counts as lost.
     */
    private int getGpsAccuracyThreshold() {
        return 18;
    }


    /**
     * Asset paths waiting to be spoken, guarded by audioLock; the audio thread also waits on that
     * same monitor while a clip plays.
     */
    private List<String> audioQueue;
    private static final Object audioLock = new Object();
    private static boolean audioEnabled = true;
    /**
     * Set when route totals were computed while the app was in the background or the screen was
     * locked, so a caller can refresh on return.
     */
    private boolean locationPending = false;

    private boolean goalReached = false;

    private Thread timeThread;
    private Thread statsThread;
    private Thread reminderThread;
    private Thread audioThread;


    /**
     * Returns the goal-reached prefix once progress hits 100%, and zeroes goal so
     * getProgressPercent returns 0 afterwards and the prefix is spoken only once. E.g. a goal of
     * 5000 in distance mode with 5010 m run gives 100.2, clamped to 100, so the text is returned
     * and goal becomes 0.
     */
    private synchronized String buildGoalReachedText() {
        if (getProgressPercent() >= 100) {
            goal = 0;
            return "目标已达成,";
        } else {
            return "";
        }
    }


    /**
     * t starts at construction so the 20 s signal-loss check in the stats thread has a base before
     * the first fix; listener is the generation counter for scheduleTimer.
     */
    public RunService() {
        new AtomicInteger(0);
        t = System.currentTimeMillis();
        listener = 0;
    }

    /**
     * Set in onStartCommand and cleared in onDestroy, so it is null when no service is started.
     */
    public static RunService getInstance() {
        return instance;
    }

    /**
     * Pulls both lap-size sets from system config; they take effect only after useConfigSteps or
     * useDefaultSteps copies one set into the live fields.
     */
    public static void loadStepConfig() {
        defaultDistanceInterval = SystemConfigManager.getInstance().getDefaultDistanceInterval();
        configDistanceInterval = SystemConfigManager.getInstance().getConfigDistanceInterval();

        defaultTimeInterval = SystemConfigManager.getInstance().getDefaultTimeInterval();
        configTimeInterval = SystemConfigManager.getInstance().getConfigTimeInterval();

        defaultKcalInterval = SystemConfigManager.getInstance().getDefaultKcalInterval();
        configKcalInterval = SystemConfigManager.getInstance().getConfigKcalInterval();
    }

    public static boolean isAudioEnabled() {
        return audioEnabled;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    private boolean segmentStartPending = false;

    /**
     * Sends a fix to the run listener only if that listener is still alive and the app is in the
     * foreground; the lock listener never gets fixes.
     */
    private void notifyLocation(AMapLocation aMapLocation, boolean isStartSegment) {
        RunRouteListener runListener = null;
        if (runListenerWr != null) {
            runListener = runListenerWr.get();
        }
        if (runListener != null) {
            if (AppManager.getInstance().isInFront()) {
                runListener.onLocationUpdate(aMapLocation, isStartSegment, gpsSignal);
            }
        }
    }
    /**
     * Pushes the current route totals to both listeners; the stats thread calls it only when the
     * app is in front and the screen is unlocked.
     */
    private void notifyRunUpdate() {
        try {
            RouteBean route = runRoute.getRoute();
            RunRouteListener runListener = null;
            if (runListenerWr != null) {
                runListener = runListenerWr.get();
            }

            if (runListener != null) {
                runListener.onRouteUpdate(route, gpsSignal, false);
            }
            RunRouteListener lockListener = null;
            if (lockListenerWr != null) {
                lockListener = lockListenerWr.get();
            }
            if (lockListener != null) {
                lockListener.onRouteUpdate(route, gpsSignal, false);
            }
        } catch (Exception e) {
            ViewUtil.logException("RunService, notifyTimeUpdate", e);
        }
    }


    /**
     * Builds a praise sentence for each personal best the run has just beaten, only after the
     * first 500 m and only against a stored best above zero. Distance and time records need a
     * larger value, pace a smaller one (fewer seconds per km). E.g. a best of 5000 m and a route
     * of 5100 m add the distance sentence, and the flag then blocks repeats.
     */
    private String checkBreakTheRecord(final List<Float> audioArgs) {
        if (runRoute == null || runRoute.getRoute() == null || !(runRoute.getRoute().getDistance() > 500D)) {
            return "";
        }

        String text = "";
        RouteBean route = runRoute.getRoute();
        long bestDistance = LocationBusinessManager.getInstance().getBestDistance();
        long bestSpk = LocationBusinessManager.getInstance().getBestSpeed();
        long bestTime = LocationBusinessManager.getInstance().getBestTime();

        if (isDistanceRecordPending && (bestDistance > 0) && route.getDistance() > bestDistance) {
            text += "恭喜你打破自己最远跑步距离";
            isDistanceRecordPending = false;
        }
        if (isSpeedRecordPending && (bestSpk > 0) && route.getSpk() < bestSpk) {
            text += "恭喜你打破自己最快平均配速";
            isSpeedRecordPending = false;
        }
        if (isTimeRecordPending && (bestTime > 0) && route.getTime() > bestTime) {
            text += "恭喜你打破自己最长跑步时间";
            isTimeRecordPending = false;
        }
        return text;
    }

    /**
     * Loads one asset clip into the shared player and prepares it synchronously; playback starts
     * in onPrepared. It returns false on any failure, so the audio thread does not wait for a
     * completion that will never come.
     */
    private boolean playAudioFile(String path) {
        try {
            mediaPlayer.reset();
            AssetFileDescriptor afd = getAssets().openFd(path);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.reset();
            return false;
        }
    }

    public static void clearRunStartListener() {
        runStartListener = null;
    }

    public static void setAudioEnabled(boolean audioEnabled) {
        RunService.audioEnabled = audioEnabled;
    }

    /**
     * Both switches affect only a service whose location client exists, and they keep the 1 s
     * interval and GPS-first settings of startLocating.
     */
    public static void switchToHighAccuracy() {
        setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    }

    public static void switchToLowAccuracy() {
        setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
    }

    /** A running service locates in the given mode from its next fix on. */
    private static void setLocationMode(AMapLocationClientOption.AMapLocationMode mode) {
        RunService service = instance;
        if (service == null || service.locationClient == null) return;
        // A new option replaces the whole previous one, so the other settings are repeated here to
        // match startLocating.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(mode);
        option.setOnceLocation(false);
        option.setGpsFirst(true);
        option.setInterval(1000);
        service.locationClient.setLocationOption(option);
    }

    /**
     * Choose which lap set applies; a run in progress picks up the new sizes at its next stats
     * tick.
     */
    public static void useConfigSteps() {
        RunService.distanceInterval = configDistanceInterval;
        RunService.timeInterval = configTimeInterval;
        RunService.kcalInterval = configKcalInterval;
    }

    public static void useDefaultSteps() {
        RunService.distanceInterval = defaultDistanceInterval;
        RunService.timeInterval = defaultTimeInterval;
        RunService.kcalInterval = defaultKcalInterval;
    }

    /**
     * Drops cleared weak references, walking backwards so removals don't shift indices still to be
     * visited.
     */
    private <T> void listTrim(List<WeakReference<T>> list) {
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                WeakReference wr = list.get(i);
                if (wr.get() == null) {
                    list.remove(i);
                }
            }
        }
    }

    /**
     * Stores the referent, not the reference, so the listener stays reachable until
     * clearRunStartListener or onDestroy; a reference that is already cleared stores null.
     */
    public static void setRunStartListener(WeakReference<RunStartListener> runStartListenerWr) {
        runStartListener = runStartListenerWr.get();
    }
    public static void setRunning(boolean running) {
        RunService.isRunning = running;
    }

    /**
     * Keeps the CPU awake for GPS in the background: each call takes a partial wake lock that
     * expires after 6 s and posts itself again after 5 s, so consecutive locks overlap by 1 s. The
     * chain goes on only while state is 1 at each 5 s check; after that the last lock times out on
     * its own.
     */
    private void keepWakeLock() {
        final Context context = this.getApplicationContext();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock m_wakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK
                , context.getPackageName() + ":Gps");
        m_wakeLock.acquire(6 * 1000L);
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (state == 1) keepWakeLock();
            }
        }, 5 * 1000L);
    }

    /**
     * The first call creates the client with 1 s GPS-first high-accuracy updates, registers this
     * service as listener and starts the wake-lock chain; later calls only restart a stopped
     * client.
     */
    private void startLocating() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否只定位一次
            locationOption.setOnceLocation(false);
            locationOption.setGpsFirst(true);
            //设置定位间隔,单位毫秒
            locationOption.setInterval(1000);

            //设置定位参数
            locationClient.setLocationOption(locationOption);
            // 每隔固定时间发起一次定位请求，结束时调用stopLocation()和onDestroy()
            locationClient.startLocation();
            keepWakeLock();
        } else {
            if (!locationClient.isStarted()) {
                locationClient.startLocation();
            }
        }
    }

    /**
     * Sole consumer of audioQueue, polling every 200 ms. It copies and empties the queue under the
     * lock, then plays the clips one at a time, waiting on audioLock after each successful start
     * until onCompletion, onError, pauseRun or stopRun notifies. A pause or stop abandons the rest
     * of the copy; while paused it idles, and after a stop it exits.
     */
    private void startAudioThread() {
        if (audioThread == null) {
            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (state == 2) continue;
                        else if (state == 3) break;

                        // Copying under the lock lets startPlay replace the queue while this
                        // thread is blocked playing earlier clips.
                        List<String> copyQueue = new ArrayList<>();
                        synchronized (audioLock) {
                            copyQueue.addAll(audioQueue);
                            audioQueue.clear();
                        }

                        for (String path : copyQueue) {
                            if (playAudioFile(path)) {
                                synchronized (audioLock) {
                                    try {
                                        audioLock.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Checked after each clip, so a pause cuts an announcement short
                            // instead of letting it finish.
                            if (state == 2 || state == 3) {
                                audioQueue.clear();
                                mediaPlayer.reset();
                                break;
                            }
                        }
                    }

                }
            });
            audioThread.start();
        }
    }

    /**
     * Adds one second to the current segment each second while recording; paused seconds are
     * skipped, and the thread ends on stop. The stats thread sums segment times into the route.
     */
    private void startTimeThread() {
        if (timeThread == null) {
            timeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (state == 2) continue;
                        else if (state == 3) break;
                        currentSeg.setTime(currentSeg.getTime() + 1);
                    }
                }
            });
            timeThread.start();
        }
    }

    /**
     * Every 500 ms while recording, it recomputes route totals from the segments, pushes them to
     * the UI, feeds in a synthetic lost fix after 20 s without real ones, and queues lap and goal
     * announcements. Any exception just ends that tick.
     */
    private void startStatsThread() {
        if (statsThread == null) {
            statsThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (state == 2) continue;
                        else if (state == 3) break;
                        if (runRoute == null || runRoute.getRoute() == null) continue;
                        try {
                            RouteBean route = runRoute.getRoute();
                            List<RouteSegBean> segs = route.getSegs();
                            double distanceAll = 0;
                            long timeAll = 0;
                            long kcalAll = 0;
                            // Totals always come from summing all segments, so a segment added by
                            // a pause or signal loss adds nothing until it collects data.
                            for (RouteSegBean seg : segs) {
                                distanceAll += seg.getDistance();
                                timeAll += seg.getTime();
                                kcalAll += seg.getKcal();
                            }
                            totalDistance = distanceAll;
                            route.setDistance(distanceAll);
                            route.setTime(timeAll);
                            route.setKcal(kcalAll);
                            distanceAll /= 1000; // 米到公里

                            // Pace in seconds per km is total seconds over kilometres, e.g. 1800 s
                            // over 5000 m gives 5 km and 360 s/km.
                            long spk = (long) (timeAll / (distanceAll));// 秒每公里


                            route.setSpk(spk);
                            // In the background or with the screen locked the UI is not updated;
                            // locationPending records that a refresh was skipped.
                            if (!AppManager.getInstance().isInFront() || isScreenLocked()) {
                                locationPending = true;
                            } else {
                                notifyRunUpdate();
                            }

                            long currentTime = System.currentTimeMillis();
                            // Every fix accepted in onLocationChanged refreshes t, this synthetic
                            // one included, so after 20 s of silence one lost fix is fed in every
                            // 20 s.
                            if (lastLocation != null && ((currentTime - t) > 20000)) {
                                // The synthetic fix sits on the last position with an accuracy of
                                // 1000 m, so it passes the input filter but goes into the pending
                                // buffer or is rated lost, which starts a new segment instead of
                                // adding distance.
                                Location location = new Location("location_lose");
                                //设置精度
                                location.setAccuracy(1000);
                                //设置纬度
                                location.setLatitude(lastLocation.getLatitude());
                                //设置经度
                                location.setLongitude(lastLocation.getLongitude());
                                AMapLocation aMapLocation = new AMapLocation(location);
                                onLocationChanged(aMapLocation);
                            }

                            long kcal = route.getKcal();
                            List<Float> arguments = new ArrayList<Float>();
                            boolean belowLap;
                            // lapIndex counts announcements: a lap is due when the total reaches
                            // lapIndex times the lap size. Mode 1 uses kcal, mode 3 seconds, and
                            // modes 0 and 2 metres; any other mode never takes the early exit.
                            // E.g. with 1000 m laps and lapIndex 2, 1990 m is below; at 2003 m
                            // lapIndex becomes 3 and a summary is queued.
                            switch (runMode) {
                                case 1:// 卡路里模式
                                    belowLap = kcal < lapIndex * RunService.kcalInterval;
                                    break;
                                case 3:// 时长模式
                                    belowLap = timeAll < lapIndex * RunService.timeInterval;
                                    break;
                                case 2: // 公里模式
                                case 0:
                                    belowLap = route.getDistance() < lapIndex * RunService.distanceInterval;
                                    break;
                                default:
                                    belowLap = false;
                                    break;
                            }
                            // Between laps only the goal and record sentences can be queued;
                            // startPlay ignores the call when both are empty.
                            if (belowLap) {
                                // 未到下一段时只播报目标达成与打破记录
                                startPlay(buildGoalReachedText() + checkBreakTheRecord(arguments), arguments);
                                continue;
                            }
                            lapIndex++;
                            // The full spoken summary also needs more than 20 m of route.
                            if (runRoute.getRoute().getDistance() > 20) {
                                String toSpeakText = buildGoalReachedText() + checkBreakTheRecord(arguments) + runningAudioPlay(arguments, false);
                                startPlay(toSpeakText, arguments);
                            }

                        } catch (Exception e) {
                        }

                    }
                }
            });
            statsThread.start();
        }
    }

    /**
     * Puts the service into recording and clears the over-speed counter; prepareRun calls it at
     * the end of its setup.
     */
    private void resetRunState() {
        this.state = 1;
        overSpeedCount = 0;
    }

    /**
     * Autosave loop whose period grows with run time, in blocks of 5 s: 1 block up to 180 s, 3 up
     * to 360 s, 7 up to 600 s, else 24 (2 min). E.g. 400 s of running gives 7 blocks, so it saves
     * every 35 s. A stop is checked every 5 s; a pause or a run under 20 m skips the save.
     */
    private void startReminderThread() {
        if (reminderThread == null) {
            reminderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long time = 0;
                    while (true) {
                        if (runRoute != null) {
                            RouteBean route = runRoute.getRoute();
                            if (route != null) time = route.getTime();
                        }

                        int round = 0;
                        if (time <= 180) round = 1;
                        else if (time <= 360) round = 3;
                        else if (time <= 600) round = 7;
                        else round = 24;

                        for (int i = 0; i < round; i++) {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (state == 3) return;
                        }

                        if (state == 2) continue;
                        if (!hasEnoughDistance())
                            continue;

                        saveRun();
                    }
                }
            });
            reminderThread.start();
        }
    }

    /**
     * Next lap number to announce; it starts at 1 or is rebuilt from saved totals in prepareRun.
     */
    private int lapIndex = 1;


    /**
     * Returns the live fix if there is one; otherwise it rebuilds one from the last stored point
     * of the last segment, or of the one before it, because a pause or signal loss appends an
     * empty segment. The rebuilt point is cached in lastLocationBean, and null is returned when
     * the route has no points.
     */
    public AMapLocation getLastLocation() {
        if (lastLocation == null) {
            if (lastLocationBean == null) {
                if (runRoute != null) {
                    RouteBean routeBean = runRoute.getRoute();
                    if (routeBean != null) {
                        List<RouteSegBean> segs = routeBean.getSegs();
                        if (segs != null && segs.size() > 0) {
                            RouteSegBean seg = segs.get(segs.size() - 1);
                            if (seg != null) {
                                List<LocationBean> locations = seg.getLocations();
                                if (locations != null && locations.size() > 0) {
                                    lastLocationBean = locations.get(locations.size() - 1);
                                }
                            }
                            if (lastLocationBean == null && segs.size() > 1) {
                                RouteSegBean prevSeg = segs.get(segs.size() - 2);
                                if (prevSeg != null) {
                                    List<LocationBean> locations = prevSeg.getLocations();
                                    if (locations != null && locations.size() > 0) {
                                        lastLocationBean = locations.get(locations.size() - 1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (lastLocationBean != null) {
                // The rebuilt fix is labelled "gps" and carries the stored accuracy, speed and
                // time.
                AMapLocation aMapLocation = new AMapLocation("gps");
                aMapLocation.setLatitude(lastLocationBean.getLat());
                aMapLocation.setLongitude(lastLocationBean.getLon());
                aMapLocation.setAccuracy(lastLocationBean.getAccuracy());
                aMapLocation.setSpeed(lastLocationBean.getSpeed());
                aMapLocation.setTime(lastLocationBean.getTime());
                return aMapLocation;
            }
        }
        return lastLocation;

    }

    /**
     * Percent of the goal in the unit of the run mode, clamped to 0–100; it is 0 when there is no
     * goal, after buildGoalReachedText has cleared it, and for any mode other than 1–3. E.g. mode
     * 3 with a goal of 1800 s and 900 s run gives 50.
     */
    public float getProgressPercent() {
        if(goal == 0){
            return 0f;
        }
        float progressPercent = 0f;


        try {
            RouteBean route = runRoute.getRoute();
            double distance = route.getDistance();
            long time = route.getTime();
            long kcal = route.getKcal();
            switch (runMode) {
                case 1: // kcal
                    progressPercent = (kcal * 100.0f) / goal;
                    break;
                case 2: // distance
                    progressPercent = (float) (100.0 * distance / goal);
                    break;
                case 3: // time
                    progressPercent = (time * 100.0f) / goal;
                    break;
            }
        } catch (Exception e) {
            ViewUtil.logException("RunService, getPercent", e);
        }
        if (progressPercent > 100) progressPercent = 100;
        if(progressPercent < 0) progressPercent = 0;
        return progressPercent;
    }

    public RunRouteBean getRunRoute() {
        return runRoute;
    }

    /**
     * Average pace as minutes'seconds", e.g. 1800 s over 5000 m gives 360 s and 6'00". Paces under
     * 2 min or over 50 min per km give "--", and so does no distance (0 s); an exception gives an
     * empty string.
     */
    public String getSpeedSpk() {
        try {
            RouteBean route = runRoute.getRoute();
            double distance = route.getDistance();
            long time = route.getTime();
            long sec = 0;
            if (distance > 0) sec = (long) (time / (distance / 1000.0));
            if (sec < 120 || sec > 50 * 60) return "--";
            // rmin holds the seconds part, zero-padded below 10.
            long rmin = sec % 60;
            String rsec = "";
            if (rmin > 9) {
                rsec = "" + rmin;
            } else {
                rsec = "0" + rmin;
            }
            String s = sec / 60 + "'" + rsec + "\"";
            return s;
        } catch (Exception e) {
            ViewUtil.logException("RunService, getSpeedSpk", e);

        }
        return "";
    }

    public int getRunState() {
        return state;
    }

    /**
     * Over-speed counter, moved by each recorded fix that has a usable speed: up at 12.495 m/s or
     * more, down otherwise, and kept within 0–9.
     */
    private int overSpeedCount = 0;

    public boolean isOverSpeed() {
        return overSpeedCount >= 500000000;
    }

    /**
     * The 20 m threshold gates saving; the stats thread refreshes totalDistance, and prepareRun
     * sets it on restore.
     */
    public boolean hasEnoughDistance() {
        return this.totalDistance >= 20;
    }

    public boolean isGoalReached() {
        return goalReached;
    }

    public boolean isLocationPending() {
        return locationPending;
    }

    public boolean isScreenLocked() {
        return screenLocked;
    }

    /**
     * Each call replaces the single stored listener rather than adding another.
     */
    public void addLockListener(WeakReference<RunRouteListener> runListener) {
        this.lockListenerWr = runListener;
    }

    public void addRunListener(WeakReference<RunRouteListener> runListener) {
        this.runListenerWr = runListener;
    }

    /**
     * Adding an empty segment on pause makes the next recorded stretch start fresh, and resumeRun
     * picks it up as the current segment. The player is reset and the audio thread woken so a
     * running announcement stops at once.
     */
    public void pauseRun() {
        this.state = 2; // 暂停

        try {
            List<RouteSegBean> segs = runRoute.getRoute().getSegs();
            segs.add(new RouteSegBean());
        } catch (Exception e) {
            ViewUtil.logException("RunService, pauseRun", e);
        }
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            synchronized (audioLock) {
                audioLock.notify();
            }
        }
    }

    /**
     * Clearing lastLocation stops the first fix after resume from adding the straight-line gap
     * across the pause. If the route is missing, a new run is prepared instead.
     */
    public void resumeRun() {
        try {
            this.state = 1; // 继续
            lastLocation = null;
            overSpeedCount = 0;
            List<RouteSegBean> segs = runRoute.getRoute().getSegs();
            currentSeg = segs.get(segs.size() - 1);
        } catch (Exception e) {
            ViewUtil.logException("RunService", e);
            try {
                setRunning(true);
                resetRunState();
                prepareRun();
            } catch (Throwable t) {

            }
        }
    }

    /**
     * Stores the whole route as JSON under runId once the run has at least 20 m and has not
     * stopped; failures are ignored, and the next autosave tries again.
     */
    public void saveRun() {
        if (!hasEnoughDistance()) return;
        if (state == 3) return;
        try {
            String routeJson = LocationBusinessManager.routeToJson(runRoute);
            LocationBusinessManager.getInstance().saveRouteContent(runId, routeJson);
        } catch (Exception e) {
        }
    }

    public void setGoalReached(boolean goalReached) {
        this.goalReached = goalReached;
    }

    public void setLocationPending(boolean locationPending) {
        this.locationPending = locationPending;
    }

    public void setScreenLocked(boolean screenLocked) {
        this.screenLocked = screenLocked;
    }

    /**
     * Sum of all segment distances, in metres.
     */
    private double totalDistance = 0;

    /**
     * Completion and error both reset the player and wake the audio thread waiting on audioLock,
     * so it can go on to the next clip.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.reset();
        synchronized (audioLock) {
            audioLock.notify();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Clears the static handles so getInstance reports no service and tears down location updates.
     * If a run was still recording or paused, it broadcasts that the service was killed so other
     * code can react.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        runStartListener = null;
        runListenerWr = null;
        lockListenerWr = null;
        stopForeground(true);
        pendingLocations.clear();
        if (this.screenLockObserver != null) {
            this.screenLockObserver.release();
            this.screenLockObserver = null;
        }
        if (locationClient != null) {
            locationClient.setLocationListener(null);
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        if (state == 1 || state == 2) {
            NotificationCenter.getInstance().notify("NOTIFICATION_RUN_SERVICE_IS_KILLED", null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion;
     * the wake-up happens here instead.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.reset();
        synchronized (audioLock) {
            audioLock.notify();
        }
        return true;
    }

    /**
     * Time of the last accepted fix, read by the stats thread for its 20 s loss check.
     */
    long t;

    /**
     * Drops fixes that have an error code, negative accuracy or exactly 0,0, and handles the rest
     * on the main thread, where every route and buffer change made by a fix happens. There each
     * fix is rated, then dropped or recorded into the current segment depending on signal and run
     * state.
     */
    @Override
    public void onLocationChanged(final AMapLocation aMapLocation) {
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && !(aMapLocation.getAccuracy() < 0) && (!(aMapLocation.getLatitude() == 0 && aMapLocation.getLongitude() == 0))) {
            t = System.currentTimeMillis();
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    AMapLocation location = aMapLocation;
                    // A fix worse than 13 m is held back until three poor ones have arrived, and
                    // the third releases the most accurate of the three; a fix of 13 m or better
                    // discards any held ones. E.g. fixes of 20, 16 and 30 m pass on the 16 m one.
                    if (location.getAccuracy() > 13) {
                        if (pendingLocations.size() < 2) {
                            pendingLocations.add(location);
                            return;
                        } else {
                            for (AMapLocation pendingLocation : pendingLocations) {
                                if (pendingLocation.getAccuracy() < location.getAccuracy()) {
                                    location = pendingLocation;
                                }
                            }
                        }
                    }
                    pendingLocations.clear();
                    float accuracy = location.getAccuracy();
                    gpsSignal = 2;
                    // Rating with a threshold of 18: NaN, over 23 m, or zero or negative accuracy
                    // from a provider other than "gps" rates 0; over 18 up to 23 rates 3; 5 to 18
                    // rates 2; under 5 rates 1. E.g. 20 m rates 3, 10 m rates 2.
                    if ((Float.isNaN(accuracy) || (accuracy > getGpsAccuracyThreshold() + 5) || (accuracy <= 0 && !"gps".equals(location.getProvider())))) {
                        gpsSignal = 0;
                    } else if (accuracy > getGpsAccuracyThreshold()) {
                        gpsSignal = 3;
                    } else if (accuracy >= 5) {
                        gpsSignal = 2;
                    } else {
                        gpsSignal = 1;
                    }
                    // A weak or lost fix ends the current segment, if it has points, by appending
                    // a new one; the fix is shown but not recorded, and lastLocation is left
                    // unchanged.
                    if (gpsSignal == 0 || gpsSignal == 3) {
                        try {
                            if (currentSeg != null && currentSeg.getLocations() != null && currentSeg.getLocations().size() > 0) {
                                List<RouteSegBean> segs = runRoute.getRoute().getSegs();
                                currentSeg = new RouteSegBean();
                                segs.add(currentSeg);
                            }
                        } catch (Exception e) {
                            ViewUtil.logException("gpsLose seg update", e);
                        }
                        notifyLocation(location, false);
                        return;
                    }

                    boolean isStartSegment = false;
                    // Before recording starts, fixes only reach the map; during a pause a fix only
                    // updates lastLocation, which resumeRun then clears.
                    if (state == 0) {
                        notifyLocation(location, isStartSegment);
                        return;
                    } else if (state == 1) {
                        // Device time replaces the fix's own time for stored points.
                        location.setTime(System.currentTimeMillis());

                        if (lastLocation != null) {
                            double distance = LocationBusinessManager.getInstance().getDistance(lastLocation, location);
                            // Steps under 3 m are dropped as jitter without moving lastLocation,
                            // so small drifts add up until a step reaches 3 m.
                            if (distance == Double.NaN || distance < 3)
                                return;
                            // Calorie estimate is segment metres × kg × 1.036 divided by 1000,
                            // e.g. 1000 m at 60 kg gives 62160, so 62 kcal for the segment.
                            distance += currentSeg.getDistance();
                            currentSeg.setDistance(distance);
                            // 套用体重计算卡路里
                            long kcal = (long) (distance * weight * 1.036);
                            currentSeg.setKcal(kcal / 1000);
                        }

                        LocationBean locationBean = new LocationBean();
                        locationBean.setLat(location.getLatitude());
                        locationBean.setLon(location.getLongitude());
                        locationBean.setAccuracy(location.getAccuracy());
                        locationBean.setTime(location.getTime());
                        // A positive speed means the fix carries a measured speed in m/s; 12.495
                        // m/s is about 45 km/h. A point without a speed is stored with 0.2.
                        float speed = location.getSpeed();
                        if (speed > 0) {// 大于0表示可计算的速度
                            if (speed >= 12.495f) {// 约45km/h
                                overSpeedCount++;
                                if (overSpeedCount > 9) overSpeedCount = 9;
                            } else {
                                overSpeedCount--;
                                if (overSpeedCount < 0) overSpeedCount = 0;
                            }

                            // While over speed the point is dropped, lastLocation is cleared so no
                            // distance spans the stretch, the run is flagged as abnormal, and the
                            // next normal fix opens a new segment.
                            if (isOverSpeed()) {
                                segmentStartPending = true;
                                lastLocation = null;
                                LocationBusinessManager.getInstance().setHasAbnormalData(true);
                                return;
                            } else {
                                locationBean.setSpeed(location.getSpeed());
                            }
                        } else {
                            if (isOverSpeed()) {
                                return;// 还在超速的情况下就不记录无法计算的速度
                            }
                            locationBean.setSpeed(0.2f);
                        }
                        if (segmentStartPending) {
                            segmentStartPending = false;
                            try {
                                // 超速结束，开始新的Seg
                                List<RouteSegBean> segs = runRoute.getRoute().getSegs();
                                currentSeg = new RouteSegBean();
                                segs.add(currentSeg);
                            } catch (Exception e) {
                                ViewUtil.logException("RunService", e);
                            }
                        }

                        // The first point stored in a segment creates its list and is reported as
                        // a segment start, so the map can begin a new line.
                        List<LocationBean> locations = currentSeg.getLocations();
                        if (locations == null) {
                            locations = new ArrayList<LocationBean>();
                            currentSeg.setLocations(locations);
                            isStartSegment = true;
                        }
                        locations.add(locationBean);
                    }

                    lastLocation = location;
                    if (state == 1) notifyLocation(location, isStartSegment);

                }
            });

        }

    }


    /**
     * Builds the spoken summary as a template with %s slots and appends the matching numbers to
     * parameters in slot order: km, then any non-zero hours, minutes, seconds, pace minutes, pace
     * seconds and kcal. A literal 0 before a slot pads minutes or seconds under 10 when a larger
     * unit was spoken. E.g. 5.23 km in 3725 s gives slots for 5.23, 1 h, 2 min and 5 s, with a 0
     * before the minute and second slots.
     */
    public String runningAudioPlay(final List<Float> parameters, boolean isPause) {
        if (runRoute == null || runRoute.getRoute() == null) return "";
        RouteBean route = runRoute.getRoute();

        // Km are shown with two decimals for a pause summary and in distance modes 0 and 2, and as
        // whole km otherwise.
        String df = "";
        if (isPause) {
            df = "0.00";
        } else {
            switch (runMode) {
                case 0:
                case 2:
                    df = "0.00";
                    break;
                default:
                    df = "0";
            }
        }
        String distanceText = new DecimalFormat(df).format(route.getDistance() / 1000f);
        long time = route.getTime();
        int hours = (int) (time / 3600);
        int minutes = (int) ((time % 3600) / 60);
        int seconds = (int) (time % 60);

        long spk = 0;
        if (route.getDistance() > 0) {
            spk = (long) (time / (route.getDistance() / 1000));
        }

        int spkMin = (int) (spk / 60);
        int spkSec = (int) (spk % 60);

        long kcal = route.getKcal();

        String template = "您已经跑步%s公里,总用时";

        parameters.add(Float.valueOf(distanceText));

        if (hours > 0) {
            parameters.add((float) hours);
            template += "%s小时";
        }
        if (minutes > 0) {
            if (hours > 0 && minutes < 10) {
                template += "0";
            }
            parameters.add((float) minutes);
            template += "%s分";
        }
        if (seconds > 0) {
            if ((hours > 0 || minutes > 0) && seconds < 10) {
                template += "0";
            }
            parameters.add((float) seconds);
            template += "%s秒";
        }

        if (spkMin > 0 || spkSec > 0) {
            template += ",平均配速";
            if (spkMin > 0) {
                parameters.add((float) spkMin);
                template += "%s分";
            }
            if (spkSec > 0) {
                if ((spkMin > 0) && spkSec < 10) {
                    template += "0";
                }
                parameters.add((float) spkSec);
                template += "%s秒";
            }
        }

        if (kcal > 0) {
            parameters.add((float) kcal);
            template += ",消耗%s大卡";
        }

        template += ",请继续加油";
        return template;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    /**
     * goal is in the unit of runMode (kcal, metres or seconds, as getProgressPercent reads it);
     * mode 0 has no goal.
     */
    private int goal = 0;
    private int runMode = 0;
    private String runId;

    /**
     * Each start command reloads mode, goal and run id, starts location and calls the start
     * listener. Only when isRunning is set does it prepare the run, the foreground notification
     * and the threads. START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        runMode = LocationBusinessManager.getInstance().getRunMode();
        goal = LocationBusinessManager.getInstance().getRunGoal();
        this.runId = LocationBusinessManager.getInstance().getRunId();
        startLocating();

        if (runStartListener != null) {
            runStartListener.onStart();
        }

        if (!isRunning()) return START_STICKY;
        prepareRun();


        scheduleTimer();
        return START_STICKY;
    }

    /**
     * Generation counter for scheduleTimer.
     */
    int listener;


    /**
     * Posts itself again every second while a run is marked running and the service exists. Each
     * call bumps listener, and a posted tick whose captured value no longer matches quits, so a
     * newer call replaces the old chain rather than running beside it.
     */
    private void scheduleTimer() {
        final int tmp = (++listener);
        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (tmp != listener) return;
                if (!isRunning() || getInstance() == null) return;
                scheduleTimer();
            }
        }, 1000);
    }

    /**
     * Builds or restores the route, then sets up the screen-lock observer, weight, player, audio
     * queue and foreground notification, and finally enters recording and starts the four worker
     * threads. The threads and the player are each created only once per service, so a repeat call
     * reuses them.
     */
    private void prepareRun() {

        // With a stored run id, the saved route is reloaded with a fresh segment appended for new
        // data, and mode, goal and total distance come from the saved route. If nothing was saved,
        // the route stays null and a new one is built below under the same id.
        if (runRoute == null) {
            if (!TextUtils.isEmpty(this.runId)) {
                String routeContent = LocationBusinessManager.getInstance().getRouteContent(runId);
                if (!TextUtils.isEmpty(routeContent)) {
                    RunRouteBean runRouteBean = new RunRouteBean();
                    RouteBean route = LocationBusinessManager.parseRoute(routeContent);
                    runRouteBean.setRoute(route);
                    List<RouteSegBean> segs = route.getSegs();
                    currentSeg = new RouteSegBean();
                    segs.add(currentSeg);
                    this.runMode = route.getMode();
                    this.goal = route.getRunGoal();
                    double distanceAll = 0;
                    for (RouteSegBean seg : segs) {
                        distanceAll += seg.getDistance();
                    }
                    this.totalDistance = distanceAll;
                    this.runRoute = runRouteBean;
                }
            } else {
                // A new run gets an id from the user id and the current time; without a positive
                // goal it falls back to free mode 0. Mode, goal and id are saved so a restart can
                // restore them.
                long now = System.currentTimeMillis();
                runId = "run_" + ContextManager.getInstance().getUid() + "_" + now;
                if(goal <= 0){
                    goal = 0;
                    runMode = 0;
                }
                LocationBusinessManager.getInstance().saveRunInfo(runMode, goal, runId);
            }
        }
        if (runRoute == null) {
            runRoute = new RunRouteBean();
            RouteBean route = new RouteBean();
            route.setMode(runMode);
            route.setRunGoal(goal);
            List<RouteSegBean> list = new ArrayList<RouteSegBean>();
            currentSeg = new RouteSegBean();
            list.add(currentSeg);
            route.setSegs(list);
            runRoute.setRoute(route);
            this.lapIndex = 1;
        } else {
            // A restored run carries on lap numbering after the laps already passed, e.g. 2500 m
            // with 1000 m laps gives lapIndex 3, so the next announcement comes at 3000 m.
            switch (runMode) {
                case 0:
                case 2:
                    this.lapIndex = (int) (runRoute.getRoute().getDistance() / RunService.distanceInterval) + 1;
                    break;
                case 1:
                    this.lapIndex = (int) (runRoute.getRoute().getKcal() / RunService.kcalInterval) + 1;
                    break;
                case 3:
                    this.lapIndex = (int) (runRoute.getRoute().getTime() / RunService.timeInterval) + 1;
                    break;
            }
        }


        // Screen off marks the screen as locked and opens the lock-screen flow; unlocking by the
        // user clears the flag, which gates UI updates in the stats thread.
        if (screenLockObserver == null) {
            screenLockObserver = new ScreenLockObserver(this);
            screenLockObserver.setListener(new ScreenLockObserver.ScreenLockListener() {

                @Override
                public synchronized void onScreenOn() {
                    if (screenLocked) {
                    }
                }

                @Override
                public synchronized void onScreenOff() {
                    screenLocked = true;
                    FlowUtil.startRunLock(RunService.instance);
                }

                @Override
                public synchronized void onUserPresent() {
                    screenLocked = false;
                }
            });
        }

        // Weight comes from the profile when it parses to a positive number, otherwise 66.2 kg for
        // gender 1 and 57.3 kg for others; it is 57.3 kg when no one is logged in.
        if (ContextManager.getInstance().isLoggedIn()) {
            UserBean user = ContextManager.getInstance().getCurrentUser();
            if (user != null && !TextUtils.isEmpty(user.getWeight())) {
                try {
                    weight = Double.parseDouble(user.getWeight());
                } catch (Exception e) {
                }
            }
            if (weight <= 0) {
                if (user.getGender() == 1) {
                    weight = 66.2;
                } else {
                    weight = 57.3;
                }
            }
        } else {
            weight = 57.3;
        }


        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
        }
        if (this.audioQueue == null) {
            audioQueue = new ArrayList<String>();
        }

        // The notification opens RunMapActivity in a new task.
        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        Intent runMapIntent = new Intent();
        runMapIntent.setComponent(notificationIntent.getComponent());
        runMapIntent.setClass(this, RunMapActivity.class);
        runMapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, runMapIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.push);

        Notification.Builder builder = new Notification.Builder(this);

        String content = "正在跑步中";
        // Android 8.0 and later need a channel for the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "com.valnovio.talrizo.run";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Run Service",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(0xFFFFDD00);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder.setChannelId(CHANNEL_ID);
        }

        builder.setLargeIcon(largeIcon).setSmallIcon(R.drawable.push_small).setTicker(content).setAutoCancel(true).setContentTitle("跑步助手").setContentText(content);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.getNotification();
        // Makes this a foreground service showing the ongoing-run notification for as long as the
        // run goes on.
        startForeground(-1, notification);
        AppManager.getInstance().setRunServiceAlive(true);

        // Recording starts only after the route exists, because the threads read currentSeg and
        // runRoute.
        resetRunState();
        startTimeThread();
        startStatsThread();
        startReminderThread();
        startAudioThread();
    }


    /**
     * Replaces any unplayed clips with the new announcement, so the latest text wins; empty text
     * or null arguments leave the queue as it is. VoicePlayer turns the text and numbers into
     * asset paths.
     */
    public void startPlay(String playText, List<Float> arguments) {
        if (!TextUtils.isEmpty(playText) && arguments != null) {
            List<String> list = VoicePlayer.buildAudioList(AppManager.getInstance().getAppContext(), playText, arguments);
            synchronized (audioLock) {
                audioQueue.clear();
                audioQueue.addAll(list);
            }
        }
    }

    /**
     * Stopping makes every worker thread exit at its next check and blocks further saves; the
     * player is reset, the audio thread woken, and location updates end.
     */
    public void stopRun() {
        this.state = 3; // 结束
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            synchronized (audioLock) {
                audioLock.notify();
            }
        }

        if (locationClient != null) {
            locationClient.setLocationListener(null);
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }
}
