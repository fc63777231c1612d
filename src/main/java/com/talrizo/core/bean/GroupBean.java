/*
 * Group record with an id, title, image, a webmaster string, a share object string and an optional
 * banguiId.
 */
package com.talrizo.core.bean;

public class GroupBean extends BaseBean {

    private long id;
    private String webmaster;
    /**
     * Boxed Long, unlike id, so it can be null when no value is present; callers unboxing it must
     * check for null first.
     */
    private Long banguiId;
    private String title;
    private String image;
    /**
     * Kept as a raw string; this class does not parse or check it.
     */
    private String shareObject;

    public GroupBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWebmaster() {
        return webmaster;
    }

    public void setWebmaster(String webmaster) {
        this.webmaster = webmaster;
    }

    public Long getBanguiId() {
        return banguiId;
    }

    public void setBanguiId(Long banguiId) {
        this.banguiId = banguiId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShareObject() {
        return shareObject;
    }

    public void setShareObject(String shareObject) {
        this.shareObject = shareObject;
    }
}
