/*
 * Bean for one entry in a TrainingPlanTemplate's items list, holding a title, image and URL, day
 * and position numbers, a total time, an id and several int flags. All members are plain accessors
 * with no checks, so unset ints read as 0 and unset strings as null.
 */
package com.talrizo.core.bean.syllabus;

import com.talrizo.core.bean.BaseBean;

public class TrainingPlanTemplateItem extends BaseBean {

    private String url;
    /**
     * day and position are independent ints; nothing here keeps them in range or unique within a
     * template.
     */
    private int day;
    private int type;
    private String imageUrl;
    private String title;
    private long totalTime;
    private int position;
    /**
     * An int rather than a boolean; no code here limits it to 0 and 1, so callers decide which
     * values count.
     */
    private int canAdvance;
    private int posterId;
    private int id;

    public TrainingPlanTemplateItem() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCanAdvance() {
        return canAdvance;
    }

    public void setCanAdvance(int canAdvance) {
        this.canAdvance = canAdvance;
    }

    public int getPosterId() {
        return posterId;
    }

    public void setPosterId(int posterId) {
        this.posterId = posterId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
