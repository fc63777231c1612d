/*
 * BaseBean pairing an int video id with a failureTime Date; the Date is held by reference, so
 * changing that object after setFailureTime changes this bean too.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BaseBean;
import java.util.Date;

public class PayVideoBean extends BaseBean {

    private int videoId;
    private Date failureTime;

    public PayVideoBean() {
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public Date getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(Date failureTime) {
        this.failureTime = failureTime;
    }
}
