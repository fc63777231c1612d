/*
 * Describes a colour choice by its colour string, name, image and resId. resId is held as a
 * String, not an int.
 */
package com.talrizo.core.bean;

public class ColorBean extends BaseBean {

    private String image;
    private String color;
    private String name;
    private String resId;

    public ColorBean() {
    }

    /**
     * These static getters let callers read a field from a bean that may be null: getColor(null)
     * returns null instead of throwing.
     */
    public static String getColor(ColorBean c) {
        return c != null ? c.getColor() : null;
    }

    public static String getName(ColorBean c) {
        return c != null ? c.getName() : null;
    }

    public static String getImage(ColorBean c) {
        return c != null ? c.getImage() : null;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }
}
