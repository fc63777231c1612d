/*
 * BaseBean holding a title and a content string, both null until set, with no checks on either
 * value.
 */
package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

public class ShopDescriptionLabel extends BaseBean {

    private String title;
    private String content;

    public ShopDescriptionLabel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
