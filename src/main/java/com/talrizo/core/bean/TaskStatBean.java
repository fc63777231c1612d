/*
 * Holds two long totals, costTime and kcal; both start at zero and the setters accept any value,
 * negative included.
 */
package com.talrizo.core.bean;

public class TaskStatBean extends BaseBean {

    private long costTime;
    private long kcal;

    public TaskStatBean() {
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public long getKcal() {
        return kcal;
    }

    public void setKcal(long kcal) {
        this.kcal = kcal;
    }
}
