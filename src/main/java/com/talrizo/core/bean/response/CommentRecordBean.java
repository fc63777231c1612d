/*
 * Plain BaseBean holding a last rating as an int and labels as one string; the rating reads 0 and
 * the labels null until each setter runs.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;

public class CommentRecordBean extends BaseBean {

    private int lastRating;
    private String labels;

    public CommentRecordBean() {
    }

    public int getLastRating() {
        return lastRating;
    }

    public void setLastRating(int lastRating) {
        this.lastRating = lastRating;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }
}
