package com.talrizo.core.bean;

import com.talrizo.core.bean.response.ResponseBean;
import java.util.List;

public class GroupTopicsResponse extends ResponseBean {

    private List<GroupTopicBean> groupTopics;

    public GroupTopicsResponse() {
    }

    public List<GroupTopicBean> getGroupTopics() {
        return groupTopics;
    }

    public void setGroupTopics(List<GroupTopicBean> groupTopics) {
        this.groupTopics = groupTopics;
    }
}
