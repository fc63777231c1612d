/*
 * Plain data holder for a sticker: a group id, an id, an image string and a vip flag. Equality
 * depends on id alone, and the static isVip check reads the vip flag.
 */
package com.talrizo.bean;

public class Sticker {

    private long groupId;

    private long id;

    private String image;

    private int vip;

    /**
     * Null-safe. A null sticker is not VIP, and only a vip value of exactly 1 counts, so 2 or -1
     * are treated as non-VIP.
     */
    public static final boolean isVip(Sticker s) {
        return s != null && s.getVip() == 1;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof Sticker) {
            Sticker os = (Sticker) obj;
            // A zero id matches nothing, so a sticker whose id is still 0 is not equal even to
            // itself.
            if (this.id != 0 && this.id == os.getId()) {
                equal = true;
            }
        }
        return equal;
    }

    public long getGroupId() {
        return this.groupId;
    }

    public long getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    public int getVip() {
        return this.vip;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
