/*
 * Weekly training stats whose update time is pinned to the week. setWeekKey stores the key and
 * derives fixedUpdateTime through TimeUtils.getStartTimeByWeekKey. getUpdateTime returns that date
 * and falls back to the inherited value only while none has been derived.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.TimeUtils;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

public class UserWeeklyTrainingStatBean extends BaseUserTrainingStatBean {
    private long id;
    private String weekKey;

    @JsonIgnore
    private Date fixedUpdateTime;

    @Override
    public Date getUpdateTime() {
        return this.fixedUpdateTime != null ? this.fixedUpdateTime : super.getUpdateTime();
    }

    public long getId() {
        return id;
    }

    public String getWeekKey() {
        return weekKey;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setWeekKey(String weekKey) {
        this.weekKey = weekKey;
        this.fixedUpdateTime = TimeUtils.getStartTimeByWeekKey(weekKey);
    }
}
