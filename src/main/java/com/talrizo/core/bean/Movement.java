package com.talrizo.core.bean;

public class Movement extends BaseBean {

    private int hidden;

    public Movement() {
    }

    public static boolean isHidden(Movement m) {
        return m == null || m.getHidden() == 1;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }
}
