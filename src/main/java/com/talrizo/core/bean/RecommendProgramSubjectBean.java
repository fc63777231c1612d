/*
 * Adds no fields or behaviour to BaseBean and serves only as a distinct type.
 */
package com.talrizo.core.bean;

public class RecommendProgramSubjectBean extends BaseBean {

    public RecommendProgramSubjectBean() {
    }
}
