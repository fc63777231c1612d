/*
 * Holds a training plan's state and its per-day items, with static helpers that accept a null plan
 * and return null, false or a default instead of failing. The mode field picks which list is in
 * use: plan items for MODE_PLAN and MODE_NONE, free items for MODE_FREE, and the ByMode helpers
 * dispatch on it. Plan items are ordered, and the lock checks read each item together with the one
 * before it, so list order matters. The deprecated steps accessors convert older plan-item lists,
 * using a per-item version stamp to tell converted data from old data.
 */
package com.talrizo.core.bean.data;

import com.talrizo.core.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class TrainPlan extends BaseBean {

    /**
     * Values of mode, which defaults to MODE_NONE; the ByMode helpers and getModel treat MODE_NONE
     * like MODE_PLAN.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_PLAN = 1;
    public static final int MODE_FREE = 2;

    /**
     * Base item keyed by dailyId, the value the lookup helpers match against.
     */
    public static class Item extends BaseBean {
        private int dailyId;

        public int getDailyId() {
            return dailyId;
        }

        public void setDailyId(int dailyId) {
            this.dailyId = dailyId;
        }
    }

    public static class FreeItem extends Item {
        private Long finishTime;
        private int count;

        /**
         * A finished item never reports fewer than one run: count 0 with a finish time gives 1,
         * while count -2 with no finish time stays -2.
         */
        public int getCount() {

            if (this.count <= 0) {
                if (this.finishTime != null) {
                    return 1;
                }
            }
            return count;
        }

        public Long getFinishTime() {
            return finishTime;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setFinishTime(Long finishTime) {
            this.finishTime = finishTime;
        }

    }

    public static class PlanItem extends Item {
        /**
         * Stamp written into each item by getSteps; setSteps skips conversion when the first item
         * already carries it.
         */
        static final int VERSION = 1;
        private Long finishTime;
        private boolean rest;
        private long scheduleTime;
        private int version;

        public Long getFinishTime() {
            return finishTime;
        }

        /**
         * Falls back to the finish time when no schedule was set, and stores it, so later calls
         * return that value even if finishTime changes.
         */
        public long getScheduleTime() {
            if (this.scheduleTime == 0) {
                if (this.finishTime != null && this.finishTime > 0) {
                    this.scheduleTime = this.finishTime;
                }
            }
            return this.scheduleTime;
        }

        public int getVersion() {
            return version;
        }

        public boolean isRest() {
            return rest;
        }

        public void setFinishTime(Long finishTime) {
            this.finishTime = finishTime;
        }

        public void setRest(boolean rest) {
            this.rest = rest;
        }

        public void setScheduleTime(long scheduleTime) {
            this.scheduleTime = scheduleTime;
        }

        public void setVersion(int version) {
            this.version = version;
        }


    }

    private int mode = 0;
    private int programId;
    private long beginTime;
    private long updateTime;
    private long remindTime;
    private boolean remind;
    private boolean join;
    private boolean unlocked;
    private int round;
    private List<PlanItem> planItems;
    private List<FreeItem> freeItems;
    private int freeDailyId;

    // 用PlanItems代替Step，兼容版本
    @Deprecated
    private List<PlanItem> steps;

    /**
     * Linear scan returning the first item with the given dailyId, or null when the plan, its list
     * or a match is missing.
     */
    public static final FreeItem getFreeItem(TrainPlan plan, int dailyId) {
        if (plan != null && plan.getFreeItems() != null) {
            for (FreeItem item : plan.getFreeItems()) {
                if (item.getDailyId() == dailyId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Out-of-range indexes give null rather than an exception.
     */
    public static final FreeItem getFreeItemAtIndex(TrainPlan plan, int index) {
        if (plan != null && plan.getFreeItems() != null) {
            if (index >= 0 && index < plan.getFreeItems().size()) {
                return plan.getFreeItems().get(index);
            }
        }
        return null;

    }

    /**
     * Any mode value other than the three constants, such as 5, gives null.
     */
    public static final Item getItemByModeAtIndex(TrainPlan plan, int index) {

        if (plan != null) {

            if (plan.getMode() == MODE_PLAN || plan.getMode() == MODE_NONE) {
                return getPlanItemAtIndex(plan, index);
            } else if (plan.getMode() == MODE_FREE) {
                return getFreeItemAtIndex(plan, index);
            }
        }
        return null;
    }

    /**
     * Returns the plan's own list field, so changes to it change the plan.
     */
    public static final List<? extends Item> getItemsByMode(TrainPlan plan) {

        if (plan != null) {

            if (plan.getMode() == MODE_PLAN || plan.getMode() == MODE_NONE) {
                return plan.getPlanItems();
            } else if (plan.getMode() == MODE_FREE) {
                return plan.getFreeItems();
            }
        }
        return null;

    }

    public static final Item getItemsByMode(TrainPlan plan, int dailyId) {

        if (plan != null) {

            if (plan.getMode() == MODE_PLAN || plan.getMode() == MODE_NONE) {
                return getPlanItem(plan, dailyId);
            } else if (plan.getMode() == MODE_FREE) {
                return getFreeItem(plan, dailyId);
            }
        }
        return null;

    }

    /**
     * Collapses the mode to plan or free: a null plan gives MODE_NONE, while a plan whose mode is
     * MODE_NONE or any value other than MODE_FREE gives MODE_PLAN.
     */
    public static final int getModel(TrainPlan plan) {

        if (plan == null) {
            return MODE_NONE;
        }

        if (plan.getMode() != MODE_FREE) {
            return MODE_PLAN;
        }

        return MODE_FREE;
    }

    public static final PlanItem getPlanItem(TrainPlan plan, int dailyId) {
        if (plan != null && plan.getPlanItems() != null) {
            for (PlanItem item : plan.getPlanItems()) {
                if (item.getDailyId() == dailyId) {
                    return item;
                }
            }
        }
        return null;
    }

    public static final PlanItem getPlanItemAtIndex(TrainPlan plan, int index) {
        if (plan != null && plan.getPlanItems() != null) {
            if (index >= 0 && index < plan.getPlanItems().size()) {
                return plan.getPlanItems().get(index);
            }
        }
        return null;
    }

    /**
     * Walks plan items in order until the one with dailyId and returns false if any earlier item
     * lacks a finish time; items after it are not checked. Example: days 1, 2, 3 with only day 1
     * finished give true for day 2 and false for day 3. An absent dailyId checks every item, and a
     * null or empty list gives false.
     */
    public static boolean isPlanFinishedExceptDaily(TrainPlan plan, int dailyId) {
        if (plan != null && plan.getPlanItems() != null && plan.getPlanItems().size() > 0) {
            for (PlanItem item : plan.getPlanItems()) {
                if (item.getDailyId() == dailyId) {
                    break;
                } else if (item.getFinishTime() == null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A finished target or the first item is unlocked. Otherwise the target is locked when the
     * item before it is unfinished or its schedule is more than 86400000 ms, one day, ahead of
     * now; with the previous item finished, a schedule two days ahead gives 172800000 and locks
     * it. A dailyId not in the list, or a null plan or list, counts as locked.
     */
    public static boolean isPlanItemLockedAtDaily(TrainPlan plan, int dailyId) {
        if (plan != null && plan.getPlanItems() != null) {
            PlanItem lastItem = null;
            for (PlanItem item : plan.getPlanItems()) {
                if (item.getDailyId() == dailyId) {
                    if (item.getFinishTime() != null && item.getFinishTime() > 0) {
                        return false;
                    }
                    if (lastItem != null) {
                        return lastItem.getFinishTime() == null || (item.getScheduleTime() - System.currentTimeMillis() > 86400000L);
                    } else {
                        return false;
                    }
                }
                lastItem = item;
            }
        }
        return true;
    }

    /**
     * Same rule as isPlanItemLockedAtDaily, using the list position instead of dailyId; an
     * out-of-range index counts as locked.
     */
    public static boolean isPlanItemLockedAtIndex(TrainPlan plan, int index) {
        if (plan != null && plan.getPlanItems() != null) {
            if (index >= 0 && index < plan.getPlanItems().size()) {

                PlanItem item = plan.getPlanItems().get(index);
                if (item.getFinishTime() != null && item.getFinishTime() > 0) {
                    return false;
                }
                if (index > 0) {
                    PlanItem lastItem = plan.getPlanItems().get(index - 1);
                    return lastItem.getFinishTime() == null || (item.getScheduleTime() - System.currentTimeMillis() > 86400000L);
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An unset begin time of 0 reads as the current time, so the result changes on each call until
     * a time is set.
     */
    public long getBeginTime() {
        return this.beginTime == 0 ? System.currentTimeMillis() : this.beginTime;
    }

    public int getFreeDailyId() {
        return freeDailyId;
    }

    public List<FreeItem> getFreeItems() {
        return freeItems;
    }

    public int getMode() {
        return mode;
    }

    public List<PlanItem> getPlanItems() {
        return planItems;
    }

    public int getProgramId() {
        return programId;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public int getRound() {
        return round;
    }

    /**
     * Returns planItems rather than the steps field, after stamping every item with VERSION so
     * that setSteps later sees the data as already converted.
     */
    @Deprecated
    public List<PlanItem> getSteps() {
        if (planItems != null) {
            for (PlanItem item : planItems) {
                item.setVersion(PlanItem.VERSION);
            }
        }
        return planItems;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * A plan in MODE_NONE always reports joined, whatever the stored flag; isUnlocked below
     * follows the same rule.
     */
    public boolean isJoin() {
        if (mode == MODE_NONE) {
            return true;
        } else {
            return join;
        }
    }

    public boolean isRemind() {
        return remind;
    }

    public boolean isUnlocked() {
        if (mode == MODE_NONE) {
            return true;
        } else {
            return unlocked;
        }
    }

    /**
     * Raises updateTime to at least the begin time: with updateTime 100, a begin time of 200 moves
     * it to 200, while 50 leaves it at 100.
     */
    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
        if (this.updateTime < beginTime) {
            this.updateTime = beginTime;
        }
    }

    public void setFreeDailyId(int freeDailyId) {
        this.freeDailyId = freeDailyId;
    }

    public void setFreeItems(List<FreeItem> freeItems) {
        this.freeItems = freeItems;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPlanItems(List<PlanItem> planItems) {
        this.planItems = planItems;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public void setRound(int round) {
        this.round = round;
    }

    /**
     * Converts an old step list into planItems when its first item's version is below VERSION.
     * Rest items are dropped, and finished items get their finish time as schedule time; old steps
     * [rest, finished at 500, unfinished] become [schedule 500, unfinished]. A null or empty list
     * leaves planItems unchanged.
     */
    @Deprecated
    public void setSteps(List<PlanItem> steps) {
        if (steps != null && steps.size() > 0) {
            try {
                // An exception while reading the first item's version is ignored, so the
                // conversion below still runs.
                if (steps.get(0).version >= PlanItem.VERSION) {
                    return;
                }
            } catch (Exception ignore) {
            }

            planItems = new ArrayList<PlanItem>();
            for (PlanItem item : steps) {
                if (!item.isRest()) {
                    if (item.getFinishTime() != null) {
                        item.setScheduleTime(item.getFinishTime());
                    }
                    planItems.add(item);
                }
            }
        }
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
