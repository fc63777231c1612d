package com.talrizo.core.bean;

import java.util.Date;
import java.util.List;

public class UserDailyTrainingStatBean extends BaseBean {

    private String dayKey;
    private long id;
    private Date updateTime;
    private long videoTotalTime;
    private List<Object> videoTotalCounts;
    private String videoTotalCal;
    private int runTotalDistance;
    private long runTotalTime;
    private List<Object> runTotalCounts;
    private String runTotalKcal;
    private long totalTime;
    private List<Object> totalCounts;
    private String totalCal;

    public UserDailyTrainingStatBean() {
    }

    public String getDayKey() {
        return dayKey;
    }

    public void setDayKey(String dayKey) {
        this.dayKey = dayKey;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public long getVideoTotalTime() {
        return videoTotalTime;
    }

    public void setVideoTotalTime(long videoTotalTime) {
        this.videoTotalTime = videoTotalTime;
    }

    public List<Object> getVideoTotalCounts() {
        return videoTotalCounts;
    }

    public void setVideoTotalCounts(List<Object> videoTotalCounts) {
        this.videoTotalCounts = videoTotalCounts;
    }

    public String getVideoTotalCal() {
        return videoTotalCal;
    }

    public void setVideoTotalCal(String videoTotalCal) {
        this.videoTotalCal = videoTotalCal;
    }

    public int getRunTotalDistance() {
        return runTotalDistance;
    }

    public void setRunTotalDistance(int runTotalDistance) {
        this.runTotalDistance = runTotalDistance;
    }

    public long getRunTotalTime() {
        return runTotalTime;
    }

    public void setRunTotalTime(long runTotalTime) {
        this.runTotalTime = runTotalTime;
    }

    public List<Object> getRunTotalCounts() {
        return runTotalCounts;
    }

    public void setRunTotalCounts(List<Object> runTotalCounts) {
        this.runTotalCounts = runTotalCounts;
    }

    public String getRunTotalKcal() {
        return runTotalKcal;
    }

    public void setRunTotalKcal(String runTotalKcal) {
        this.runTotalKcal = runTotalKcal;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public List<Object> getTotalCounts() {
        return totalCounts;
    }

    public void setTotalCounts(List<Object> totalCounts) {
        this.totalCounts = totalCounts;
    }

    public String getTotalCal() {
        return totalCal;
    }

    public void setTotalCal(String totalCal) {
        this.totalCal = totalCal;
    }
}
