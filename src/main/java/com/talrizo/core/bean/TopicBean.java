package com.talrizo.core.bean;

import com.talrizo.core.util.JsonUtil;

public class TopicBean extends BaseBean {

    private long createTime;
    private String contentArticele;

    public TopicBean() {
    }

    /** The first image section of the article JSON in contentArticele; null when there is none. */
    public static String getFirstContentImage(TopicBean topic) {
        GroupTopicArticleBean article = topic == null ? null : JsonUtil.fromJsonString(topic.getContentArticele(), GroupTopicArticleBean.class);
        if (article != null && article.getSections() != null) {
            for (GroupTopicArticleBean.ArticleContent c : article.getSections()) {
                if (c.getType() == 1 && c.getImage() != null && c.getImage().length() > 0) return c.getImage();
            }
        }
        return null;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContentArticele() {
        return contentArticele;
    }

    public void setContentArticele(String contentArticele) {
        this.contentArticele = contentArticele;
    }
}
