/*
 * Response bean carrying one long id, which reads 0 until setId is called.
 */
package com.talrizo.core.bean.response;

public class IdResponseBean extends ResponseBean {

    private long id;

    public IdResponseBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
