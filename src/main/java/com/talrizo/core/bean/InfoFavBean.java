package com.talrizo.core.bean;

public class InfoFavBean extends BaseBean {

    private Integer id;

    public InfoFavBean() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
