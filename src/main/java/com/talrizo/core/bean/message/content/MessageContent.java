package com.talrizo.core.bean.message.content;

import com.talrizo.core.bean.BaseBean;

/**
 * Base of the message contents: the user the message is about.
 */
public class MessageContent extends BaseBean {

    private long userId;

    public MessageContent() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
