/*
 * Gathers everything one share may need: a general image, title, content, tag and url, a separate
 * Sina title and description, WeChat mini-program fields, a timeline description, a timerTitle and
 * an upload flag. Each field is independent, and the class applies no fallback when a
 * platform-specific field is null, so callers decide which text to use. All string fields start
 * null, and the flag starts false.
 */
package com.talrizo.core.bean;

public class ShareObjectBean extends BaseBean {

    private String image;
    private String content;
    private String tag;
    private String url;
    /**
     * Sina text is kept apart from title and content, and this class does not fall back to them
     * when it is null.
     */
    private String sinaDesc;
    private String sinaTitle;
    private String title;
    /**
     * Primitive, so it is false until set; its getter follows the JavaBeans is-prefix form for
     * booleans.
     */
    private boolean needUploadImage;
    /**
     * The six mini-program fields are each null until set, and nothing here checks that they are
     * filled together.
     */
    private String wxMiniProgramUrl;
    private String wxMiniProgramId;
    private String wxMiniProgramImage;
    private String wxMiniProgramPath;
    private String wxMiniProgramTitle;
    private String wxMiniProgramDesc;
    /**
     * Timeline text is separate from content and is not derived from it.
     */
    private String weixinTimelineDesc;
    /**
     * Stored as given, with no link to title.
     */
    private String timerTitle;

    public ShareObjectBean() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getSinaDesc() {
        return sinaDesc;
    }

    public void setSinaDesc(String sinaDesc) {
        this.sinaDesc = sinaDesc;
    }

    public String getSinaTitle() {
        return sinaTitle;
    }

    public void setSinaTitle(String sinaTitle) {
        this.sinaTitle = sinaTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNeedUploadImage() {
        return needUploadImage;
    }

    public void setNeedUploadImage(boolean needUploadImage) {
        this.needUploadImage = needUploadImage;
    }

    public String getWxMiniProgramUrl() {
        return wxMiniProgramUrl;
    }

    public void setWxMiniProgramUrl(String wxMiniProgramUrl) {
        this.wxMiniProgramUrl = wxMiniProgramUrl;
    }

    public String getWxMiniProgramId() {
        return wxMiniProgramId;
    }

    public void setWxMiniProgramId(String wxMiniProgramId) {
        this.wxMiniProgramId = wxMiniProgramId;
    }

    public String getWxMiniProgramImage() {
        return wxMiniProgramImage;
    }

    public void setWxMiniProgramImage(String wxMiniProgramImage) {
        this.wxMiniProgramImage = wxMiniProgramImage;
    }

    public String getWxMiniProgramPath() {
        return wxMiniProgramPath;
    }

    public void setWxMiniProgramPath(String wxMiniProgramPath) {
        this.wxMiniProgramPath = wxMiniProgramPath;
    }

    public String getWxMiniProgramTitle() {
        return wxMiniProgramTitle;
    }

    public void setWxMiniProgramTitle(String wxMiniProgramTitle) {
        this.wxMiniProgramTitle = wxMiniProgramTitle;
    }

    public String getWxMiniProgramDesc() {
        return wxMiniProgramDesc;
    }

    public void setWxMiniProgramDesc(String wxMiniProgramDesc) {
        this.wxMiniProgramDesc = wxMiniProgramDesc;
    }

    public String getWeixinTimelineDesc() {
        return weixinTimelineDesc;
    }

    public void setWeixinTimelineDesc(String weixinTimelineDesc) {
        this.weixinTimelineDesc = weixinTimelineDesc;
    }

    public String getTimerTitle() {
        return timerTitle;
    }

    public void setTimerTitle(String timerTitle) {
        this.timerTitle = timerTitle;
    }
}
