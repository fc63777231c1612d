/*
 * Same counters as GroupStatBean plus a boxed groupId that ties the figures to one group; the
 * new-topic count is again a String.
 */
package com.talrizo.core.bean;

public class GroupStateBean extends BaseBean {

    /**
     * Primitive ints default to 0, so an unset count cannot be told apart from a real zero.
     */
    private int memberCount;
    private boolean flagNew;
    private int topicCount;
    private String topicCountNew;
    /**
     * Boxed Long, so it is null until set; unboxing it without a check throws a
     * NullPointerException.
     */
    private Long groupId;

    public GroupStateBean() {
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public boolean isFlagNew() {
        return flagNew;
    }

    public void setFlagNew(boolean flagNew) {
        this.flagNew = flagNew;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public String getTopicCountNew() {
        return topicCountNew;
    }

    public void setTopicCountNew(String topicCountNew) {
        this.topicCountNew = topicCountNew;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
