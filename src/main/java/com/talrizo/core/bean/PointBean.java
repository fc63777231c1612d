/*
 * Describes one points item for display, with icon, title, description and score.
 */
package com.talrizo.core.bean;

public class PointBean extends BaseBean {

    private String icon;
    private String title;
    private String desc;
    /**
     * Primitive, so an unset score reads as 0.
     */
    private int score;

    public PointBean() {
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
