/*
 * Log entry holding only the id of an invited user, as a primitive long that defaults to 0.
 */
package com.talrizo.core.bean;

public class InvitingLogBean extends BaseBean {

    private long invitedUserId;

    public InvitingLogBean() {
    }

    public long getInvitedUserId() {
        return invitedUserId;
    }

    public void setInvitedUserId(long invitedUserId) {
        this.invitedUserId = invitedUserId;
    }
}
