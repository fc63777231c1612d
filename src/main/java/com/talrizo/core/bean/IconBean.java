/*
 * Icon description holding a name, a resource id string, an image and a darkImage reference, all
 * plain strings with no checks.
 */
package com.talrizo.core.bean;

public class IconBean extends BaseBean {

    private String image;
    private String darkImage;
    /**
     * Kept as a String rather than a numeric id; this class does not validate it.
     */
    private String resId;
    private String name;

    public IconBean() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDarkImage() {
        return darkImage;
    }

    public void setDarkImage(String darkImage) {
        this.darkImage = darkImage;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
