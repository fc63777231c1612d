/*
 * Abstract base holding a user's cumulative training figures in three parallel groups: overall
 * totals, video-prefixed totals, and run-prefixed totals and maxima. The class only stores and
 * returns each value; it derives and checks nothing. Every figure is a primitive long, so an unset
 * or absent value reads as 0 and cannot be told apart from a real zero. updateTime is the only
 * field that can be null.
 */
package com.talrizo.core.bean;

import java.util.Date;

/**
 * Declares no abstract methods; being abstract only prevents direct instantiation, so a concrete
 * subclass is needed to carry these fields.
 */
public abstract class BaseUserTrainingStatBean extends BaseBean {

    private long totalDays;
    private long totalCounts;
    private long totalCal;
    private long totalTime;
    /**
     * updateTime is stored and returned by reference, so a caller that changes the Date after
     * setUpdateTime or getUpdateTime changes this object's value too.
     */
    private Date updateTime;
    private long userId;
    /**
     * The video totals are separate from the overall totals above; setting one does not adjust the
     * other, so any relation between them is kept by the code that fills them.
     */
    private long videoTotalDays;
    private long videoTotalCounts;
    private long videoTotalCal;
    private long videoTotalTime;

    /**
     * The run group mixes maxima (distance, speed, cost time) with totals, and nothing here keeps
     * a maximum consistent with its total, so callers must update both.
     */
    private long runMaxDistance;

    private long runMaxSpeed;

    private long runMaxCostTime;

    private long runTotalCounts;

    private long runTotalDays;

    private long runTotalDistance;

    private long runTotalKcal;

    private long runTotalTime;


    public long getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(long totalDays) {
        this.totalDays = totalDays;
    }


    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }



    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getTotalCounts() {
        return totalCounts;
    }

    public void setTotalCounts(long totalCounts) {
        this.totalCounts = totalCounts;
    }

    public long getTotalCal() {
        return totalCal;
    }

    public void setTotalCal(long totalCal) {
        this.totalCal = totalCal;
    }

    public long getVideoTotalCounts() {
        return videoTotalCounts;
    }

    public void setVideoTotalCounts(long videoTotalCounts) {
        this.videoTotalCounts = videoTotalCounts;
    }

    public long getVideoTotalDays() {
        return videoTotalDays;
    }

    public void setVideoTotalDays(long videoTotalDays) {
        this.videoTotalDays = videoTotalDays;
    }

    public long getVideoTotalCal() {
        return videoTotalCal;
    }

    public void setVideoTotalCal(long videoTotalCal) {
        this.videoTotalCal = videoTotalCal;
    }

    public long getVideoTotalTime() {
        return videoTotalTime;
    }

    public void setVideoTotalTime(long videoTotalTime) {
        this.videoTotalTime = videoTotalTime;
    }

    public long getRunMaxDistance() {
        return runMaxDistance;
    }

    public void setRunMaxDistance(long runMaxDistance) {
        this.runMaxDistance = runMaxDistance;
    }

    public long getRunMaxSpeed() {
        return runMaxSpeed;
    }

    public void setRunMaxSpeed(long runMaxSpeed) {
        this.runMaxSpeed = runMaxSpeed;
    }

    public long getRunMaxCostTime() {
        return runMaxCostTime;
    }

    public void setRunMaxCostTime(long runMaxCostTime) {
        this.runMaxCostTime = runMaxCostTime;
    }

    public long getRunTotalCounts() {
        return runTotalCounts;
    }

    public void setRunTotalCounts(long runTotalCounts) {
        this.runTotalCounts = runTotalCounts;
    }

    public long getRunTotalDays() {
        return runTotalDays;
    }

    public void setRunTotalDays(long runTotalDays) {
        this.runTotalDays = runTotalDays;
    }

    public long getRunTotalDistance() {
        return runTotalDistance;
    }

    public void setRunTotalDistance(long runTotalDistance) {
        this.runTotalDistance = runTotalDistance;
    }

    public long getRunTotalKcal() {
        return runTotalKcal;
    }

    public void setRunTotalKcal(long runTotalKcal) {
        this.runTotalKcal = runTotalKcal;
    }

    public long getRunTotalTime() {
        return runTotalTime;
    }

    public void setRunTotalTime(long runTotalTime) {
        this.runTotalTime = runTotalTime;
    }
}
