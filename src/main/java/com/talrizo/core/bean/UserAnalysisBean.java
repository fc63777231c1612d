/*
 * Stores three description texts for one combination of gender, BMI level and training goal, and
 * offers a static test for whether a stored analysis fits a given combination.
 */
package com.talrizo.core.bean;

public class UserAnalysisBean extends BaseBean {

    private String desc1;
    private String desc2;
    private String desc3;
    private int gender;
    private int bmiLevel;
    private String trainGoal;

    public UserAnalysisBean() {
    }

    /** The analysis written for this gender, BMI level and goal. */
    public static boolean isAnalysisMath(UserAnalysisBean b, int gender, int bmiLevel, String trainGoal) {
        // Returns true only for a non-null bean whose gender and bmiLevel equal the arguments and
        // whose trainGoal equals the argument, where two nulls also count as equal. For example,
        // gender 1, level 2 and goal null match only a bean whose goal is null. The goal
        // comparison is case-sensitive.
        return b != null && b.getGender() == gender && b.getBmiLevel() == bmiLevel
                && (b.getTrainGoal() == null ? trainGoal == null : b.getTrainGoal().equals(trainGoal));
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    public String getDesc3() {
        return desc3;
    }

    public void setDesc3(String desc3) {
        this.desc3 = desc3;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getBmiLevel() {
        return bmiLevel;
    }

    public void setBmiLevel(int bmiLevel) {
        this.bmiLevel = bmiLevel;
    }

    public String getTrainGoal() {
        return trainGoal;
    }

    public void setTrainGoal(String trainGoal) {
        this.trainGoal = trainGoal;
    }
}
