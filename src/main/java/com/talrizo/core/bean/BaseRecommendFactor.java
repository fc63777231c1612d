/*
 * Holds a set of nullable integer factors: a base value plus values split by gender (two), bmi
 * (four) and goal (three). Every factor is an Integer, so one that was never set stays null.
 * isValueValid treats null and negative values alike.
 */
package com.talrizo.core.bean;

public class BaseRecommendFactor extends BaseBean {

    private Integer base;
    private Integer gender0;
    private Integer gender1;
    private Integer bmi0;
    private Integer bmi1;
    private Integer bmi2;
    private Integer bmi3;
    private Integer goal0;
    private Integer goal1;
    private Integer goal2;

    public BaseRecommendFactor() {
    }

    /** A factor set for this program; a missing or negative one rules the program out. */
    public static boolean isValueValid(Integer value) {
        // Null is tested first, so the unboxing in the comparison never runs on null. Zero counts
        // as valid: isValueValid(0) is true and isValueValid(-1) is false.
        return value != null && value >= 0;
    }

    public Integer getBase() {
        return base;
    }

    public void setBase(Integer base) {
        this.base = base;
    }

    public Integer getGender0() {
        return gender0;
    }

    public void setGender0(Integer gender0) {
        this.gender0 = gender0;
    }

    public Integer getGender1() {
        return gender1;
    }

    public void setGender1(Integer gender1) {
        this.gender1 = gender1;
    }

    public Integer getBmi0() {
        return bmi0;
    }

    public void setBmi0(Integer bmi0) {
        this.bmi0 = bmi0;
    }

    public Integer getBmi1() {
        return bmi1;
    }

    public void setBmi1(Integer bmi1) {
        this.bmi1 = bmi1;
    }

    public Integer getBmi2() {
        return bmi2;
    }

    public void setBmi2(Integer bmi2) {
        this.bmi2 = bmi2;
    }

    public Integer getBmi3() {
        return bmi3;
    }

    public void setBmi3(Integer bmi3) {
        this.bmi3 = bmi3;
    }

    public Integer getGoal0() {
        return goal0;
    }

    public void setGoal0(Integer goal0) {
        this.goal0 = goal0;
    }

    public Integer getGoal1() {
        return goal1;
    }

    public void setGoal1(Integer goal1) {
        this.goal1 = goal1;
    }

    public Integer getGoal2() {
        return goal2;
    }

    public void setGoal2(Integer goal2) {
        this.goal2 = goal2;
    }
}
