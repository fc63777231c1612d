/*
 * Holds one annotation record of ints, a userId, a tag, a url and a color, together with three
 * shared color constants. No method ties loc and len to any text or checks them against each
 * other, so callers must keep them in range.
 */
package com.talrizo.core.bean;

public class TextExtra extends BaseBean {

    private int type;
    private int loc;
    private int len;
    private long userId;
    private String tag;
    private String url;
    /**
     * color is a plain int that reads 0 until set; nothing here fills it from the constants below.
     */
    private int color;

    public TextExtra() {
    }

    /**
     * COLOR_AT and COLOR_TAG hold the same value, so the two stay interchangeable only until one
     * of them is edited.
     */
    public static final int COLOR_AT = 0xFF4A90E2;
    public static final int COLOR_TAG = 0xFF4A90E2;
    public static final int COLOR_COMMON = 0xFF333333;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLoc() {
        return loc;
    }

    public void setLoc(int loc) {
        this.loc = loc;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
