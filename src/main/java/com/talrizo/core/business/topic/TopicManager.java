package com.talrizo.core.business.topic;

import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.TopicBean;
import com.talrizo.core.business.group.GroupManager;

/**
 * The older topic lookup of the profile screens: a topic as TopicBean, read from the group topics
 * that GroupManager has cached.
 */
public class TopicManager {

    private static final TopicManager instance = new TopicManager();

    public static TopicManager getInstance() {
        return instance;
    }

    /** Null when GroupManager holds no topic with that id. */
    public TopicBean getCachedTopic(long topicId) {
        GroupTopicBean groupTopic = GroupManager.getInstance().getCachedGroupTopic(topicId);
        if (groupTopic == null) {
            return null;
        }
        TopicBean topic = new TopicBean();
        topic.setCreateTime(groupTopic.getCreateTime());
        topic.setContentArticele(groupTopic.getContentArticele());
        return topic;
    }
}
