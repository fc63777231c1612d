/*
 * Response with a single timer string, set and read unchanged through its getter and setter.
 */
package com.talrizo.core.bean.response;

public class TimerResponseBean extends ResponseBean{
    private String timer;

    public TimerResponseBean() {
    }

    public String getTimer() {
        return this.timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }
}
