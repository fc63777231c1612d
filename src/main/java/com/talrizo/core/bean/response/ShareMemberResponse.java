/*
 * Response bean carrying an int count and a url string; count reads 0 and url null until their
 * setters run.
 */
package com.talrizo.core.bean.response;

public class ShareMemberResponse extends ResponseBean {

    private int count;
    private String url;

    public ShareMemberResponse() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
