/*
 * A response carrying two separate lists, users and address-book records; nothing here links an
 * entry in one list to the other, and either list is null until it is set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.AddressBookRecordBean;
import com.talrizo.core.bean.UserBean;
import java.util.List;

public class AddressBookRecordsResponseBean extends ResponseBean {

    private List<UserBean> users;
    private List<AddressBookRecordBean> records;

    public AddressBookRecordsResponseBean() {
    }

    public List<UserBean> getUsers() {
        return users;
    }

    public void setUsers(List<UserBean> users) {
        this.users = users;
    }

    public List<AddressBookRecordBean> getRecords() {
        return records;
    }

    public void setRecords(List<AddressBookRecordBean> records) {
        this.records = records;
    }
}
