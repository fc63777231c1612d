/*
 * Holds one feed post: its text and image, the training, program, plan or run it records, location
 * and privacy values, and counters for praises, comments, shares and plays. Static helpers
 * classify a feed that may be null by its type and deleted values, and map a difficulty level to a
 * label. The extra JSON string and the TextExtra list parsed from it are kept in step by their two
 * setters, and each setter rewrites the other field.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.JsonUtil;
import java.util.Date;
import java.util.List;
import java.util.Set;
import org.codehaus.jackson.annotate.JsonIgnore;

public class FeedBean extends BaseBean {

    private String content;
    /**
     * userId is a primitive long, so an unset author reads as 0, not null.
     */
    private long userId;
    private String uuid;
    private long id;
    private String image;
    /**
     * type selects the kind of post. The static helpers below test it against 3, 4 and 5; this
     * class gives no meaning to other values.
     */
    private int type;
    private String timerTitle;
    private int programId;
    private int programDailyId;
    private int videoId;
    private String trainingType;
    private String trainingVolume;
    /**
     * distance is an Integer, unlike the int fields around it, so a feed without a distance keeps
     * null instead of 0.
     */
    private Integer distance;
    private String stTitle;
    private int stPlayCount;
    private String stDesc;
    private String stSummary;
    private int praiseCount;
    private String stPart;
    private String stMatters;
    private int trainChanel;
    private String imageDesc;
    private String address;
    private String feel;
    private String adcode;
    private String planTitle;
    private int planTempId;
    /**
     * mapPriv is a String, separate from the Integer priv further down; no code here links the
     * two.
     */
    private String mapPriv;
    private boolean praised;
    private String stLabel;
    /**
     * createTime is a long while updateTime at the end is a java.util.Date, so the two times are
     * read differently.
     */
    private long createTime;
    private boolean officalStFeed;
    private int programRound;
    private int programMode;
    private int posterId;
    private String posterImage;
    /**
     * Holds the parsed form of extra, set by either setExtra or setExtraObj.
     */
    private List<TextExtra> extraObj;
    /**
     * A deleted value of 1 marks a removed feed, as isDeleted tests; every other value counts as
     * present.
     */
    private int deleted;
    private int stDifficulty;
    /**
     * The boxed fields from here down (squareFeedId, lat, lon, priv, the two play counts,
     * stRating, stTime, stId, structId) stay null until set, while the primitive fields default to
     * 0.
     */
    private Long squareFeedId;
    private Float lat;
    private Float lon;
    private Integer priv;
    private Integer programDailyPlayCount;
    private Integer videoPlayCount;
    /**
     * commentCount and shareCount are longs, wider than the int praiseCount.
     */
    private long commentCount;
    private long shareCount;
    private long uthid;
    private Integer stRating;
    private Integer stTime;
    private Long stId;
    private Integer structId;
    private int planId;
    private Date updateTime;

    public FeedBean() {
    }

    /** Set on a feed opened as today's training; not part of the feed's JSON. */
    @JsonIgnore
    public boolean isDailyTraining;

    /** Parsed from extra when extra is set. */
    @JsonIgnore
    public List<TextExtra> getExtraObj() {
        // Returns whatever the most recent setExtra or setExtraObj call stored, or null if neither
        // has run.
        return extraObj;
    }

    public static boolean isDeleted(FeedBean feed) {
        // A null feed counts as deleted, so list code can drop it with the same call. Deleted
        // values other than 1 count as present.
        return feed == null || feed.getDeleted() == 1;
    }

    public static boolean isOfficalSt(FeedBean feed) {
        // Returns false for a null feed, so callers need no separate null check before reading
        // officalStFeed.
        return feed != null && feed.isOfficalStFeed();
    }

    /** type 3 is a custom training check-in, type 4 a shared moment of life. */
    public static boolean isCustomOrShareLifeType(FeedBean feed) {
        // For example, a feed of type 4 returns true and one of type 5 returns false; a null feed
        // returns false.
        return feed != null && (feed.getType() == 3 || feed.getType() == 4);
    }

    /** type 5 is a run check-in. */
    public static boolean isRunDakaType(FeedBean feed) {
        // Only type 5 matches; a null feed returns false.
        return feed != null && feed.getType() == 5;
    }

    public static String getDiffDesc(int difficulty) {
        // Levels 1, 2 and 3 map to the Chinese labels for beginner, intermediate and advanced.
        switch (difficulty) {
            case 1:
                return "初级";
            case 2:
                return "中级";
            case 3:
                return "高级";
            default:
                // Any other level, including 0 or a negative one, yields an empty string rather
                // than null, so the result can be shown as it is.
                return "";
        }
    }
    /**
     * Raw JSON text behind extraObj; each setter of the pair overwrites both fields.
     */
    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
        // The string is parsed on each call, so getExtraObj matches it at once. A null or
        // malformed string gives whatever JsonUtil returns.
        this.extraObj = JsonUtil.fromJsonStringToList(extra, TextExtra.class);
    }
    /** Also sets extra, the JSON form that is sent and stored. */
    public void setExtraObj(List<TextExtra> extraObj) {
        // The list is stored first and then serialized, so extra and extraObj hold the same
        // content after either setter runs.
        this.extraObj = extraObj;
        this.extra = JsonUtil.toJsonString(extraObj);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTimerTitle() {
        return timerTitle;
    }

    public void setTimerTitle(String timerTitle) {
        this.timerTitle = timerTitle;
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public int getProgramDailyId() {
        return programDailyId;
    }

    public void setProgramDailyId(int programDailyId) {
        this.programDailyId = programDailyId;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getTrainingType() {
        return trainingType;
    }

    public void setTrainingType(String trainingType) {
        this.trainingType = trainingType;
    }

    public String getTrainingVolume() {
        return trainingVolume;
    }

    public void setTrainingVolume(String trainingVolume) {
        this.trainingVolume = trainingVolume;
    }

    /**
     * Returns null, not 0, when no distance was set.
     */
    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public String getStTitle() {
        return stTitle;
    }

    public void setStTitle(String stTitle) {
        this.stTitle = stTitle;
    }

    public int getStPlayCount() {
        return stPlayCount;
    }

    public void setStPlayCount(int stPlayCount) {
        this.stPlayCount = stPlayCount;
    }

    public String getStDesc() {
        return stDesc;
    }

    public void setStDesc(String stDesc) {
        this.stDesc = stDesc;
    }

    public String getStSummary() {
        return stSummary;
    }

    public void setStSummary(String stSummary) {
        this.stSummary = stSummary;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getStPart() {
        return stPart;
    }

    public void setStPart(String stPart) {
        this.stPart = stPart;
    }

    public String getStMatters() {
        return stMatters;
    }

    public void setStMatters(String stMatters) {
        this.stMatters = stMatters;
    }

    public int getTrainChanel() {
        return trainChanel;
    }

    public void setTrainChanel(int trainChanel) {
        this.trainChanel = trainChanel;
    }

    public String getImageDesc() {
        return imageDesc;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFeel() {
        return feel;
    }

    public void setFeel(String feel) {
        this.feel = feel;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    public int getPlanTempId() {
        return planTempId;
    }

    public void setPlanTempId(int planTempId) {
        this.planTempId = planTempId;
    }

    public String getMapPriv() {
        return mapPriv;
    }

    public void setMapPriv(String mapPriv) {
        this.mapPriv = mapPriv;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public String getStLabel() {
        return stLabel;
    }

    public void setStLabel(String stLabel) {
        this.stLabel = stLabel;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isOfficalStFeed() {
        return officalStFeed;
    }

    public void setOfficalStFeed(boolean officalStFeed) {
        this.officalStFeed = officalStFeed;
    }

    public int getProgramRound() {
        return programRound;
    }

    public void setProgramRound(int programRound) {
        this.programRound = programRound;
    }

    public int getProgramMode() {
        return programMode;
    }

    public void setProgramMode(int programMode) {
        this.programMode = programMode;
    }

    public int getPosterId() {
        return posterId;
    }

    public void setPosterId(int posterId) {
        this.posterId = posterId;
    }

    public String getPosterImage() {
        return posterImage;
    }

    public void setPosterImage(String posterImage) {
        this.posterImage = posterImage;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getStDifficulty() {
        return stDifficulty;
    }

    public void setStDifficulty(int stDifficulty) {
        this.stDifficulty = stDifficulty;
    }

    public Long getSquareFeedId() {
        return squareFeedId;
    }

    public void setSquareFeedId(Long squareFeedId) {
        this.squareFeedId = squareFeedId;
    }

    /**
     * lat and lon are Floats, and each can be null on its own when no position was set.
     */
    public Float getLat() {
        return lat;
    }

    public void setLat(Float lat) {
        this.lat = lat;
    }

    public Float getLon() {
        return lon;
    }

    public void setLon(Float lon) {
        this.lon = lon;
    }

    /**
     * Returns null when no priv value was set.
     */
    public Integer getPriv() {
        return priv;
    }

    public void setPriv(Integer priv) {
        this.priv = priv;
    }

    public Integer getProgramDailyPlayCount() {
        return programDailyPlayCount;
    }

    public void setProgramDailyPlayCount(Integer programDailyPlayCount) {
        this.programDailyPlayCount = programDailyPlayCount;
    }

    public Integer getVideoPlayCount() {
        return videoPlayCount;
    }

    public void setVideoPlayCount(Integer videoPlayCount) {
        this.videoPlayCount = videoPlayCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public long getShareCount() {
        return shareCount;
    }

    public void setShareCount(long shareCount) {
        this.shareCount = shareCount;
    }

    public long getUthid() {
        return uthid;
    }

    public void setUthid(long uthid) {
        this.uthid = uthid;
    }

    public Integer getStRating() {
        return stRating;
    }

    public void setStRating(Integer stRating) {
        this.stRating = stRating;
    }

    public Integer getStTime() {
        return stTime;
    }

    public void setStTime(Integer stTime) {
        this.stTime = stTime;
    }

    public Long getStId() {
        return stId;
    }

    public void setStId(Long stId) {
        this.stId = stId;
    }

    public Integer getStructId() {
        return structId;
    }

    public void setStructId(Integer structId) {
        this.structId = structId;
    }

    /**
     * planId is an int, like planTempId; both default to 0 when unset.
     */
    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    /**
     * Returns the same Date instance that was set, not a copy.
     */
    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
