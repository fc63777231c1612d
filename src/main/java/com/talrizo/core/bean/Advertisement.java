/*
 * Models one advertisement with its content, position, tracking lists and timing, and decides on
 * each call whether it may still be shown. Availability combines the server-supplied available
 * flag, two expiry windows measured from createTime against the system clock, and local upload
 * flags that callers set after reporting events. The upload flags are excluded from JSON, so they
 * live only in memory and start false on each new or deserialized instance. getDuration fills in a
 * default duration when none was set.
 */
package com.talrizo.core.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 广告
 *
 */
public class Advertisement extends BaseBean {

	/**
	 * Position code strings for the position field; this class never compares position against
	 * them, so any matching happens in callers.
	 */
	public static final String AdvPositionSplash = "BOOT_SCREEN";
	public static final String AdvPositionSplashTv = "TV_BOOT_SCREEN";
	public static final String AdvPositionSplashYogaTv = "TV_YOGA_BOOT_SCREEN";
	public static final String AdvPositionVideoPaused = "PAUSE_VIDEO";
	public static final String AdvPositionVideoPrefix = "PRE_VIDEO";
	public static final String AdvPositionVideoFinish = "SUF_VIDEO";
	public static final String AdvPositionVideoPrefixTv = "TV_VIDEO_PRE";
	public static final String AdvPositionDanceVideoPrefixTv = "TV_DANCE_VIDEO_PRE";
	public static final String AdvPositionVideoSuffixTv = "TV_VIDEO_SUF";
	public static final String AdvPositionDanceVideoSuffixTv = "TV_DANCE_VIDEO_SUF";

	public static final String AdvPositionYogaVideoPrefixTv = "TV_YOGA_VIDEO_PRE";
	public static final String AdvPositionYogaVideoSuffixTv = "TV_YOGA_VIDEO_SUF";

	public static final String AdvPositionFeedList = "FEED_NEARBY";
	public static final String AdvPositionFeedRecommend = "FEED_RECOMMEND";
	public static final String AdvPositionHomeTrainBanner = "TRAINNING_BANNER";
	public static final String AdvPositionInfoList = "DISCOVER_RECOMMEND_COLLECT";
	public static final String AdvPositionInfoDietList = "DISCOVER_DIET";
	public static final String AdvPositionInfoMotivateList = "DISCOVER_MOTIVATE";
	public static final String AdvPositionInfoTipsList = "DISCOVER_TIPS";
	public static final String AdvPositionInfoBanner = "DISCOVER_RECOMMEND_BANNER";
	public static final String AdvPositionInfoVideoBanner = "DISCOVER_VIDEO_BANNER";
	public static final String AdvPositionInfoQAList = "DISCOVER_QA";

	public static final String AdvPositionTopicList = "BBS_HOT";
	public static final String AdvPositionNewBilling = "NEW_BILLING";

	private Boolean available;
	/*
		过期间隔
		如果当前时间>createTime + 过期间隔，则不显示此广告
	 */
	private Long clickExpireInterval;
	private String content;
	private Long createTime;
	/*
		广告等待时长：毫秒
	 */
	private Long duration;
	private Long feedId;
	/**
	 * Excluded from JSON, so a deserialized ad starts with every upload flag false; the flags
	 * record only what this process has reported.
	 */
	@JsonIgnore
	private boolean hasUploadClick;
	@JsonIgnore
	private boolean hasUploadDownload;
	@JsonIgnore
	private boolean hasUploadInstall;
	@JsonIgnore
	private boolean hasUploadPrepare;
	@JsonIgnore
	private boolean hasUploadShow;
	/*
		自定义标识符
	 */
	private String identifier;
	private String imageUrl;
	private Integer infoId;
	private String landingUrl;
	private String packageName;
	private String position;
	/*
		过期间隔
		如果当前时间>createTime + 过期间隔，则不显示此广告
	 */
	private Long showExpireInterval;
	private String title;
	private Long topicId;
	/**
	 * Each track list is stored and handed out by reference, so changes made through a getter's
	 * result are seen by this instance.
	 */
	private List<String> trackClick;
	private List<String> trackDownload;
	private List<String> trackInstall;
	private List<String> trackPrepare;
	private List<String> trackShow;
	private String videoUrl;

	public Long getClickExpireInterval() {
		return clickExpireInterval;
	}

	public String getContent() {
		return content;
	}

	public Long getCreateTime() {
		return createTime;
	}

