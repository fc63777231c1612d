/*
 * Holds a single count value as a plain bean property, with no logic.
 */
package com.talrizo.core.bean;

public class VideoStatBean extends BaseBean {

    private int count;

    public VideoStatBean() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
