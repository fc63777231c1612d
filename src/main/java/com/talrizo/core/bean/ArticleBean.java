package com.talrizo.core.bean;

public class ArticleBean extends BaseBean {

    private String contentArticele;

    public ArticleBean() {
    }

    public String getContentArticele() {
        return contentArticele;
    }

    public void setContentArticele(String contentArticele) {
        this.contentArticele = contentArticele;
    }
}
