/*
 * Pairs a topic's create time with its GroupTopicArticleBean and offers a static lookup of an
 * image from that article.
 */
package com.talrizo.core.bean;

public class TopicBean extends BaseBean {

    private long createTime;
    private GroupTopicArticleBean contentArticele;

    public TopicBean() {
    }

    /** The first image section of the topic's article; null when there is none. */
    public static String getFirstContentImage(TopicBean topic) {
        // A null topic, a null article or a null section list all fall through to the null result
        // instead of throwing.
        GroupTopicArticleBean article = topic == null ? null : topic.getContentArticele();
        if (article != null && article.getSections() != null) {
            for (GroupTopicArticleBean.ArticleContent c : article.getSections()) {
                // Only sections of type 1 with a non-empty image count; the loop returns at the
                // first such section, so any later images are ignored.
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

    public GroupTopicArticleBean getContentArticele() {
        return contentArticele;
    }

    public void setContentArticele(GroupTopicArticleBean contentArticele) {
        this.contentArticele = contentArticele;
    }
}
