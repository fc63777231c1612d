package com.talrizo.core.bean;

public class UserTrainStatBean extends UserTrainingStatBean {

    public UserTrainStatBean() {
    }
}
