/*
 * Describes one recommended item: photo, title, subtitle, content, link url, an int id and a share
 * payload string.
 */
package com.talrizo.core.bean;

public class RecommendBean extends BaseBean {

    private String photo;
    private String title;
    private String url;
    private String content;
    /**
     * A raw String, as in Program.shareObject; no conversion to ShareObjectBean takes place here.
     */
    private String shareObject;
    private String subtitle;
    private int id;

    public RecommendBean() {
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareObject() {
        return shareObject;
    }

    public void setShareObject(String shareObject) {
        this.shareObject = shareObject;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
