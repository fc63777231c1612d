/*
 * Keeps one recommendation rule keyed by gender and goal. Each id list is stored both as raw
 * comma-separated (or JSON) text and as a parsed collection. Each text setter saves the text,
 * clears its collection and refills it by parsing, so the two stay in step only when these setters
 * are used. The collections carry @JsonIgnore, so JSON carries only the text, and reading it back
 * through the setters rebuilds them.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;

public class TrainingRecommendBean extends BaseBean {
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;
	
	/**
	 * Zero is also the default int value, so a bean whose gender or goal was never set reads as
	 * unknown.
	 */
	public static final int GENDER_UNKNOWN = 0;
	
	public static final int GOAL_JIAN_ZHI = 1;
	public static final int GOAL_SU_XING = 2;
	public static final int GOAL_ZENG_JI = 3;

	public static final int GOAL_UNKNOWN = 0;
	
	private int id;
	private int gender;
	private String autoPrograms;
	private String autoStTrainings;
    private String freePrograms;
    private String ignorePrograms;
	private String vipPrograms;
	private Integer autoTpId;
	private int goal;
	private String trainingPlans;
    private String programSubjects;
    
    @JsonIgnore
    private List<Integer> autoProgramIds = new ArrayList<Integer>();
	@JsonIgnore
	private List<Long> autoStTrainingIds = new ArrayList<Long>();
    @JsonIgnore
	private List<Integer> trainingPlanIds = new ArrayList<Integer>();
    @JsonIgnore
	private List<Integer> freeProgramIds = new ArrayList<Integer>();
    @JsonIgnore
    private List<Integer> vipProgramIds = new ArrayList<Integer>();
    /**
     * A set rather than a list, so repeated ids in ignorePrograms collapse and their order is
     * lost.
     */
    @JsonIgnore
    private Set<Integer> ignoreProgramIds = new HashSet<Integer>();
    @JsonIgnore
    private List<ProgramSubjectBean> programSubjectObjs = new ArrayList<ProgramSubjectBean>();

    @JsonIgnore
    public List<Integer> getAutoProgramIds() {
		return autoProgramIds;
	}

	public String getAutoPrograms() {
		return autoPrograms;
	}

	@JsonIgnore
	public List<Long> getAutoStTrainingIds() {
		return autoStTrainingIds;
	}

	public String getAutoStTrainings() {
		return autoStTrainings;
	}

	public Integer getAutoTpId() {
		return autoTpId;
	}

	@JsonIgnore
	public List<Integer> getFreeProgramIds() {
		return freeProgramIds;
	}

	public String getFreePrograms() {
		return freePrograms;
	}

	public int getGender() {
		return gender;
	}

	public int getGoal() {
		return goal;
	}

	public int getId() {
		return id;
	}

	@JsonIgnore
	public Set<Integer> getIgnoreProgramIds() {
		return ignoreProgramIds;
	}

	public String getIgnorePrograms() {
		return ignorePrograms;
	}

	@JsonIgnore
	public List<ProgramSubjectBean> getProgramSubjectObjs() {
		return programSubjectObjs;
	}

	public String getProgramSubjects() {
		return programSubjects;
	}

	@JsonIgnore
	public List<Integer> getTrainingPlanIds() {
		return trainingPlanIds;
	}

	public String getTrainingPlans() {
		return trainingPlans;
	}

	@JsonIgnore
	public List<Integer> getVipProgramIds() {
		return vipProgramIds;
	}

	public String getVipPrograms() {
		return vipPrograms;
	}

	public void setAutoPrograms(String autoPrograms) {
		this.autoPrograms = autoPrograms;
		// Clearing comes before parsing, so text that fails to parse leaves the list empty rather
		// than holding the previous ids; the raw text is still stored.
		try{
			this.autoProgramIds.clear();
			this.autoProgramIds.addAll(CommonUtils.getIntList(autoPrograms, ","));
		}catch(Exception ex){}
	}

	public void setAutoStTrainings(String autoStTrainings) {
		this.autoStTrainings = autoStTrainings;
		try{
			this.autoStTrainingIds.clear();
			this.autoStTrainingIds.addAll(CommonUtils.getLongList(autoStTrainings, ","));
		}catch(Exception ex){}
	}

	public void setAutoTpId(Integer autoTpId) {
		this.autoTpId = autoTpId;
	}

	public void setFreePrograms(String freePrograms) {
		this.freePrograms = freePrograms;
		try{
			this.freeProgramIds.clear();
			this.freeProgramIds.addAll(CommonUtils.getIntList(freePrograms, ","));
		}catch(Exception ex){}
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIgnorePrograms(String ignorePrograms) {
		this.ignorePrograms = ignorePrograms;
		try{
			this.ignoreProgramIds.clear();
			this.ignoreProgramIds.addAll(CommonUtils.getIntList(ignorePrograms, ","));
		}catch(Exception ex){}
	}

	public void setProgramSubjects(String programSubjects) {
		this.programSubjects = programSubjects;
		try{
			this.programSubjectObjs.clear();
			// Same clear-then-fill step, but through JsonUtil, so the text must be a JSON array
			// for any subject to appear.
			this.programSubjectObjs.addAll(JsonUtil.fromJsonStringToList(programSubjects, ProgramSubjectBean.class));
		}catch(Exception ex){}
	}

	public void setTrainingPlans(String trainingPlans) {
		this.trainingPlans = trainingPlans;
		try{
			this.trainingPlanIds.clear();
			this.trainingPlanIds.addAll(CommonUtils.getIntList(trainingPlans, ","));
		}catch(Exception ex){}
	}

	public void setVipPrograms(String vipPrograms) {
		this.vipPrograms = vipPrograms;
		try{
			this.vipProgramIds.clear();
			this.vipProgramIds.addAll(CommonUtils.getIntList(vipPrograms, ","));
		}catch(Exception ex){}
	}
	
	
}
