/*
 * Holds the app's interval timers in memory as one lazily created instance, loading them from a
 * local file on init and writing the whole list back after each change. When no saved file exists,
 * it seeds nine preset workouts built from createDefaultTimer and createDefaultStep, with colors,
 * icons and sounds picked by index from TimerResourceCatalog. Server backup sends the full list as
 * JSON. Recovery replaces the local list only when the server returns a non-empty one, then saves
 * it locally. A user-update notification triggers a reload from disk and, for a logged-in user, a
 * server recovery; currentTimer separately tracks whichever timer the caller last selected.
 */
package com.valnovio.talrizo.module.timer;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.TimerBean;
import com.talrizo.core.bean.TimerStepBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.TimerResponseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.PersistentCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.http.request.timer.BackupTimerRequest;
import com.talrizo.core.http.request.timer.RecoverTimerRequest;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TimerManager extends InitOnceBusiness implements NotificationCenter.NotificationListener {

    /**
     * Created on the first getInstance call and kept for the life of the process; release empties
     * the list but keeps this instance.
     */
    private static TimerManager instance = null;

    /**
     * Null means not loaded, either before init or after release; the mutating methods return
     * early on null instead of failing.
     */
    private List<TimerBean> timers;
    /**
     * Independent of the list: it is not cleared by release and not checked against timers when
     * set.
     */
    private TimerBean currentTimer;

    private TimerManager() {
    }

    /**
     * Synchronized so that two threads calling at the same time for the first time still share a
     * single instance.
     */
    public synchronized static TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    @Override
    public void release() {
        // Clearing before dropping the reference also empties any list a caller obtained earlier
        // from getTimers, since that is the same object.
        if (timers != null) {
            timers.clear();
        }
        this.timers = null;
    }

    @Override
    protected boolean isInitialized() {
        // Readiness is tied only to the list reference, so after release this reports false until
        // timers is assigned again.
        return timers != null;
    }

    public void setAlwaysSaveTimer() {
        // The same key holds 1 after this call, 2 after setNeverSaveTimer, and 0 (the read
        // default) when neither has been called.
        PersistentCache.getInstance().putInt("KEYST_I_ALWAYS_SAVE_TIMER", 1).save();
    }

    public Integer getAlwaysSaveTimer() {
        return PersistentCache.getInstance().getInt("KEYST_I_ALWAYS_SAVE_TIMER", 0);
    }

    public TimerStepBean createDefaultStep() {
        // Needs at least five colors and one sound in the catalog; smaller lists make the get
        // calls throw IndexOutOfBoundsException.
        TimerStepBean step = new TimerStepBean();
        step.setName("新建步骤");
        step.setColor(TimerResourceCatalog.getInstance().getColorList().get(4));
        step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(0));
        step.setDuration(20);
        return step;
    }

    public List<TimerBean> getTimers() {
        return timers;
    }

    public TimerBean createDefaultTimer() {
        TimerBean timer = new TimerBean();
        // A random UUID gives each timer an id that saveOrUpdateTimer and hasTimer match on; two
        // timers built in the same millisecond still get distinct ids.
        timer.setTimerId(UUID.randomUUID().toString());
        timer.setCreateTime(System.currentTimeMillis());
        ArrayList<TimerStepBean> steps = new ArrayList<TimerStepBean>();
        // Every new timer starts with exactly one step, which is why the presets in initImpl edit
        // getSteps().get(0) instead of adding their first step.
        steps.add(createDefaultStep());
        timer.setSteps(steps);
        timer.setName("新计时器");
        timer.setBackground(TimerResourceCatalog.getInstance().getColorList().get(0));
        timer.setIcon(TimerResourceCatalog.getInstance().getIconList().get(0));
        timer.setRound(1);
        timer.setCountdown(5);
        return timer;
    }

    public boolean hasTimer(TimerBean timer) {
        // Any exception in the scan counts as not found: a null list, or a null argument whose id
        // read throws, both return false.
        try{
            for(TimerBean b : this.timers) {
                // Matches by identity first, then by equal non-null ids, so a separate copy with
                // the same id counts as present.
                if (b==timer || (b.getTimerId()!=null && timer.getTimerId()!=null && b.getTimerId().equals(timer.getTimerId()))) {
                    return true;
                }
            }
        }catch(Exception e) {
        }
        return false;
    }

    public TimerBean getCurrentTimer() {
        return currentTimer;
    }

    @Override
    protected void initImpl(Context context) {
        // The stored file name must match the one saveTimers writes, or saved timers are never
        // read back.
        String json = FileUtil.loadString(context, "FILE_TIMERS_NEW");
        // Null, empty or whitespace-only content all lead to seeding the presets.
        if (json == null || json.trim().length() == 0) {
            // The seeded list is only written to disk when saveTimers runs later, so until some
            // change is saved, each init seeds again with fresh ids.
            timers = new ArrayList<TimerBean>();

            TimerBean timer;
            TimerStepBean step;

            // Tabata preset: 8 rounds of a 20-unit step and a 10-unit step, 8 × (20 + 10) = 240
            // units in all, with a countdown of 15.
            timer = createDefaultTimer();
            timer.setName("高强间歇四分钟 (Tabata)");
            timer.setIcon(TimerResourceCatalog.getInstance().getIconList().get(1));
            timer.setBackground(TimerResourceCatalog.getInstance().getColorList().get(0));
            timer.setCountdown(15);
            step = timer.getSteps().get(0);
            step.setName("高强度");
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(3));
            step.setDuration(20);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(4));
            // Each further step starts from createDefaultStep and then has its name, duration,
            // sound and color overwritten.
            step = createDefaultStep();
            step.setName("休息");
            step.setDuration(10);
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(0));
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(1));
            timer.getSteps().add(step);
            timer.setRound(8);
            timers.add(timer);

            // Same two-step shape: 8 × (30 + 15) = 360 units.
            timer = createDefaultTimer();
            timer.setName("高强间歇六分钟");
            timer.setIcon(TimerResourceCatalog.getInstance().getIconList().get(2));
            timer.setBackground(TimerResourceCatalog.getInstance().getColorList().get(3));
            timer.setCountdown(15);
            step = timer.getSteps().get(0);
            step.setName("高强度");
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(3));
            step.setDuration(30);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(6));
            step = createDefaultStep();
            step.setName("休息");
            step.setDuration(15);
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(0));
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(2));
            timer.getSteps().add(step);
            timer.setRound(8);
            timers.add(timer);

            // 8 × (45 + 15) = 480 units.
            timer = createDefaultTimer();
            timer.setName("高强间歇八分钟");
            timer.setIcon(TimerResourceCatalog.getInstance().getIconList().get(1));
            timer.setBackground(TimerResourceCatalog.getInstance().getColorList().get(4));
            timer.setCountdown(15);
            step = timer.getSteps().get(0);
            step.setName("高强度");
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(3));
            step.setDuration(45);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(6));
            step = createDefaultStep();
            step.setName("休息");
            step.setDuration(15);
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(0));
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(1));
            timer.getSteps().add(step);
            timer.setRound(8);
            timers.add(timer);

            // Keeps the default icon at index 0 because it sets no icon; 10 × (45 + 15) = 600
            // units.
            timer = createDefaultTimer();
            timer.setName("变速跑十分钟");
            timer.setBackground(TimerResourceCatalog.getInstance().getColorList().get(1));
            timer.setCountdown(15);
            step = timer.getSteps().get(0);
            step.setName("慢跑");
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(3));
            step.setDuration(45);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(2));
            step = createDefaultStep();
            step.setName("快跑");
            step.setDuration(15);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(4));
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(0));
            timer.getSteps().add(step);
            timer.setRound(10);
            timers.add(timer);

            // Three steps per round: 8 × (30 + 30 + 30) = 720 units.
            timer = createDefaultTimer();
            timer.setName("循环训练十二分钟");
            timer.setIcon(TimerResourceCatalog.getInstance().getIconList().get(1));
            timer.setBackground(TimerResourceCatalog.getInstance().getColorList().get(0));
            timer.setCountdown(15);
            step = timer.getSteps().get(0);
            step.setName("动作一");
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(3));
            step.setDuration(30);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(6));
            step = createDefaultStep();
            step.setName("动作二");
            step.setDuration(30);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(4));
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(1));
            timer.getSteps().add(step);
            step = createDefaultStep();
            step.setName("休息");
            step.setDuration(30);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(1));
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(0));
            timer.getSteps().add(step);
            timer.setRound(8);
            timers.add(timer);

            // 10 × (30 + 30 + 30) = 900 units.
            timer = createDefaultTimer();
            timer.setName("循环训练十五分钟");
            timer.setIcon(TimerResourceCatalog.getInstance().getIconList().get(2));
            timer.setBackground(TimerResourceCatalog.getInstance().getColorList().get(3));
            timer.setCountdown(15);
            step = timer.getSteps().get(0);
            step.setName("动作一");
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(3));
            step.setDuration(30);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(4));
            step = createDefaultStep();
            step.setName("动作二");
            step.setDuration(30);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(6));
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(1));
            timer.getSteps().add(step);
            step = createDefaultStep();
            step.setName("休息");
            step.setDuration(30);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(2));
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(0));
            timer.getSteps().add(step);
            timer.setRound(10);
            timers.add(timer);

            // Four steps per round, alternating exercise and rest: 10 × (45 + 15 + 45 + 15) = 1200
            // units.
            timer = createDefaultTimer();
            timer.setName("循环训练二十分钟");
            timer.setIcon(TimerResourceCatalog.getInstance().getIconList().get(1));
            timer.setBackground(TimerResourceCatalog.getInstance().getColorList().get(4));
            timer.setCountdown(15);
            step = timer.getSteps().get(0);
            step.setName("动作一");
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(3));
            step.setDuration(45);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(4));
            step = createDefaultStep();
            step.setName("休息");
            step.setDuration(15);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(1));
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(0));
            timer.getSteps().add(step);
            step = createDefaultStep();
            step.setName("动作二");
            step.setDuration(45);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(6));
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(1));
            timer.getSteps().add(step);
            step = createDefaultStep();
            step.setName("休息");
            step.setDuration(15);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(2));
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(0));
            timer.getSteps().add(step);
            timer.setRound(10);
            timers.add(timer);

            // 20 × (30 + 30) = 1200 units.
            timer = createDefaultTimer();
            timer.setName("快走二十分钟 (适合初学者)");
            timer.setIcon(TimerResourceCatalog.getInstance().getIconList().get(0));
            timer.setBackground(TimerResourceCatalog.getInstance().getColorList().get(1));
            timer.setCountdown(15);
            step = timer.getSteps().get(0);
            step.setName("慢走");
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(3));
            step.setDuration(30);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(1));
            step = createDefaultStep();
            step.setName("快走");
            step.setDuration(30);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(6));
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(0));
            timer.getSteps().add(step);
            timer.setRound(20);
            timers.add(timer);

            // 30 × (45 + 15) = 1800 units.
            timer = createDefaultTimer();
            timer.setName("变速跑三十分钟");
            timer.setIcon(TimerResourceCatalog.getInstance().getIconList().get(0));
            timer.setBackground(TimerResourceCatalog.getInstance().getColorList().get(6));
            timer.setCountdown(15);
            step = timer.getSteps().get(0);
            step.setName("慢跑");
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(3));
            step.setDuration(45);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(1));
            step = createDefaultStep();
            step.setName("快跑");
            step.setDuration(15);
            step.setColor(TimerResourceCatalog.getInstance().getColorList().get(6));
            step.setSound(TimerResourceCatalog.getInstance().getSoundList().get(0));
            timer.getSteps().add(step);
            timer.setRound(30);
            timers.add(timer);

        } else {
            // A saved file replaces seeding completely, so presets are never merged into a stored
            // list.
            timers = JsonUtil.fromJsonStringToList(json, TimerBean.class);
        }
        // Registration happens on every init, including each reload triggered by onNotification.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_UPDATE");
    }

    public void setNeverSaveTimer() {
        PersistentCache.getInstance().putInt("KEYST_I_ALWAYS_SAVE_TIMER", 2).save();
    }

    /**
     * A user change drops the in-memory list and reloads it from the device. Timers are pulled from
     * the server only when someone is logged in.
     */
    @Override
    public void onNotification(String notificationName, Object notificationObject) {
        if ("NOTIFICATION_USER_UPDATE".equals(notificationName)) {
            // Nulling the list first makes isInitialized report false before init is called with
            // the app context.
            release();
            init(AppManager.getInstance().getAppContext());
            if (ContextManager.getInstance().isLoggedIn()) {
                // The null callback means nobody is told of the result; the server list is applied
                // only if the recovery succeeds and is non-empty.
                requestRecoverTimers(AppManager.getInstance().getAppContext(), null);
            }
        }
    }

    /**
     * Removes by position in the live list; an out-of-range index throws before anything is saved.
     */
    public void removeTimer(Context context, int index) {
        if (timers == null) {
            return;
        }
        this.timers.remove(index);
        saveTimers(context);
    }

    public void requestBackupTimers(Context context, ActionTask.ResultCallback<ResponseBean> callback) {
        // Serializes the in-memory list as it stands at call time; the callback receives the raw
        // response and the local list is not changed.
        ActionTask.execute(new BackupTimerRequest(context, JsonUtil.toJsonString(this.timers)), ResponseBean.class, callback);
    }

    /**
     * Runs asynchronously through ActionTask; the local list is swapped inside the result
     * callback, not on return.
     */
    public void requestRecoverTimers(final Context context, final ActionTask.ResultCallback<TimerResponseBean> callback) {
        ActionTask.execute(new RecoverTimerRequest(context), TimerResponseBean.class, new ActionTask.ResultCallback<TimerResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, TimerResponseBean r) {
                // All three checks must pass: transport success, a parsed body, and the body's own
                // success flag.
                if (response.isSuccess() && r != null && r.isSuccess()) {
                    List<TimerBean> ts = JsonUtil.fromJsonStringToList(r.getTimer(), TimerBean.class);
                    // An empty or unparsable server list leaves local timers untouched, so
                    // recovery cannot wipe them.
                    if (ts != null && ts.size() > 0) {
                        // Replaces the reference, so lists handed out earlier by getTimers keep
                        // the old contents.
                        timers = ts;
                        saveTimers(context);
                    }
                }

                // The caller's callback runs on every outcome, and after any local replacement and
                // save, so it already sees the recovered list.
                if (callback != null) {
                    callback.actionFinished(request, response, r);
                }
            }
        });
    }

    /**
     * Upserts by id. For example, with [A, B], saving a new C gives [C, A, B], while saving an
     * edited B with B's id gives [A, B'] with its position kept.
     */
    public void saveOrUpdateTimer(Context context, TimerBean timer) {
        if (timers == null) {
            return;
        }
        boolean found = false;
        for (int i = 0; i < timers.size(); i++) {
            TimerBean t = this.timers.get(i);
            // Calls equals on the stored timer's id, so every timer already in the list must have
            // a non-null id.
            if (t.getTimerId().equals(timer.getTimerId())) {
                // Only replaced timers get an update time; newly added ones keep whatever update
                // time they already carry.
                timer.setUpdateTime(System.currentTimeMillis());
                timers.set(i, timer);
                found = true;
                break;
            }
        }
        if (!found) {
            // New timers go to the front, so the latest addition appears first.
            timers.add(0, timer);
        }

        saveTimers(context);
    }

    public void saveTimers(Context context) {
        if (timers != null) {
            // Always writes the whole list, not just the changed entry.
            FileUtil.save(context, "FILE_TIMERS_NEW", timers);
        }
    }

    public void setCurrentTimer(TimerBean timer) {
        // Any timer is accepted, including null or one not in the list.
        currentTimer = timer;
    }

    /**
     * Unlike hasTimer, this removes only the exact same object, so a copy with an equal id is not
     * removed.
     */
    public void removeTimer(Context context, TimerBean timer) {
        if (timers == null) {
            return;
        }
        for (int i = 0; i < timers.size(); i++) {
            if (timers.get(i) == timer) {
                timers.remove(i);
                break;
            }
        }
        // Saves even when no entry matched, rewriting the unchanged list.
        saveTimers(context);
    }
}
