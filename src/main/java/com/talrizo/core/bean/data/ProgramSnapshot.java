/*
 * Holds a program's state as plain data: ids, round, mode, state and reminder settings, plus one
 * free entry and a list of per-day entries, both held in the nested DailySnapshot type. No method
 * derives or checks any value, so every field reads back exactly as it was set.
 */
package com.talrizo.core.bean.data;

import com.talrizo.core.bean.BaseBean;
import java.util.List;

public class ProgramSnapshot extends BaseBean {

    private int programId;
    private int round;
    private int mode;
    private boolean unlock;
    private int state;
    /**
     * remindTime and remindDisabled are set independently, so a reminder time can be present while
     * reminders are switched off.
     */
    private long remindTime;
    private boolean remindDisabled;
    private long time;
    private long updateTime;
    /**
     * A single DailySnapshot kept apart from the history list; either one is null until it is set.
     */
    private DailySnapshot freeHistory;
    private List<DailySnapshot> history;

    public ProgramSnapshot() {
    }

    /**
     * Pairs a daily id with a time; because it is static, it can be created without an outer
     * ProgramSnapshot.
     */
    public static class DailySnapshot extends BaseBean {
        /**
         * Boxed, so it may be null, unlike the outer time, which defaults to 0; unboxing a null
         * value here throws NullPointerException.
         */
        private Long time;
        private int dailyId;

        public DailySnapshot() {
        }

        public Long getTime() {
            return time;
        }

        public void setTime(Long time) {
            this.time = time;
        }

        public int getDailyId() {
            return dailyId;
        }

        public void setDailyId(int dailyId) {
            this.dailyId = dailyId;
        }
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isUnlock() {
        return unlock;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public boolean isRemindDisabled() {
        return remindDisabled;
    }

    public void setRemindDisabled(boolean remindDisabled) {
        this.remindDisabled = remindDisabled;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public DailySnapshot getFreeHistory() {
        return freeHistory;
    }

    public void setFreeHistory(DailySnapshot freeHistory) {
        this.freeHistory = freeHistory;
    }

    public List<DailySnapshot> getHistory() {
        return history;
    }

    public void setHistory(List<DailySnapshot> history) {
        this.history = history;
    }
}
