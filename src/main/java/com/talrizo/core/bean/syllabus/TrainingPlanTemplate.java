/*
 * Bean for a plan template: title, subtitle, image URL, frequency, total time, several int flags
 * and ids, plus two lists, items and subitems. Only the static isFree adds logic. Every other
 * member is an accessor that stores and returns values as given, with no range checks.
 */
package com.talrizo.core.bean.syllabus;

import com.talrizo.core.bean.BaseBean;
import java.util.List;

public class TrainingPlanTemplate extends BaseBean {

    /**
     * Both lists are null until set, and the setters keep the caller's list rather than a copy, so
     * changes made through either reference show in both.
     */
    private List<TrainingPlanTemplateItem> items;
    private List<TrainingPlanTemplateSubitem> subitems;
    private int type;
    private String title;
    private long totalTime;
    /**
     * Read by isFree, which treats only the value 1 as free.
     */
    private int free;
    private String frequency;
    private String subtitle;
    private int needLock;
    private long feedTagId;
    private String imgUrl;
    /**
     * Boxed, unlike the other numbers here, so it can be null when no value was set; unboxing it
     * into an int without a null check would throw.
     */
    private Integer avgWeightLoss;
    private int id;

    public TrainingPlanTemplate() {
    }

    /**
     * Null-safe: a null template counts as not free, and only a free value of exactly 1 counts as
     * free, so 0, 2 or -1 all give false.
     */
    public static boolean isFree(TrainingPlanTemplate template) {
        return template != null && template.getFree() == 1;
    }

    public List<TrainingPlanTemplateItem> getItems() {
        return items;
    }

    public void setItems(List<TrainingPlanTemplateItem> items) {
        this.items = items;
    }

    public List<TrainingPlanTemplateSubitem> getSubitems() {
        return subitems;
    }

    public void setSubitems(List<TrainingPlanTemplateSubitem> subitems) {
        this.subitems = subitems;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getNeedLock() {
        return needLock;
    }

    public void setNeedLock(int needLock) {
        this.needLock = needLock;
    }

    public long getFeedTagId() {
        return feedTagId;
    }

    public void setFeedTagId(long feedTagId) {
        this.feedTagId = feedTagId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Integer getAvgWeightLoss() {
        return avgWeightLoss;
    }

    public void setAvgWeightLoss(Integer avgWeightLoss) {
        this.avgWeightLoss = avgWeightLoss;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
