/*
 * Describes a medal with its images, texts, reward and group. The static isGot helper turns
 * gotTime into a yes/no answer, and the rest is plain accessors over BaseBean. The owned and
 * not-owned images sit side by side, and the class never chooses between them.
 */
package com.talrizo.core.bean;

public class MedalBean extends BaseBean {

    private String rewardUrl;
    private String imageUrl;
    /**
     * isGot counts only positive values as got, so an unearned medal keeps the default 0 here.
     */
    private long gotTime;
    private String thumbnail;
    /**
     * Paired with thumbnail, as imageUrlNotOwn is with imageUrl; callers pick which one to show.
     */
    private String thumbnailNotOwn;
    private String title;
    private String group;
    private String reward;
    private String content;
    private String imageUrlNotOwn;
    private int id;

    public MedalBean() {
    }

    /**
     * Accepts null: a null medal, or one whose gotTime is 0 or negative, counts as not got. For
     * example, gotTime 0 gives false and gotTime 5 gives true, so a freshly built bean is never
     * got.
     */
    public static boolean isGot(MedalBean medal) {
        return medal != null && medal.getGotTime() > 0;
    }

    public String getRewardUrl() {
        return rewardUrl;
    }

    public void setRewardUrl(String rewardUrl) {
        this.rewardUrl = rewardUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getGotTime() {
        return gotTime;
    }

    public void setGotTime(long gotTime) {
        this.gotTime = gotTime;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailNotOwn() {
        return thumbnailNotOwn;
    }

    public void setThumbnailNotOwn(String thumbnailNotOwn) {
        this.thumbnailNotOwn = thumbnailNotOwn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrlNotOwn() {
        return imageUrlNotOwn;
    }

    public void setImageUrlNotOwn(String imageUrlNotOwn) {
        this.imageUrlNotOwn = imageUrlNotOwn;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
