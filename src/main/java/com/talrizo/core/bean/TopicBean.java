package com.talrizo.core.bean;

public class TopicBean extends BaseBean {

    private long createTime;
    private String contentArticele;

    public TopicBean() {
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContentArticele() {
        return contentArticele;
    }

    public void setContentArticele(String contentArticele) {
        this.contentArticele = contentArticele;
    }
}
