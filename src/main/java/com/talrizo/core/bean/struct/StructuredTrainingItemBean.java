package com.talrizo.core.bean.struct;

import com.talrizo.core.bean.BaseBean;

public class StructuredTrainingItemBean extends BaseBean {

    private int count;
    private String time;
    private long mId;

    public StructuredTrainingItemBean() {
    }

    public long getmId() {
        return mId;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
