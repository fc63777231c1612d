/*
 * Group topic record plus static helpers that read a topic without failing when the topic or its
 * nested parts are missing. The private sections helper turns a null topic, null article or null
 * section list into an empty list, and the text and image readers walk that list in order, picking
 * sections by type 0 for text and 1 for images. isDeleted and isSupport classify a topic by its
 * deleted flag and type, and getVoteSummary looks up one vote count by option id.
 */
package com.talrizo.core.bean;

import java.util.ArrayList;
import java.util.List;

public class GroupTopicBean extends BaseBean {

    private GroupTopicArticleBean contentArticele;
    private long userId;
    private long id;
    private long groupId;
    private int praiseCount;
    private boolean praised;
    private long createTime;
    private int recommend;
    private int elite;
    private String image;
    private int type;
    private String choice;
    private String content;
    /**
     * Per-option vote counts; may be null, which getVoteSummary treats as no match.
     */
    private List<VoteSummary> voteSummaryOb;
    /**
     * isDeleted treats 1 as deleted; any other value counts as present.
     */
    private int deleted;
    private Long updateTime;
    private long commentCount;

    public GroupTopicBean() {
    }

    public static boolean isDeleted(GroupTopicBean topic) {
        // A null topic is reported as deleted, so callers can skip it without a separate null
        // check. Example: deleted 0 gives false, 1 gives true, 2 gives false.
        return topic == null || topic.getDeleted() == 1;
    }
    public static class VoteSummary extends BaseBean {
        private int count;
        private long id;

        public VoteSummary() {
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }
    /** Topic types this version shows: 0 and 1 plain, 2 vote, 3 hot. */
    public static boolean isSupport(GroupTopicBean topic) {
        // Example: type 2 passes, type 4 or -1 fails; a null topic is never supported.
        return topic != null && topic.getType() >= 0 && topic.getType() <= 3;
    }

    private static List<GroupTopicArticleBean.ArticleContent> sections(GroupTopicBean topic) {
        // Returns the nested list itself, so changes a caller makes to it reach the article; the
        // fallback is a fresh empty list on each call.
        return topic != null && topic.getContentArticele() != null && topic.getContentArticele().getSections() != null
                ? topic.getContentArticele().getSections() : new ArrayList<GroupTopicArticleBean.ArticleContent>();
    }

    /** Section type 0 is text. */
    public static String getFirstContentText(GroupTopicBean topic) {
        for (GroupTopicArticleBean.ArticleContent c : sections(topic)) {
            // Text counts only if trim leaves at least one character, so a section of spaces is
            // skipped; the untrimmed original is returned. Null when no section qualifies.
            if (c.getType() == 0 && c.getText() != null && c.getText().trim().length() > 0) return c.getText();
        }
        return null;
    }

    /** Section type 1 is an image. */
    public static List<String> getAllContentImage(GroupTopicBean topic) {
        List<String> images = new ArrayList<String>();
        for (GroupTopicArticleBean.ArticleContent c : sections(topic)) {
            // Unlike the text check, the image string is not trimmed, so a value of only spaces is
            // kept.
            if (c.getType() == 1 && c.getImage() != null && c.getImage().length() > 0) images.add(c.getImage());
        }
        return images;
    }

    public static String getFirstContentImage(GroupTopicBean topic) {
        // Builds the whole image list to take one element; returns null, not an empty string, when
        // there is none.
        List<String> images = getAllContentImage(topic);
        return images.isEmpty() ? null : images.get(0);
    }

    public static VoteSummary getVoteSummary(GroupTopicBean topic, long voteItemId) {
        // Null for a null topic or summary list; with duplicate ids the first in list order wins,
        // and null when none matches.
        if (topic == null || topic.getVoteSummaryOb() == null) return null;
        for (VoteSummary s : topic.getVoteSummaryOb()) {
            if (s.getId() == voteItemId) return s;
        }
        return null;
    }

    public GroupTopicArticleBean getContentArticele() {
        return contentArticele;
    }

    public void setContentArticele(GroupTopicArticleBean contentArticele) {
        this.contentArticele = contentArticele;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getElite() {
        return elite;
    }

    public void setElite(int elite) {
        this.elite = elite;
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

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<VoteSummary> getVoteSummaryOb() {
        return voteSummaryOb;
    }

    public void setVoteSummaryOb(List<VoteSummary> voteSummaryOb) {
        this.voteSummaryOb = voteSummaryOb;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }
}
