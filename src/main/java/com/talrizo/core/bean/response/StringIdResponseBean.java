/*
 * Response bean carrying an id as a String, unlike the long id of IdResponseBean.
 */
package com.talrizo.core.bean.response;

public class StringIdResponseBean extends ResponseBean {

    private String id;

    public StringIdResponseBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
