/*
 * Holds a name, an on value and a volume as plain bean properties.
 */
package com.talrizo.core.bean.data;

import com.talrizo.core.bean.BaseBean;

public class MusicProperty extends BaseBean {

    private String name;
    /**
     * An int, not a boolean; any value is kept as set, with no range check, and volume is treated
     * the same way.
     */
    private int on;
    private int volume;

    public MusicProperty() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOn() {
        return on;
    }

    public void setOn(int on) {
        this.on = on;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
