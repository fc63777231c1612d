/*
 * Holds one training program's catalogue data (coach, difficulty, descriptions, media and sale
 * links, fee flags, status and an ordered list of daily sessions) and adds static helpers that
 * answer questions about a given bean. The daily helpers scan programDailyList by session id.
 * getDailyBean and getDailyIndex locate an entry, and getNextDaily and getPrevDaily combine them
 * with isLastOne and isFirstOne to step through the list with wrap-around. The fee helpers read
 * flagFee and flagFeeVip, and the status helpers compare status with the STATUS constants. Most
 * static helpers accept a null bean and return a default instead of throwing.
 */
package com.talrizo.core.bean;

import com.talrizo.core.business.config.ServerManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProgramBean extends AutoScalePhoto {
    /**难度-1初级；2中级；3高级 */
    public static final int DIFFICULTY_JUNIOR = 1;
    public static final int DIFFICULTY_MIDDLE = 2;
    public static final int DIFFICULTY_SENIOR = 3;
    /**
     * DIFFICULTY_NONE is 0, which is also what an unset difficulty field holds, since int fields
     * start at 0.
     */
    public static final int DIFFICULTY_NONE = 0;
    
    /**
     * Compared against status by isOnline and isPreOnline; STATUS_OFFLINE is 0, the same as an
     * unset status field.
     */
    public static int STATUS_OFFLINE = 0;//下线
    public static int STATUS_ONLINE = 1;//上线
    public static int STATUS_PRE_ONLINE = 2;//未上线

    private int id;
    /**
     * May hold several ids separated by commas; getFirstCoach parses only the first one.
     */
    private String coachId;
    private String coachName;
    private String coachDesc;
    private String coachPhoto;

    private int difficulty;

    private String title;
    private String subtitle;
    private String descSimple;
    private String descGoal;
    private String descTime;
    private String descExerciser;
    private String content;
    
    private String photo;
    private String part;
    private String instrument;
    private String previewUrl;
    private String saleUrl;
    private String shareObject;
    
    private int status;
    /**
     * isFree tests only flagFee, isVFree tests only flagFeeVip, and isOnlyVipFree combines both,
     * always comparing against 0.
     */
    private int flagFee;//收费标记(0免费)
    private int flagFeeVip;//VIP收费标记(0表示VIP免费)

    private Date createTime;
    
    private String adUrl;
    private String adText;
    private String adType;

    /**
     * Order matters: getNextDaily and getPrevDaily treat index 0 as the first session and the last
     * index as the last one.
     */
    private List<ProgramDailyBean> programDailyList;
    
    /** 播放量 */
    private Long playCount;
    
    /** 推荐因子 */
    private Map<String, Float> calculateFactor;
    private Map<String, Integer> intrinsicFactor;
    private BaseRecommendFactor baseRecommendFactor;
    
    /**
     * Linear search that returns the first daily whose id matches, or null when the bean, its list
     * or a match is missing.
     */
    public static ProgramDailyBean getDailyBean(ProgramBean bean, int dailyId) {
        if(bean!=null && bean.getProgramDailyList()!=null) {
            for(ProgramDailyBean daily : bean.getProgramDailyList()) {
                if(daily.getId()==dailyId) return daily;
            }
        }
        return null;
    }
    
    /**
     * Returns 0 both for a match at the head and for no match at all, so callers that must tell
     * these apart check getDailyBean first, as getNextDaily and getPrevDaily do. With duplicate
     * ids the first position wins.
     */
    public static int getDailyIndex(ProgramBean bean, int dailyId) {
        if(bean!=null && bean.getProgramDailyList()!=null) {
            for(int i = 0 ; i < bean.getProgramDailyList().size() ; i++) {
                if(bean.getProgramDailyList().get(i).getId()==dailyId) return i;
            }
        }
        return 0;
    }

    /**
     * Gives 0 when no daily with that id exists.
     */
    public static int getDailyVideoId(ProgramBean bean, int dailyId) {
        ProgramDailyBean dailyBean = getDailyBean(bean, dailyId);
        if(dailyBean!=null) {
            return dailyBean.getVideoId();
        }else {
            return 0;
        }
    }
    
    /**
     * pb must not be null. Parses the text before the first comma of coachId, so "12,34" gives 12.
     * A null coachId, or a first part that is not a number, gives null because the parse exception
     * is swallowed.
     */
    public static final Long getFirstCoach(ProgramBean pb) {
        if(pb.getCoachId()!=null) {
            try {
                String[] ss = pb.getCoachId().split(",");
                if(ss.length>0) return Long.parseLong(ss[0]);
            } catch(Exception e) {
            }
        }
        return null;
    }

    public static final ProgramDailyBean getNextDaily(ProgramBean programBean, int dailyId) {
        // An empty or missing list, or an id not in it, yields null. The second check also ensures
        // that getDailyIndex below finds a real position rather than its not-found 0.
        if(programBean==null || programBean.getProgramDailyList()==null || programBean.getProgramDailyList().size()==0) return null;
        if(getDailyBean(programBean, dailyId)==null) return null;

        // Wraps around. With daily ids [5, 7, 9], id 9 is last and returns the daily with id 5,
        // while id 7 sits at index 1 and returns index 2, the daily with id 9.
        if(isLastOne(programBean, dailyId)) {
            return programBean.getProgramDailyList().get(0);
        }else {
            return programBean.getProgramDailyList().get(getDailyIndex(programBean, dailyId)+1);
        }
    }

    public static final int getNextDailyId(ProgramBean programBean, int dailyId) {
        ProgramDailyBean nextDaily = getNextDaily(programBean, dailyId);
        // 0 stands for no next daily, including a missing bean or unknown id.
        return nextDaily==null? 0 : nextDaily.getId();
    }

    public static final ProgramDailyBean getPrevDaily(ProgramBean programBean, int dailyId) {
        if(programBean==null || programBean.getProgramDailyList()==null || programBean.getProgramDailyList().size()==0) return null;
        if(getDailyBean(programBean, dailyId)==null) return null;

        // Mirrors getNextDaily. With ids [5, 7, 9], id 5 wraps to 9, and id 9 steps back to 7.
        if(isFirstOne(programBean, dailyId)) {
            return programBean.getProgramDailyList().get(programBean.getProgramDailyList().size()-1);
        }else {
            return programBean.getProgramDailyList().get(getDailyIndex(programBean, dailyId)-1);
        }
    }

    /**
     * Reads the current server from ServerManager on each call. Program id 25 gives the server
     * base followed by "/client/p25.html". Both programBean and the current server must be
     * non-null.
     */
    public static final String getProgramDescUrl(ProgramBean programBean) {
        ServerBean serverBean = ServerManager.getInstance().getCurrentServer();
        String descUrl = serverBean.getBase()+"/client/p"+programBean.getId()+".html";

        return descUrl;
    }
    
    /**
     * True if any daily references videoId; a null bean or list gives false.
     */
    public static final boolean hasVideo(ProgramBean program, int videoId) {
        if(program == null || program.getProgramDailyList() == null) return false;
        for(ProgramDailyBean dailyBean : program.getProgramDailyList()) {
            if(dailyBean.getVideoId()==videoId) return true;
        }
        return false;
    }

    public static final boolean isFirstOne(ProgramBean programBean, int dailyId) {
        return programBean!=null && programBean.getProgramDailyList()!=null && programBean.getProgramDailyList().size()>0 && programBean.getProgramDailyList().get(0).getId()==dailyId;
    }
    
    /**
     * When isVip is true the result is false whatever flagFee holds. Otherwise the program counts
     * as free only when the bean exists and flagFee is 0.
     */
    public static final boolean isFree(ProgramBean programBean, boolean isVip) {
        if(isVip) return false;
        return programBean!=null&&programBean.getFlagFee()==0;
    }
    
    public static final boolean isFree(ProgramBean programBean) {
        return isFree(programBean, false);
    }
    
    /**
     * True when flagFeeVip is 0, independent of flagFee.
     */
    public static final boolean isVFree(ProgramBean programBean) {
        return programBean!=null&&programBean.getFlagFeeVip()==0;
    }
    
    /**
     * True only when flagFee is not 0 and flagFeeVip is 0. A null bean makes isFree false, but
     * isVFree then rejects it, so the result is false.
     */
    public static final boolean isOnlyVipFree(ProgramBean programBean) {
        return !isFree(programBean)?isVFree(programBean):false;
    }
    
    public static final boolean isLastOne(ProgramBean programBean, int dailyId) {
        return programBean!=null && programBean.getProgramDailyList()!=null && programBean.getProgramDailyList().size()>0  && programBean.getProgramDailyList().get(programBean.getProgramDailyList().size()-1).getId()==dailyId;
    }
    
    /**
     * Decided only by the id: any non-null bean with an id below 1000 counts.
     */
    public static final boolean isOneSong(ProgramBean programBean) {
        return programBean!=null && programBean.getId()<1000;
    }
    
    public static final boolean isPreOnline(ProgramBean programBean) {
        return programBean!=null && programBean.getStatus()==STATUS_PRE_ONLINE;
    }

    public static final boolean isOnline(ProgramBean programBean) {
        return programBean!=null && programBean.getStatus()==STATUS_ONLINE;

    }

    public String getAdText() {
        return adText;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public BaseRecommendFactor getBaseRecommendFactor() {
        return baseRecommendFactor;
    }

    public Map<String, Float> getCalculateFactor() {
        return calculateFactor;
    }

    public String getCoachDesc() {
        return coachDesc;
    }

    public String getCoachId() {
        return coachId;
    }

    public String getCoachName() {
        return coachName;
    }

    public String getCoachPhoto() {
        return coachPhoto;
    }

    public String getContent() {
        return content;
    }


    public Date getCreateTime() {
        return createTime;
    }

    public String getDescExerciser() {
        return descExerciser;
    }

    public String getDescGoal() {
        return descGoal;
    }

    public String getDescSimple() {
        return descSimple;
    }

    public String getDescTime() {
        return descTime;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getFlagFee() {
        return flagFee;
    }

    public int getFlagFeeVip() {
        return flagFeeVip;
    }

    public int getId() {
        return id;
    }

    /**
     * A null, empty or whitespace-only instrument is replaced by a fixed Chinese label, so this
     * getter never returns null.
     */
    public String getInstrument() {
        if (this.instrument==null||this.instrument.trim().length()==0)
            return "无器械";
        else   return this.instrument;
    }

    public Map<String, Integer> getIntrinsicFactor() {
        return intrinsicFactor;
    }

    public String getPart() {
        return part;
    }

    /**
     * Overrides the parent's accessor so that reads go to this class's own photo field, which
     * setPhoto also writes.
     */
    @Override
    public String getPhoto() {
        return photo;
    }

    public Long getPlayCount() {
        return playCount;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public List<ProgramDailyBean> getProgramDailyList() {
        return programDailyList;
    }

    public String getSaleUrl() {
        return saleUrl;
    }

    public String getShareObject() {
        return shareObject;
    }

    public int getStatus() {
        return status;
    }

    public String getSubtitle() {
        return subtitle;
    }
    public String getTitle() {
        return title;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }
    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setBaseRecommendFactor(BaseRecommendFactor baseRecommendFactor) {
        this.baseRecommendFactor = baseRecommendFactor;
    }

    public void setCalculateFactor(Map<String, Float> calculateFactor) {
        this.calculateFactor = calculateFactor;
    }

    public void setCoachDesc(String coachDesc) {
        this.coachDesc = coachDesc;
    }

    public void setCoachId(String coachId) {
        this.coachId = coachId;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }

    public void setCoachPhoto(String coachPhoto) {
        this.coachPhoto = coachPhoto;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDescExerciser(String descExerciser) {
        this.descExerciser = descExerciser;
    }

    public void setDescGoal(String descGoal) {
        this.descGoal = descGoal;
    }

    public void setDescSimple(String descSimple) {
        this.descSimple = descSimple;
    }

    public void setDescTime(String descTime) {
        this.descTime = descTime;
    }
    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setFlagFee(int flagFee) {
        this.flagFee = flagFee;
    }

    public void setFlagFeeVip(int flagFeeVip) {
        this.flagFeeVip = flagFeeVip;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public void setIntrinsicFactor(Map<String, Integer> intrinsicFactor) {
        this.intrinsicFactor = intrinsicFactor;
    }

    public void setPart(String part) {
        this.part = part;
    }

    @Override
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPlayCount(Long playCount) {
        this.playCount = playCount;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setProgramDailyList(List<ProgramDailyBean> programDailyList) {
        this.programDailyList = programDailyList;
    }

    public void setSaleUrl(String saleUrl) {
        this.saleUrl = saleUrl;
    }

    public void setShareObject(String shareObject) {
        this.shareObject = shareObject;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
