/*
 * Holds the fields that Message.messageSystem parses from a system message's content: a share
 * object, a url, a sender, its own title, text and image, and a boon flag, beside the inherited
 * userId.
 */
package com.talrizo.core.bean.message.content;

public class MessageSystem extends MessageContent {

    private String shareObject;
    private String url;
    private long senderId;
    private String title;
    /**
     * Separate from Message.content: this is a field inside the parsed JSON, not the raw string.
     */
    private String content;
    private String image;
    /**
     * Message.isBoon reads this field only for type 7 messages and counts exactly 1 as a boon.
     */
    private int boon;

    public MessageSystem() {
    }

    public String getShareObject() {
        return shareObject;
    }

    public void setShareObject(String shareObject) {
        this.shareObject = shareObject;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getBoon() {
        return boon;
    }

    public void setBoon(int boon) {
        this.boon = boon;
    }
}
