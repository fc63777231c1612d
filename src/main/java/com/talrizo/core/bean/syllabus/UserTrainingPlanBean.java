/*
 * Bean for a user's training plan: a templateId, the userId, a start date, its own item list, a
 * list of OffDate entries, an optional campId and a block flag with its reason. All members are
 * plain accessors that store values as given, with lists kept by reference.
 */
package com.talrizo.core.bean.syllabus;

import com.talrizo.core.bean.BaseBean;
import java.util.Date;
import java.util.List;

public class UserTrainingPlanBean extends BaseBean {

    private int templateId;
    private List<UserTrainingPlanItemBean> items;
    private Date startDate;
    private int id;
    /**
     * An int flag set independently of blockReason; neither setter touches the other field, so a
     * caller changing one must set the other itself.
     */
    private int block;
    private String blockReason;
    /**
     * A list of OffDate beans, each a start date plus an interval; null until set and stored as
     * given.
     */
    private List<OffDate> offDate;
    private long userId;
    /**
     * Boxed so it can be null when absent, unlike templateId and id, which default to 0.
     */
    private Integer campId;

    public UserTrainingPlanBean() {
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public List<UserTrainingPlanItemBean> getItems() {
        return items;
    }

    public void setItems(List<UserTrainingPlanItemBean> items) {
        this.items = items;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBlock() {
        return block;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public String getBlockReason() {
        return blockReason;
    }

    public void setBlockReason(String blockReason) {
        this.blockReason = blockReason;
    }

    public List<OffDate> getOffDate() {
        return offDate;
    }

    public void setOffDate(List<OffDate> offDate) {
        this.offDate = offDate;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Integer getCampId() {
        return campId;
    }

    public void setCampId(Integer campId) {
        this.campId = campId;
    }
}