	/**
	 * A null duration is replaced by 10 * 1000 = 10000 ms and written back to the field, so the
	 * first read changes the object and every later read, including any JSON written through this
	 * getter, reports 10000 rather than null.
	 */
	public Long getDuration() {
		if (this.duration == null) {
			this.duration = 10 * 1000L;
		}
		return this.duration;
	}

	public Long getFeedId() {
		return feedId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Integer getInfoId() {
		return infoId;
	}

	public String getLandingUrl() {
		return landingUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPosition() {
		return position;
	}

	public Long getShowExpireInterval() {
		return showExpireInterval;
	}

	public String getTitle() {
		return title;
	}

	public Long getTopicId() {
		return topicId;
	}

	public List<String> getTrackClick() {
		return trackClick;
	}

	public List<String> getTrackDownload() {
		return trackDownload;
	}

	public List<String> getTrackInstall() {
		return trackInstall;
	}

	public List<String> getTrackPrepare() {
		return trackPrepare;
	}

	public List<String> getTrackShow() {
		return trackShow;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	@JsonIgnore
	public boolean hasUploadClick() {
		return hasUploadClick;
	}

	@JsonIgnore
	public boolean hasUploadDownload() {
		return hasUploadDownload;
	}

	@JsonIgnore
	public boolean hasUploadInstall() {
		return hasUploadInstall;
	}

	@JsonIgnore
	public boolean hasUploadPrepare() {
		return hasUploadPrepare;
	}

	@JsonIgnore
	public boolean hasUploadShow() {
		return hasUploadShow;
	}

	public final boolean isAvailable() {
		return ((this.available == null) || this.available) && (!isShowExpire()) && (!isClickExpire()) && (!hasUploadShow) && (!hasUploadClick) && (!hasUploadDownload) && (!hasUploadInstall);
	}

	@JsonIgnore
	public final boolean isClickExpire() {
		// Requires both createTime and clickExpireInterval to be non-null and the elapsed time to
		// strictly exceed the interval: with createTime 1000, interval 500 and now 1600, 600 > 500
		// gives true, while now 1500 gives 500 > 500, false. A null on either side means it never
		// expires.
		return (this.createTime != null && this.clickExpireInterval != null && (System.currentTimeMillis() - this.createTime) > this.clickExpireInterval);
	}

	@JsonIgnore
	public final boolean isShowExpire() {
		// Same rule as isClickExpire but using showExpireInterval, so the two windows run
		// independently from the same createTime.
		return (this.createTime != null && this.showExpireInterval != null && (System.currentTimeMillis() - this.createTime) > this.showExpireInterval);
	}

	public void setAvailable(Boolean available) {
		this.available = available;
	}

	public void setClickExpireInterval(Long clickExpireInterval) {
		this.clickExpireInterval = clickExpireInterval;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	/**
	 * Setting null here does not stick: the next getDuration call restores the 10000 ms default.
	 */
	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public void setFeedId(Long feedId) {
		this.feedId = feedId;
	}

	/**
	 * Once the show, click, download or install flag is set, isAvailable returns false until that
	 * flag is cleared again.
	 */
	@JsonIgnore
	public void setHasUploadClick(boolean hasUploadClick) {
		this.hasUploadClick = hasUploadClick;
	}

	@JsonIgnore
	public void setHasUploadDownload(boolean hasUploadDownload) {
		this.hasUploadDownload = hasUploadDownload;
	}

	@JsonIgnore
	public void setHasUploadInstall(boolean hasUploadInstall) {
		this.hasUploadInstall = hasUploadInstall;
	}

	@JsonIgnore
	public void setHasUploadPrepare(boolean hasUploadPrepare) {
		this.hasUploadPrepare = hasUploadPrepare;
	}

	@JsonIgnore
	public void setHasUploadShow(boolean hasUploadShow) {
		this.hasUploadShow = hasUploadShow;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setInfoId(Integer infoId) {
		this.infoId = infoId;
	}

	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setShowExpireInterval(Long showExpireInterval) {
		this.showExpireInterval = showExpireInterval;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopicId(Long topicId) {
		this.topicId = topicId;
	}

	public void setTrackClick(List<String> trackClick) {
		this.trackClick = trackClick;
	}

	public void setTrackDownload(List<String> trackDownload) {
		this.trackDownload = trackDownload;
	}

	public void setTrackInstall(List<String> trackInstall) {
		this.trackInstall = trackInstall;
	}

	public void setTrackPrepare(List<String> trackPrepare) {
		this.trackPrepare = trackPrepare;
	}

	public void setTrackShow(List<String> trackShow) {
		this.trackShow = trackShow;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
