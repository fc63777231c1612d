package com.talrizo.core.bean;

public class SquareTagBean extends BaseBean {

    private String image;
    private String tag;
    private long id;

    public SquareTagBean() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
