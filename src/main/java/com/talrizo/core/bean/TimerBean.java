/*
 * Groups a timer's icon, background, name, ordered TimerStepBean list and its int round and
 * countdown settings under a string id, with long create and update times. The bean only stores
 * values and runs nothing: no method checks that steps is non-null or non-empty, or that round and
 * countdown are positive.
 */
package com.talrizo.core.bean;

import java.util.List;

public class TimerBean extends BaseBean {

    private IconBean icon;
    private ColorBean background;
    private String name;
    /**
     * The list is kept by reference, so callers that add to or reorder the returned list change
     * this timer's steps directly.
     */
    private List<TimerStepBean> steps;
    private int round;
    private int countdown;
    private String timerId;
    /**
     * Both timestamps here are plain longs, unlike StFeedBean and UserFavBean, which keep
     * updateTime as a Date.
     */
    private long createTime;
    private long updateTime;

    public TimerBean() {
    }

    public IconBean getIcon() {
        return icon;
    }

    public void setIcon(IconBean icon) {
        this.icon = icon;
    }

    public ColorBean getBackground() {
        return background;
    }

    public void setBackground(ColorBean background) {
        this.background = background;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TimerStepBean> getSteps() {
        return steps;
    }

    public void setSteps(List<TimerStepBean> steps) {
        this.steps = steps;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public String getTimerId() {
        return timerId;
    }

    public void setTimerId(String timerId) {
        this.timerId = timerId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
