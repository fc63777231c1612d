/*
 * Startup response that carries a billboard, coupon and feed ids, plan ids, three topicHas
 * integers, unions, vip and YiLiBao data, mostly as plain get/set pairs. Only setUnions does more
 * than assign. When copying succeeds, it stores a new list, so the stored unions never share
 * identity with the caller's list.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.BillboardBean;
import com.talrizo.core.bean.UnionBean;
import com.talrizo.core.bean.YiLiBao;

import java.util.ArrayList;
import java.util.List;

public class StartUpResponseBean extends ResponseBean{
    private BillboardBean billboard;
    private Integer lastCouponId;
    private Long lastFollowFeedId;
    /**
     * Stored and returned by reference, with no copy or null filtering, unlike unions.
     */
    private List<Integer> planIds;
    private Integer topicHasComment;
    private Integer topicHasPraise;
    private Integer topicHasPublish;
    private List<UnionBean> unions;
    private Integer vip;            // VIP 状态
    private YiLiBao yiLiBao;

    public StartUpResponseBean() {
    }

    public BillboardBean getBillboard() {
        return this.billboard;
    }

    public Integer getLastCouponId() {
        return this.lastCouponId;
    }

    public Long getLastFollowFeedId() {
        return this.lastFollowFeedId;
    }

    public List<Integer> getPlanIds() {
        return this.planIds;
    }

    public Integer getTopicHasComment() {
        return this.topicHasComment;
    }

    public Integer getTopicHasPraise() {
        return this.topicHasPraise;
    }

    public Integer getTopicHasPublish() {
        return this.topicHasPublish;
    }

    public List<UnionBean> getUnions() {
        return this.unions;
    }

    public Integer getVip() {
        return this.vip;
    }

    public YiLiBao getYiLiBao() {
        return this.yiLiBao;
    }

    public void setBillboard(BillboardBean billboard) {
        this.billboard = billboard;
    }

    public void setLastCouponId(Integer lastCouponId) {
        this.lastCouponId = lastCouponId;
    }

    public void setLastFollowFeedId(Long lastFollowFeedId) {
        this.lastFollowFeedId = lastFollowFeedId;
    }

    public void setPlanIds(List<Integer> planIds) {
        this.planIds = planIds;
    }

    public void setTopicHasComment(Integer topicHasComment) {
        this.topicHasComment = topicHasComment;
    }

    public void setTopicHasPraise(Integer topicHasPraise) {
        this.topicHasPraise = topicHasPraise;
    }

    public void setTopicHasPublish(Integer topicHasPublish) {
        this.topicHasPublish = topicHasPublish;
    }

    // Drops null entries; falls back to the given list if copying fails (e.g. null input)
    public void setUnions(List<UnionBean> unions) {
        // A fresh list is built instead of removing entries in place, so the caller's list is
        // never modified. For example, [u1, null, u2] is stored as [u1, u2], and a list of only
        // nulls is stored as an empty list.
        try {
            List<UnionBean> localUnions = new ArrayList<>();

            for (UnionBean union : unions) {
                if (union != null) {
                    localUnions.add(union);
                }
            }

            this.unions = localUnions;
        } catch (Exception e) {
            // When this branch runs, getUnions returns the exact reference passed in, which may be
            // null.
            this.unions = unions;
        }

    }

    public void setVip(Integer vip) {
        this.vip = vip;
    }

    public void setYiLiBao(YiLiBao yiLiBao) {
        this.yiLiBao = yiLiBao;
    }
}
