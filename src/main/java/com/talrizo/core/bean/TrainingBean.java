/*
 * Holds a training's title and an int type; no code here defines which type values are valid.
 */
package com.talrizo.core.bean;

public class TrainingBean extends BaseBean {

    private String title;
    private int type;

    public TrainingBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
