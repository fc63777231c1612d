/*
 * Structured article body for a group topic: a title, uuid, author id, creation Date and an
 * ordered list of sections. Each ArticleContent section carries an int type with optional text,
 * image, image description, url, user items and vote options. The two static factories build text
 * and image sections with type 0 and 1, the same values GroupTopicBean checks when it scans
 * sections for the first text and all images.
 */
package com.talrizo.core.bean;

import java.util.Date;
import java.util.List;

public class GroupTopicArticleBean extends BaseBean {

    private String title;
    private String uuid;
    private Date createTime;
    private long authorId;
    /**
     * Order is kept as given; GroupTopicBean reads it front to back, so the first text section it
     * returns is the earliest one here. A null list is treated there as empty.
     */
    private List<ArticleContent> sections;

    public GroupTopicArticleBean() {
    }

    public static class ArticleContent extends BaseBean {
        /**
         * 0 marks text and 1 an image in the shown factories and readers; other values are not
         * built here.
         */
        private int type;
        private String image;
        private String text;
        private String imageDesc;
        private String url;
        /**
         * Nothing here fills or checks the user and vote lists, so either may be null.
         */
        private List<ArticleUserItem> users;
        private List<ArticleVoteItem> voteOptions;

        public ArticleContent() {
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImageDesc() {
            return imageDesc;
        }

        public void setImageDesc(String imageDesc) {
            this.imageDesc = imageDesc;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<ArticleUserItem> getUsers() {
            return users;
        }

        public void setUsers(List<ArticleUserItem> users) {
            this.users = users;
        }

        public List<ArticleVoteItem> getVoteOptions() {
            return voteOptions;
        }

        public void setVoteOptions(List<ArticleVoteItem> voteOptions) {
            this.voteOptions = voteOptions;
        }
    }

    public static class ArticleUserItem extends BaseBean {
        private String avatar;
        /**
         * Boxed, so an item may carry an avatar with no user id.
         */
        private Long userId;

        public ArticleUserItem() {
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }
    }

    public static class ArticleVoteItem extends BaseBean {
        /**
         * Primitive long, so an option with no id set reads as 0.
         */
        private long id;
        private String image;
        private String text;

        public ArticleVoteItem() {
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
    /**
     * Sets only type and text; image, url and both lists stay null.
     */
    public static ArticleContent newArticleContentText(String text) {
        ArticleContent c = new ArticleContent();
        c.setType(0);
        c.setText(text);
        return c;
    }

    /**
     * Image and description are set, text stays null; GroupTopicBean.getAllContentImage skips such
     * a section if image is null or empty.
     */
    public static ArticleContent newArticleContentImage(String image, String imageDesc) {
        ArticleContent c = new ArticleContent();
        c.setType(1);
        c.setImage(image);
        c.setImageDesc(imageDesc);
        return c;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public List<ArticleContent> getSections() {
        return sections;
    }

    public void setSections(List<ArticleContent> sections) {
        this.sections = sections;
    }
}
