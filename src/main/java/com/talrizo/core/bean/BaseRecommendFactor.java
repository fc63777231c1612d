package com.talrizo.core.bean;

public class BaseRecommendFactor extends BaseBean {

    private Long base;
    private Long gender0;
    private Long gender1;
    private Long bmi0;
    private Long bmi1;
    private Long bmi2;
    private Long bmi3;
    private Long goal0;
    private Long goal1;
    private Long goal2;

    public BaseRecommendFactor() {
    }

    public Long getBase() {
        return base;
    }

    public void setBase(Long base) {
        this.base = base;
    }

    public Long getGender0() {
        return gender0;
    }

    public void setGender0(Long gender0) {
        this.gender0 = gender0;
    }

    public Long getGender1() {
        return gender1;
    }

    public void setGender1(Long gender1) {
        this.gender1 = gender1;
    }

    public Long getBmi0() {
        return bmi0;
    }

    public void setBmi0(Long bmi0) {
        this.bmi0 = bmi0;
    }

    public Long getBmi1() {
        return bmi1;
    }

    public void setBmi1(Long bmi1) {
        this.bmi1 = bmi1;
    }

    public Long getBmi2() {
        return bmi2;
    }

    public void setBmi2(Long bmi2) {
        this.bmi2 = bmi2;
    }

    public Long getBmi3() {
        return bmi3;
    }

    public void setBmi3(Long bmi3) {
        this.bmi3 = bmi3;
    }

    public Long getGoal0() {
        return goal0;
    }

    public void setGoal0(Long goal0) {
        this.goal0 = goal0;
    }

    public Long getGoal1() {
        return goal1;
    }

    public void setGoal1(Long goal1) {
        this.goal1 = goal1;
    }

    public Long getGoal2() {
        return goal2;
    }

    public void setGoal2(Long goal2) {
        this.goal2 = goal2;
    }
}
