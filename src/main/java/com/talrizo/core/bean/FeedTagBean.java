/*
 * Tag record for feeds holding display text, images, an id and a total count, plus an extra JSON
 * string kept alongside a parsed list of TextExtra items. setExtra is the only path that fills the
 * parsed list, so the two stay in step as long as callers go through it.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.JsonUtil;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnore;

public class FeedTagBean extends BaseBean {

    private String desc;
    private String tag;
    private String image;
    private long id;
    private String bannerImage;
    private List<TextExtra> extraObj;
    /**
     * Boxed Integer, so it can be null when no count was set; unboxing it unchecked throws a
     * NullPointerException.
     */
    private Integer totalCount;

    public FeedTagBean() {
    }

    /** Parsed from extra when extra is set. */
    @JsonIgnore
    public List<TextExtra> getExtraObj() {
        return extraObj;
    }
    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
        // Parses on every set, so the list reflects the latest string; what the list holds for a
        // null or malformed string depends on JsonUtil.
        this.extraObj = JsonUtil.fromJsonStringToList(extra, TextExtra.class);
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
}
