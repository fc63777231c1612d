/*
 * Describes one step of a timer with an int duration, a SoundBean, a ColorBean and a name.
 * TimerBean holds these in its ordered steps list, and nothing here bounds the duration or
 * requires the sound and color to be set.
 */
package com.talrizo.core.bean;

public class TimerStepBean extends BaseBean {

    private int duration;
    private SoundBean sound;
    private ColorBean color;
    private String name;

    public TimerStepBean() {
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public SoundBean getSound() {
        return sound;
    }

    public void setSound(SoundBean sound) {
        this.sound = sound;
    }

    public ColorBean getColor() {
        return color;
    }

    public void setColor(ColorBean color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
