/*
 * Records one training event of a user, marked as a start or a finish of a program, video, run or
 * structured session, together with its measures and run details. setCreateTime is the only place
 * that fills the day, week and month keys, deriving them from createTime through TimeUtils; they
 * stay null until it is called and are kept out of JSON. getSpeed derives a value from time and
 * distance when no speed was stored.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.TimeUtils;

import org.codehaus.jackson.annotate.JsonIgnore;

public class UserTrainingHistoryBean extends BaseBean {

    /**
     * Values of stageType.
     */
    public static final int STAGE_TYPE_START = 1;
    public static final int STAGE_TYPE_FINISH = 2;

    /**
     * Values of trainType. These codes differ from SharePosterBean's train types: here 1 is a
     * program and 2 a video.
     */
    public static final int TRAIN_TYPE_PROGRAM = 1;
    public static final int TRAIN_TYPE_VIDEO = 2;
    public static final int TRAIN_TYPE_RUN = 3;
    public static final int TRAIN_TYPE_STRUCTURED = 4;

    /**
     * Values of runMode; 0, the default int, reads as a free run.
     */
    public static final int RUN_MODE_FREE = 0;
    public static final int RUN_MODE_TIME = 1;
    public static final int RUN_MODE_DISTANCE = 2;
    public static final int RUN_MODE_KCAL = 3;

    private long id;
    private long userId;
    private int trainType;
    private int programId;
    private int videoId;
    private int programDailyId;
    private int distance;
    private int costTime;
    /**
     * 0 means no stored speed, which lets getSpeed derive one.
     */
    private long speed;
    private int kcal;
    private int stageType;
    private long createTime;

    private String runData;
    private String runImage;
    private String runImageDesc;
    private int runMode;

    private long stId;

    private Integer planId;
    private Integer planItemId;
    
    private int mapPriv;
    
	/**
	 * Written only by setCreateTime, together with weekKey and monthKey.
	 */
	@JsonIgnore
    private String dayKey;
    @JsonIgnore
    private String weekKey;
    @JsonIgnore
    private String monthKey;
    
    private String localDataFile = null;

    /**
     * Numeric getters box their int fields to Integer and never return null; the matching setters
     * unbox, so passing null to them throws NullPointerException.
     */
    public Integer getCostTime() {
        return costTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    @JsonIgnore
    public String getDayKey() {
        return dayKey;
    }

    public Integer getDistance() {
        return distance;
    }

    public long getId() {
        return id;
    }

    public Integer getKcal() {
        return kcal;
    }

    public String getLocalDataFile() {
        return localDataFile;
    }

    public int getMapPriv() {
		return mapPriv;
	}

	@JsonIgnore
    public String getMonthKey() {
        return monthKey;
    }

    public Integer getPlanId() {
        return planId;
    }

    public Integer getPlanItemId() {
        return planItemId;
    }

    public int getProgramDailyId() {
        return programDailyId;
    }

    public int getProgramId() {
        return programId;
    }

    public String getRunData() {
        return runData;
    }

    public String getRunImage() {
        return runImage;
    }

    public String getRunImageDesc() {
        return runImageDesc;
    }

    public Integer getRunMode() {
        return runMode;
    }

    /**
     * When no speed was stored and both time and distance are positive, returns 1000 × costTime /
     * distance. The 1000L factor makes this long arithmetic, and the result is truncated: costTime
     * 300 with distance 1000 gives 300, and costTime 7 with distance 3000 gives 2. The derived
     * value is not written back, so speed stays 0.
     */
    public Long getSpeed() {
        if ((this.speed == 0L) && (this.costTime > 0) && (this.distance > 0))
            return 1000L * this.costTime / this.distance;
        else
            return this.speed;
    }

    public long getStId() {
        return stId;
    }

    public int getStageType() {
        return stageType;
    }

    public int getTrainType() {
        return trainType;
    }

    public long getUserId() {
        return userId;
    }

    public int getVideoId() {
        return videoId;
    }

    @JsonIgnore
    public String getWeekKey() {
        return weekKey;
    }

    public void setCostTime(Integer costTime) {
        this.costTime = costTime;
    }

    /**
     * Recomputes all three period keys from the new time, so they always follow the latest
     * createTime set here.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
        this.dayKey = TimeUtils.getDayKey(createTime);
        this.weekKey = TimeUtils.getWeekKey(createTime);
        this.monthKey = TimeUtils.getMonthKey(createTime);
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    /**
     * Takes an int although id is a long; the value widens on assignment.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setKcal(Integer kcal) {
        this.kcal = kcal;
    }

    public void setLocalDataFile(String localDataFile) {
        this.localDataFile = localDataFile;
    }

    public void setMapPriv(int mapPriv) {
		this.mapPriv = mapPriv;
	}

	public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public void setPlanItemId(Integer planItemId) {
        this.planItemId = planItemId;
    }

    public void setProgramDailyId(int programDailyId) {
        this.programDailyId = programDailyId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public void setRunData(String runData) {
        this.runData = runData;
    }

    public void setRunImage(String runImage) {
        this.runImage = runImage;
    }

    public void setRunImageDesc(String runImageDesc) {
        this.runImageDesc = runImageDesc;
    }

    public void setRunMode(Integer runMode) {
        this.runMode = runMode;
    }

    public void setSpeed(Long speed) {
        this.speed = speed;
    }

    public void setStId(long stId) {
        this.stId = stId;
    }

    public void setStageType(int stageType) {
        this.stageType = stageType;
    }

    public void setTrainType(int trainType) {
        this.trainType = trainType;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
