package com.talrizo.core.bean;

import com.talrizo.core.util.TimeUtils;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

public class UserDailyTrainingStatBean extends BaseUserTrainingStatBean {

    private String dayKey;
    private long id;

    @JsonIgnore
    private Date fixedUpdateTime;

    public UserDailyTrainingStatBean() {
    }

    public String getDayKey() {
        return dayKey;
    }

    /**
     * Once a day key is set, the start of that day is reported instead of the stored update time
     * (the chart reads it from the empty beans that fill missing days, which carry only a key).
     */
    @Override
    public Date getUpdateTime() {
        return this.fixedUpdateTime != null ? this.fixedUpdateTime : super.getUpdateTime();
    }

    public void setDayKey(String dayKey) {
        this.dayKey = dayKey;
        this.fixedUpdateTime = TimeUtils.getStartTimeByDayKey(dayKey);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
