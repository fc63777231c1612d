/*
 * Plain data holder for an entry with a numeric id, an image reference, its description text and a
 * url, read and written only through getters and setters with no checks or defaults.
 */
package com.talrizo.core.bean;

public class YiLiBao extends BaseBean {

    private int id;
    private String image;
    private String imageDesc;
    private String url;

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImageDesc() {
        return imageDesc;
    }

    public String getUrl() {
        return url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
