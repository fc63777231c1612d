package com.talrizo.core.bean;

import java.util.List;

public class GroupTopicsResponse extends BaseBean {

    private boolean success;
    private List<Object> groupTopics;
    private Boolean last;

    public GroupTopicsResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Object> getGroupTopics() {
        return groupTopics;
    }

    public void setGroupTopics(List<Object> groupTopics) {
        this.groupTopics = groupTopics;
    }

    public Boolean getLast() {
        return last;
    }

    public void setLast(Boolean last) {
        this.last = last;
    }
}
