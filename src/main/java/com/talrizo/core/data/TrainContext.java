/*
 * Carries the data of one training session, filled through setters, and offers static helpers that
 * derive its title, subtitle and photo. The helpers prefer values stored on the context and, when
 * those are blank, look up cached programs, videos or movement data through the shared manager
 * singletons, choosing the source by type. Lookup failures are caught inside getTitle and
 * getSubTitle, so a failed lookup yields fixed text or an empty string instead of an exception.
 */
package com.talrizo.core.data;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;

public class TrainContext extends BaseBean {

    private Long tagId;

    private String title;
    private String subTitle;
    private String timerTitle;
    private String name;
    private String structName;

    private Integer programId;
    private Integer dailyId;
    private Integer videoId;
    private Integer planId;
    private Integer planItemId;

    private Long uthId;
    private Long stId;
    private Long stFeedId;
    private Integer posterId;
    private String posterImage;
    private String defaultPhoto;

    private String runImage;
    private String runData;
    private Integer runDistance;

    private String trainingVolume;
    private String trainingType;

    private Integer kcal;
    private Integer time;

    /**
     * Picks the source in getTitle: 0 uses timerTitle, 1 programId, 2 videoId, 5 a fixed label, 6
     * and 7 structName or stId; left at its default 0 it takes the timerTitle path.
     */
    private int type;

    /**
     * Not generated here, unlike ImageLocal; stays null until setUuid.
     */
    private String uuid;

    /**
     * defaultPhoto wins over posterImage; null or whitespace-only values count as absent, and null
     * is returned when neither is set. A null t throws, as nothing is caught here.
     */
    public static final String getPhoto(TrainContext t){
        if(t.getDefaultPhoto()!=null && t.getDefaultPhoto().trim().length()>0) return t.getDefaultPhoto();
        if(t.getPosterImage()!=null && t.getPosterImage().trim().length()>0) return t.getPosterImage();
        return null;
    }

    public static final String getSubTitle(TrainContext t) {
        // Only null or empty counts as unset here, so a whitespace-only subtitle is returned as it
        // is, unlike the trimmed check in getTitle.
        if (t.getSubTitle() != null && t.getSubTitle().length() > 0) {
            return t.getSubTitle();
        }
        try {
            // program training: subtitle comes from the daily video
            if (t.getType() == 1) {
                // Finds the daily entry matching dailyId in the cached program for programId and
                // returns the title of its cached video; a null from any step throws and the catch
                // turns it into an empty string.
                ProgramDailyBean programDaily = ProgramBean.getDailyBean(ProgramManager.getInstance().getCachedProgram(t.getProgramId()), t.getDailyId());
                return VideoManager.getInstance().getCachedVideo(programDaily.getVideoId()).getTitle();
            }
        } catch (Exception ex) {
            // fall back to an empty subtitle
        }
        // Reached for every type other than 1 and after any failed lookup.
        return "";
    }

    /**
     * A stored title wins when it has non-whitespace text; otherwise type picks the source, and a
     * type without a case, such as 3 or 4, or any thrown exception ends in the generic fixed title
     * below.
     */
    public static final String getTitle(TrainContext t) {
        if (t.getTitle() != null && t.getTitle().trim().length() > 0) {
            return t.getTitle();
        }
        try {
            switch (t.getType()) {
                case 0: {
                    String timerTitle = t.getTimerTitle();
                    // timerTitle is checked without trimming, so a whitespace-only value is
                    // returned as the title.
                    if (timerTitle == null || timerTitle.length() == 0) timerTitle = "计时器训练";
                    return timerTitle;
                }
                case 1: {
                    // Cases 1 and 2 rely on the program or video being in the manager's cache; a
                    // null from the lookup throws and yields the generic title.
                    return ProgramManager.getInstance().getCachedProgram(t.getProgramId()).getTitle();
                }
                case 2: {
                    return VideoManager.getInstance().getCachedVideo(t.getVideoId()).getTitle();
                }
                case 5: {
                    // Fixed label for type 5, whatever runDistance or runData hold.
                    return "跑步";
                }
                case 6:
                case 7: {
                    String cachedStName = t.getStructName();
                    // A stored structName saves the movement lookup; the check trims, so a
                    // whitespace-only name still leads to getSt.
                    if (cachedStName != null && cachedStName.trim().length() > 0) return cachedStName;
                    return MovementManager.getInstance().getSt(t.getStId()).getTitle();
                }
            }
        } catch (Exception ex) {
            // fall back to the generic title
        }
        return "训练";
    }

    public Integer getDailyId() {
        return dailyId;
    }

    public String getDefaultPhoto() {
        return defaultPhoto;
    }

    public Integer getKcal() {
        return kcal;
    }

    public String getName() {
        return name;
    }

    public Integer getPlanId() {
        return planId;
    }

    public Integer getPlanItemId() {
        return planItemId;
    }

    public Integer getPosterId() {
        return posterId;
    }

    public String getPosterImage() {
        return posterImage;
    }

    public Integer getProgramId() {
        return programId;
    }

    public String getRunData() {
        return runData;
    }

    public Integer getRunDistance() {
        return runDistance;
    }

    public String getRunImage() {
        return runImage;
    }

    public Long getStFeedId() {
        return stFeedId;
    }

    public Long getStId() {
        return stId;
    }

    public String getStructName() {
        return structName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public Long getTagId() {
        return tagId;
    }

    public Integer getTime() {
        return time;
    }

    public String getTimerTitle() {
        return timerTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTrainingType() {
        return trainingType;
    }

    public String getTrainingVolume() {
        return trainingVolume;
    }

    public int getType() {
        return type;
    }

    public Long getUthId() {
        return uthId;
    }

    public String getUuid() {
        return uuid;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public void setDailyId(Integer dailyId) {
        this.dailyId = dailyId;
    }

    public void setDefaultPhoto(String defaultPhoto) {
        this.defaultPhoto = defaultPhoto;
    }

    public void setKcal(Integer kcal) {
        this.kcal = kcal;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public void setPlanItemId(Integer planItemId) {
        this.planItemId = planItemId;
    }

    public void setPosterId(Integer posterId) {
        this.posterId = posterId;
    }

    public void setPosterImage(String posterImage) {
        this.posterImage = posterImage;
    }

    public void setProgramId(Integer programId) {
        this.programId = programId;
    }

    public void setRunData(String runData) {
        this.runData = runData;
    }

    public void setRunDistance(Integer runDistance) {
        this.runDistance = runDistance;
    }

    public void setRunImage(String runImage) {
        this.runImage = runImage;
    }

    public void setStFeedId(Long stFeedId) {
        this.stFeedId = stFeedId;
    }

    public void setStId(Long stId) {
        this.stId = stId;
    }

    public void setStructName(String structName) {
        this.structName = structName;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public void setTimerTitle(String timerTitle) {
        this.timerTitle = timerTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrainingType(String trainingType) {
        this.trainingType = trainingType;
    }

    public void setTrainingVolume(String trainingVolume) {
        this.trainingVolume = trainingVolume;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUthId(Long uthId) {
        this.uthId = uthId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }
}
