/*
 * Serves every caller through one shared instance; apart from the last location held in memory,
 * all state is in PersistentCache keys or files. Setters put a key and then queue saveAsync. A
 * route goes through toRunData into JSON, saveRouteContent writes it to a file named by the run
 * id, and loadRunData reads it back through parseRoute. Runs kept on the device are separate files
 * whose names are listed in one list file. finishRun wraps the values in a FinishRunTrainingAction
 * and hands it to ActionTask.
 */
package com.talrizo.core.business.location;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.LocationBean;
import com.talrizo.core.bean.RouteBean;
import com.talrizo.core.bean.RouteSegBean;
import com.talrizo.core.bean.RunRouteBean;
import com.talrizo.core.bean.SavedRunRecordBean;
import com.talrizo.core.bean.ServerRouteSeg;
import com.talrizo.core.bean.UserTrainingHistoryBean;
import com.talrizo.core.bean.response.FinishTrainingResponseBean;
import com.talrizo.core.business.PersistentCache;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The GPS run's data: the run in progress (mode, goal, id, its route saved as it grows), the
 * run settings, the best records, runs kept on the device after a failed upload, and the upload.
 * Settings and state are kept in PersistentCache, routes and local runs in files.
 *
 * Route data is stored and uploaded as a SavedRunRecordBean: each segment's points as
 * ServerRouteSeg arrays (latitude and longitude in 1e-6 degrees, speed in cm/s, time in seconds).
 */
public class LocationBusinessManager {
    /**
     * Created eagerly; the only instance state is the location field, everything else lives in
     * PersistentCache or files.
     */
    private static final LocationBusinessManager INSTANCE = new LocationBusinessManager();
    /**
     * Name of the file listing the file names of runs kept on the device; saveLocalRunHistory and
     * deleteLocalRunHistory rewrite it whole.
     */
    private static final String LOCAL_RUNS = "RunLocalHistories";

    /**
     * In-memory last location; getLocation falls back to the value stored by saveLocation, and
     * release clears only this field, not the stored copy.
     */
    private Location location;

