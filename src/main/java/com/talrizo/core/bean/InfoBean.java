/*
 * Information item with an int id, a title, a url, body content, a photo, an author and a video
 * reference, all held as plain strings.
 */
package com.talrizo.core.bean;

public class InfoBean extends BaseBean {

    private String title;
    private String url;
    private String content;
    private String photo;
    private String author;
    private String video;
    /**
     * An int, as are the infoId fields of InfoCommentBean, InfoFeedBean and InfoPartakeBean, while
     * most other ids in these beans are long.
     */
    private int id;

    public InfoBean() {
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
