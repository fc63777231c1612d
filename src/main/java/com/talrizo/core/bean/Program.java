/*
 * Reduces a program to its long id, title and a shareObject string.
 */
package com.talrizo.core.bean;

public class Program extends BaseBean {

    private long id;
    /**
     * Kept as a raw String; nothing here parses it into a ShareObjectBean.
     */
    private String shareObject;
    private String title;

    public Program() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getShareObject() {
        return shareObject;
    }

    public void setShareObject(String shareObject) {
        this.shareObject = shareObject;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
