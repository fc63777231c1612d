package com.talrizo.core.bean.response;

public class ArticleResponse extends ResponseBean {

    public ArticleResponse() {
    }
}
