/*
 * Counters for a group: member and topic totals, a new-content flag, and a topic-new count held as
 * a String rather than a number.
 */
package com.talrizo.core.bean;

public class GroupStatBean extends BaseBean {

    private boolean flagNew;
    private int memberCount;
    private int topicCount;
    /**
     * A String next to the int topicCount, so callers must parse or show it as text, and it may be
     * null.
     */
    private String topicCountNew;

    public GroupStatBean() {
    }

    public boolean isFlagNew() {
        return flagNew;
    }

    public void setFlagNew(boolean flagNew) {
        this.flagNew = flagNew;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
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
}
