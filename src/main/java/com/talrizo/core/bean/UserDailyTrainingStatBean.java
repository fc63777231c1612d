package com.talrizo.core.bean;

public class UserDailyTrainingStatBean extends BaseUserTrainingStatBean {

    private String dayKey;
    private long id;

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
}
