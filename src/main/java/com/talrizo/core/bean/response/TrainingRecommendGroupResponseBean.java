/*
 * Response wrapping a list of TrainingRecommendSingleBean items under recommends. The setter keeps
 * the caller's list reference, so later changes to that list show through the getter.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.TrainingRecommendSingleBean;

import java.util.List;

public class TrainingRecommendGroupResponseBean extends ResponseBean{
    private List<TrainingRecommendSingleBean> recommends;

    public TrainingRecommendGroupResponseBean() {
    }

    public List<TrainingRecommendSingleBean> getRecommends() {
        return this.recommends;
    }

    public void setRecommends(List<TrainingRecommendSingleBean> recommends) {
        this.recommends = recommends;
    }
}
