/*
 * Response bean holding two lists, users and records, set independently; nothing here ties an
 * entry in one to an entry in the other, and both start null.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.SinaRecordBean;
import com.talrizo.core.bean.UserBean;
import java.util.List;

public class SinaRecordsResponseBean extends ResponseBean {

    private List<UserBean> users;
    private List<SinaRecordBean> records;

    public SinaRecordsResponseBean() {
    }

    public List<UserBean> getUsers() {
        return users;
    }

    public void setUsers(List<UserBean> users) {
        this.users = users;
    }

    public List<SinaRecordBean> getRecords() {
        return records;
    }

    public void setRecords(List<SinaRecordBean> records) {
        this.records = records;
    }
}
