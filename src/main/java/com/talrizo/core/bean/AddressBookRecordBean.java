/*
 * Holds one address book entry: a contact's name and mobile number with its record id. userId is a
 * Long, unlike the primitive id, so it stays null until set.
 */
package com.talrizo.core.bean;

public class AddressBookRecordBean extends BaseBean {

    private String name;
    private long id;
    private String mobile;
    private Long userId;

    public AddressBookRecordBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
