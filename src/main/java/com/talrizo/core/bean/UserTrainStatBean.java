package com.talrizo.core.bean;

public class UserTrainStatBean extends BaseBean {

    private String exceed;
    private int totalCounts;
    private int totalDays;
    private int totalCal;

    public UserTrainStatBean() {
    }

    public String getExceed() {
        return exceed;
    }

    public void setExceed(String exceed) {
        this.exceed = exceed;
    }

    public int getTotalCounts() {
        return totalCounts;
    }

    public void setTotalCounts(int totalCounts) {
        this.totalCounts = totalCounts;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public int getTotalCal() {
        return totalCal;
    }

    public void setTotalCal(int totalCal) {
        this.totalCal = totalCal;
    }
}
