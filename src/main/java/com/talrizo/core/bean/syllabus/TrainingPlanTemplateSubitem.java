/*
 * Bean for one entry in a TrainingPlanTemplate's subitems list: a title, a URL and an int itemId,
 * with plain accessors and no checks, so an unset itemId reads as 0.
 */
package com.talrizo.core.bean.syllabus;

import com.talrizo.core.bean.BaseBean;

public class TrainingPlanTemplateSubitem extends BaseBean {

    private String title;
    private String url;
    private int itemId;

    public TrainingPlanTemplateSubitem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
}