    public static LocationBusinessManager getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        return AppManager.getInstance().getAppContext();
    }

    private static PersistentCache cache() {
        return PersistentCache.getInstance();
    }

    /**
     * Queues a background write of the cache. The setters call it after each put; setLocationState
     * does not, and clearRunState relies on setHasAbnormalData, which it calls last, to save.
     */
    private static void save() {
        PersistentCache.getInstance().saveAsync();
    }

    // ---- route data

    public static String toRunData(RunRouteBean runRoute) {
        // A null bean or a null route gives null rather than an empty record.
        if (runRoute == null || runRoute.getRoute() == null) return null;
        RouteBean route = runRoute.getRoute();
        SavedRunRecordBean record = new SavedRunRecordBean();
        // Mode, goal, kcal and spk are stored as strings; parseRoute reads them back with
        // parseInt, which turns unreadable text into 0.
        record.setMode("" + route.getMode());
        record.setGoal("" + route.getRunGoal());
        record.setKcal("" + route.getKcal());
        record.setSpk("" + route.getSpk());
        record.setDistance(route.getDistance());
        record.setTime(route.getTime());
        List<ServerRouteSeg> segs = new ArrayList<ServerRouteSeg>();
        if (route.getSegs() != null) {
            for (RouteSegBean seg : route.getSegs()) {
                if (seg.getLocations() != null) {
                    for (LocationBean b : seg.getLocations()) {
                        // Fills the server fields on the caller's own location beans in place:
                        // latitude 31.2345678 becomes 31234568 by rounding, speed 2.5 becomes 250,
                        // and a time of 123456 ms becomes 123 s by truncating division.
                        b.setLatDm6((int) Math.round(b.getLat() * 1e6));
                        b.setLonDm6((int) Math.round(b.getLon() * 1e6));
                        b.setServerSpeed(Math.round(b.getSpeed() * 100));
                        b.setServerTime((int) (b.getTime() / 1000));
                    }
                }
                // Added even when the segment has no locations; distance and kcal are cast to int,
                // which drops any fraction. calculateLocations is called only after the loop above
                // has filled the server fields.
                ServerRouteSeg s = new ServerRouteSeg();
                s.setDistance((int) seg.getDistance());
                s.setTime(seg.getTime());
                s.setKcal((int) seg.getKcal());
                s.setLocations(seg.calculateLocations());
                segs.add(s);
            }
        }
        record.setSegs(segs);
        return JsonUtil.toJsonString(record);
    }

    /** The route kept while running is stored in the same form as the uploaded run data. */
    public static String routeToJson(RunRouteBean runRoute) {
        return toRunData(runRoute);
    }

    /** Reads run data written by toRunData; null when it can't be read. */
    public static RouteBean parseRoute(String runData) {
        // Empty or null input gives null without parsing, and so does a null result from the JSON
        // reader.
        SavedRunRecordBean record = TextUtils.isEmpty(runData) ? null : JsonUtil.fromJsonString(runData, SavedRunRecordBean.class);
        if (record == null) return null;
        RouteBean route = new RouteBean();
        route.setMode(parseInt(record.getMode()));
        route.setRunGoal(parseInt(record.getGoal()));
        route.setKcal(parseInt(record.getKcal()));
        route.setSpk(parseInt(record.getSpk()));
        route.setDistance(record.getDistance());
        route.setTime(record.getTime());
        List<RouteSegBean> segs = new ArrayList<RouteSegBean>();
        if (record.getSegs() != null) {
            for (ServerRouteSeg s : record.getSegs()) {
                RouteSegBean seg = new RouteSegBean();
                seg.setDistance(s.getDistance());
                seg.setTime(s.getTime());
                seg.setKcal(s.getKcal());
                // The reverse of toRunData: 31234568 becomes 31.234568, 250 becomes 2.5, and 123 s
                // becomes 123000 ms. A null server speed gives 0, and sub-second parts cut on
                // writing stay lost.
                List<LocationBean> locations = s.parseLocations();
                for (LocationBean b : locations) {
                    b.setLat(b.getLatDm6() / 1e6);
                    b.setLon(b.getLonDm6() / 1e6);
                    b.setSpeed(b.getServerSpeed() == null ? 0 : b.getServerSpeed() / 100f);
                    b.setTime(b.getServerTime() * 1000L);
                }
                seg.setLocations(locations);
                segs.add(seg);
            }
        }
        route.setSegs(segs);
        return route;
    }

    /**
     * Any failure, including null or non-numeric text, yields 0, so a missing mode or goal reads
     * as 0.
     */
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** At most count points of the route, evenly spread over all its segments. */
    public static List<LocationBean> sampleBySpeed(RouteBean route, int count) {
        // Points from all segments are joined in order before sampling; segments with null
        // locations add nothing.
        List<LocationBean> all = new ArrayList<LocationBean>();
        if (route != null && route.getSegs() != null) {
            for (RouteSegBean seg : route.getSegs()) {
                if (seg.getLocations() != null) all.addAll(seg.getLocations());
            }
        }
        // With no more points than count the joined list is returned whole; a count of 0 or below
        // with points present gives an empty list.
        if (all.size() <= count) return all;
        List<LocationBean> sample = new ArrayList<LocationBean>();
        for (int i = 0; i < count; i++) {
            // The index is computed in long so i times size cannot overflow int; for 10 points and
            // a count of 4 the indices are 0, 2, 5 and 7.
            sample.add(all.get((int) ((long) i * all.size() / count)));
        }
        return sample;
    }

    // ---- distances in metres

    public double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        // Location.distanceBetween writes the distance in metres into results[0]; the float result
        // is widened to double.
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    public double distanceBetween(LocationBean a, LocationBean b) {
        return calculateDistance(a.getLat(), a.getLon(), b.getLat(), b.getLon());
    }

    public double getDistance(AMapLocation a, AMapLocation b) {
        return calculateDistance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    // ---- best records

    public long getBestDistance() {
        // The best-record getters return 0 when nothing has been stored under their key.
        return cache().getLong("run_best_distance", 0);
    }

    public void setBestDistance(long v) {
        cache().putLong("run_best_distance", v);
        save();
    }

    public long getBestSpeed() {
        return cache().getLong("run_best_speed", 0);
    }

    public void setBestSpeed(long v) {
        cache().putLong("run_best_speed", v);
        save();
    }

    public long getBestTime() {
        return cache().getLong("run_best_time", 0);
    }

    public void setBestTime(long v) {
        cache().putLong("run_best_time", v);
        save();
    }

    // ---- settings

    public boolean isHighAccuracy() {
        // Defaults to true when never set, as do the requested and voice flags below;
        // isConfigStepsEnabled alone defaults to false and has no setter here.
        return cache().getBoolean("run_high_accuracy", true);
    }

    public void setHighAccuracy(boolean b) {
        cache().putBoolean("run_high_accuracy", b);
        save();
    }

    public boolean isHighAccuracyRequested() {
        return cache().getBoolean("run_high_accuracy_requested", true);
    }

    public void setHighAccuracyRequested(boolean b) {
        cache().putBoolean("run_high_accuracy_requested", b);
        save();
    }

    public boolean isVoiceEnabled() {
        return cache().getBoolean("run_voice", true);
    }

    public void setVoiceEnabled(boolean b) {
        cache().putBoolean("run_voice", b);
        save();
    }

    /** Whether spoken reports follow the configured steps rather than the default ones. */
    public boolean isConfigStepsEnabled() {
        return cache().getBoolean("run_config_steps", false);
    }

    public int getSavedRunMode() {
        // Kept under its own key, apart from run_mode of the run in progress, so clearRunCache
        // leaves it as it is.
        return cache().getInt("run_saved_mode", 0);
    }

    public void saveRunMode(int mode) {
        cache().putInt("run_saved_mode", mode);
        save();
    }

    public int getSavedTarget() {
        return cache().getInt("run_saved_target", 0);
    }

    public void saveTarget(int target) {
        cache().putInt("run_saved_target", target);
        save();
    }

    // ---- the run in progress

    public void saveRunInfo(int mode, int goal, String runId) {
        // The puts chain, so all three keys are written before the one saveAsync.
        cache().putInt("run_mode", mode).putInt("run_goal", goal).putString("run_id", runId);
        save();
    }

    public int getRunMode() {
        return cache().getInt("run_mode", 0);
    }

    public int getRunGoal() {
        return cache().getInt("run_goal", 0);
    }

    public String getRunId() {
        return cache().getString("run_id");
    }

    public void clearRunCache() {
        // Resets mode and goal to 0 and the id to null through the same path as saving, including
        // the save.
        saveRunInfo(0, 0, null);
    }

    public void startRun(Context context, int mode, Runnable onStarted) {
        // The start time is taken here, not passed in; onStarted runs on the caller's thread right
        // after the save is queued, and the context argument is not used.
        cache().putBoolean("run_running", true).putInt("run_state_mode", mode).putLong("run_start_time", System.currentTimeMillis());
        save();
        if (onStarted != null) onStarted.run();
    }

    public void onRunFinished() {
        // Clears only the running flag; mode, start time and GPS signal stay until clearRunState.
        cache().putBoolean("run_running", false);
        save();
    }

    public void clearRunState() {
        // No save call of its own: setHasAbnormalData, run last, queues the save that covers all
        // of these puts.
        cache().putBoolean("run_running", false).putInt("run_state_mode", 0).putLong("run_start_time", 0).putInt("run_gps_signal", 0);
        setHasAbnormalData(false);
    }

    public void setRunPageActive(boolean active) {
        cache().putBoolean("run_page_active", active);
        save();
    }

    public void setLocationState(int gpsSignal) {
        // Puts without calling save, unlike the other setters in this class.
        cache().putInt("run_gps_signal", gpsSignal);
    }

    public int getSavedGpsSignal() {
        return cache().getInt("run_gps_signal", 0);
    }

    public boolean hasAbnormalData() {
        return cache().getBoolean("run_abnormal_data", false);
    }

    public void setHasAbnormalData(boolean b) {
        cache().putBoolean("run_abnormal_data", b);
        save();
    }

    public void saveRouteContent(String runId, String routeJson) {
        // Does nothing without a run id or with a null route; the file is named by the run id.
        if (!TextUtils.isEmpty(runId) && routeJson != null) FileUtil.save(context(), runId, routeJson);
    }

    public String getRouteContent(String runId) {
        return TextUtils.isEmpty(runId) ? null : FileUtil.loadString(context(), runId);
    }

    public boolean hasUnfinishedRun(String runId) {
        // True only when the file has non-empty content, so an empty file counts as no unfinished
        // run.
        return !TextUtils.isEmpty(getRouteContent(runId));
    }

    /** The run to offer again after a restart, and the file its route is kept in (its id when empty). */
    public void setPendingRunId(String runId, String fileName) {
        // Example: setPendingRunId("r1", null) stores run_file "r1", so later lookups by file name
        // use the run id.
        cache().putString("run_pending_id", runId).putString("run_file", TextUtils.isEmpty(fileName) ? runId : fileName);
        save();
    }

    public String getPendingRunId() {
        return cache().getString("run_pending_id");
    }

    public String getRunFileName() {
        return cache().getString("run_file");
    }

    /** The run kept in the file, as RunRouteBean JSON. */
    public String loadRunData(String fileName) {
        // Goes through parseRoute, so the file must hold toRunData output; unreadable or missing
        // content gives null.
        RouteBean route = parseRoute(getRouteContent(fileName));
        if (route == null) return null;
        RunRouteBean runRoute = new RunRouteBean();
        runRoute.setRoute(route);
        return JsonUtil.toJsonString(runRoute);
    }

    /** The run has ended: nothing is offered again after a restart; its file stays for the result. */
    public void resetRunRecord() {
        // run_file is left set, so clearRunRecord can still find and delete the file later.
        cache().putString("run_pending_id", null);
        save();
    }

    public void discardRunRecord() {
        // Deletes the file named by the pending id, not run_file; the two differ only when
        // setPendingRunId was given a separate file name.
        String runId = getPendingRunId();
        if (!TextUtils.isEmpty(runId)) FileUtil.deleteFile(context(), runId);
        cache().putString("run_pending_id", null).putString("run_file", null);
        save();
    }

    public void clearRunRecord() {
        // Uses run_file and leaves run_pending_id as it is.
        String file = getRunFileName();
        if (!TextUtils.isEmpty(file)) FileUtil.deleteFile(context(), file);
        cache().putString("run_file", null);
        save();
    }

    // ---- last known location

    public void setLocation(Location location) {
        this.location = location;
    }

    public void saveLocation(Location location) {
        if (location == null) return;
        // Stored as "lat,lon" text, which getLocation splits on the comma.
        cache().putString("run_location", location.getLatitude() + "," + location.getLongitude());
        save();
    }

    public Location getLocation() {
        // Restores only when no location is held in memory; the rebuilt Location has just latitude
        // and longitude, with the provider name "saved".
        if (location == null && cache().getString("run_location") != null) {
            String[] v = cache().getString("run_location").split(",");
            Location l = new Location("saved");
            l.setLatitude(Double.parseDouble(v[0]));
            l.setLongitude(Double.parseDouble(v[1]));
            location = l;
        }
        return location;
    }

    public void release() {
        location = null;
    }

    // ---- runs kept on the device

    public void saveLocalRunHistory(String fileName, String historyJson) {
        // The history file is written before the name list, and a name already listed is not added
        // twice.
        FileUtil.save(context(), fileName, historyJson);
        List<String> names = localRunNames();
        if (!names.contains(fileName)) names.add(fileName);
        FileUtil.save(context(), LOCAL_RUNS, names);
    }

    public UserTrainingHistoryBean loadLocalRunHistory(String fileName) {
        String json = FileUtil.loadString(context(), fileName);
        return TextUtils.isEmpty(json) ? null : JsonUtil.fromJsonString(json, UserTrainingHistoryBean.class);
    }

    public void deleteLocalRunData(String fileName) {
        FileUtil.deleteFile(context(), fileName);
    }

    public void deleteLocalRunHistory(String fileName) {
        // Drops the name from the list only; the history file itself is removed by
        // deleteLocalRunData.
        List<String> names = localRunNames();
        names.remove(fileName);
        FileUtil.save(context(), LOCAL_RUNS, names);
    }

    private List<String> localRunNames() {
        List<String> names = FileUtil.loadList(context(), LOCAL_RUNS, String.class);
        // Always returns a new modifiable list; a null result from loading becomes an empty list.
        return names != null ? new ArrayList<String>(names) : new ArrayList<String>();
    }

    /**
     * Reads the kept runs into histories off the main thread, newest first; the list is filled on the main thread, where listeners hear
     * NOTIFICATION_LOAD_LOCAL_RUN_DATA once the list is filled, then NOTIFICATION_LOAD_LOCAL_RUN_DATA_DONE.
     */
    public void loadAllRunDataInLocal(final List<UserTrainingHistoryBean> histories) {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                List<UserTrainingHistoryBean> loaded = new ArrayList<UserTrainingHistoryBean>();
                for (String name : localRunNames()) {
                    UserTrainingHistoryBean h = loadLocalRunHistory(name);
                    // Inserting at index 0 reverses the listed order, so the last name saved comes
                    // first; entries that fail to load are skipped.
                    if (h != null) loaded.add(0, h);
                }
                final List<UserTrainingHistoryBean> result = loaded;
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The caller's list is replaced only on the main thread, so readers there
                        // never see it half-filled.
                        histories.clear();
                        histories.addAll(result);
                        NotificationCenter.getInstance().notify("NOTIFICATION_LOAD_LOCAL_RUN_DATA", histories);
                        NotificationCenter.getInstance().notify("NOTIFICATION_LOAD_LOCAL_RUN_DATA_DONE", null);
                    }
                });
            }
        });
    }

    // ---- upload

    public void finishRun(Context context, long startTime, int runMode, int kcal, int costTime, int distance, int mapPriv, String runData,
                          String runImage, String runImageDesc, Integer planId, Integer planItemId,
                          ActionTask.ResultCallback<FinishTrainingResponseBean> callback) {
        // planItemId becomes the action's itemId; ActionTask.execute receives the action, the
        // response class and the callback.
        FinishRunTrainingAction action = new FinishRunTrainingAction(context, startTime, runMode, kcal, costTime, distance, mapPriv, runData,
                runImage, runImageDesc, planId, planItemId);
        ActionTask.execute(action, FinishTrainingResponseBean.class, callback);
    }
}
