/*
 * Holds one named lap with a long duration; nothing here fixes the duration's unit or rejects a
 * negative value or a null name.
 */
package com.talrizo.core.bean;

public class StopwatchLapBean extends BaseBean {

    private String name;
    private long duration;

    public StopwatchLapBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
