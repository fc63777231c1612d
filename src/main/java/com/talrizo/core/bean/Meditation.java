/*
 * Carries just an int id on top of BaseBean.
 */
package com.talrizo.core.bean;

public class Meditation extends BaseBean {

    private int id;

    public Meditation() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
