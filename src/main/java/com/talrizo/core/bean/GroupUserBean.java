/*
 * Membership row linking a user to a group, with a status code, a boxed groupId and a nullable
 * Boolean deleted flag.
 */
package com.talrizo.core.bean;

public class GroupUserBean extends BaseBean {

    /**
     * An int code whose values are not defined in this class.
     */
    private int status;
    private long userId;
    private long id;
    private Long groupId;
    /**
     * Boxed Boolean, so it has three states; unboxing a null in a condition throws a
     * NullPointerException.
     */
    private Boolean deleted;

    public GroupUserBean() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }
}
