/*
 * Holds one billboard entry: an image, a title, content and a button with its colour, plus a
 * numeric type, a link url and an id. hasShown starts false and changes only through its setter.
 */
package com.talrizo.core.bean;

public class BillboardBean extends BaseBean {

    private String image;
    private int type;
    private String url;
    private String title;
    private String content;
    private String button;
    private String buttonColor;
    /**
     * Exposed as isHasShown and setHasShown, the bean naming for a boolean field called hasShown.
     */
    private boolean hasShown;
    private int id;

    public BillboardBean() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public boolean isHasShown() {
        return hasShown;
    }

    public void setHasShown(boolean hasShown) {
        this.hasShown = hasShown;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
