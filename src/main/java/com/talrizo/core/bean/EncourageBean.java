/*
 * Holds one short quote as its text and its author; both are plain strings that start null until
 * set.
 */
package com.talrizo.core.bean;

public class EncourageBean extends BaseBean {

    private String content;
    private String author;

    public EncourageBean() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
