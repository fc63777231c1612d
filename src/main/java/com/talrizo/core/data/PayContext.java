/*
 * Mutable description of where a purchase was started, built by chaining its setters and read back
 * through getters. fromType holds one of the FROM_ constants, and the boxed id fields stay null
 * unless the caller sets the ones that apply to that source.
 */
package com.talrizo.core.data;

import com.talrizo.core.bean.BaseBean;

public class PayContext extends BaseBean {
    /**
     * Consecutive codes from 1 to 6, each one more than the one before it, so inserting a constant
     * into the chain renumbers every constant after it.
     */
    public static final int FROM_MEMBER_BUY = 1;
    public static final int FROM_PROGRAM_BUY = FROM_MEMBER_BUY + 1;
    public static final int FROM_ST_LIMIT_BUY = FROM_PROGRAM_BUY + 1;
    public static final int FROM_SYLLABUS = FROM_ST_LIMIT_BUY + 1;
    public static final int FROM_VIP_HOME = FROM_SYLLABUS + 1;

    public static final int FROM_RF = FROM_VIP_HOME + 1;

    /**
     * Stays 0 with the no-argument constructor, a value that matches none of the FROM_ constants.
     */
    private int fromType;
    private Long fromId;
    private Long fromUserId;
    private Long feedId;
    private Integer tpTemplateId;
    private Integer planId;
    private Integer planItemId;
    private Integer programId;
    private Integer videoId;

    private String referPageId;

    public PayContext() {
    }

    public PayContext(int fromType) {
        this.fromType = fromType;
    }

    public Long getFeedId() {
        return feedId;
    }

    public Long getFromId() {
        return fromId;
    }

    public int getFromType() {
        return fromType;
    }

    public Long getFromUserId() {
        return fromUserId;
    }

    public Integer getPlanId() {
        return planId;
    }

    public Integer getPlanItemId() {
        return planItemId;
    }

    public Integer getProgramId() {
        return programId;
    }

    public String getReferPageId() {
        return referPageId;
    }

    public Integer getTpTemplateId() {
        return tpTemplateId;
    }

    public Integer getVideoId() {
        return videoId;
    }

    /**
     * Each setter returning PayContext hands back this, so calls chain, e.g. new
     * PayContext(FROM_PROGRAM_BUY).setProgramId(3).setPlanId(7).
     */
    public PayContext setFeedId(Long feedId) {
        this.feedId = feedId;
        return this;
    }

    public PayContext setFromId(Long fromId) {
        this.fromId = fromId;
        return this;
    }

    public PayContext setFromType(int fromType) {
        this.fromType = fromType;
        return this;
    }

    public PayContext setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
        return this;
    }

    public PayContext setPlanId(Integer planId) {
        this.planId = planId;
        return this;
    }

    public PayContext setPlanItemId(Integer planItemId) {
        this.planItemId = planItemId;
        return this;
    }

    public PayContext setProgramId(Integer programId) {
        this.programId = programId;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit in the middle of a chain and must
     * be called last or as its own statement.
     */
    public void setReferPageId(String referPageId) {
        this.referPageId = referPageId;
    }

    public PayContext setTpTemplateId(Integer tpTemplateId) {
        this.tpTemplateId = tpTemplateId;
        return this;
    }

    public PayContext setVideoId(Integer videoId) {
        this.videoId = videoId;
        return this;
    }
}
