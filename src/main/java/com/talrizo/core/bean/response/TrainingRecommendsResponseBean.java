/*
 * Response carrying a list of TrainingRecommendBean entries, stored and returned by reference
 * without copying, null checks or filtering of null entries.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.TrainingRecommendBean;

import java.util.List;

public class TrainingRecommendsResponseBean extends ResponseBean{
    private List<TrainingRecommendBean> recommends;

    public TrainingRecommendsResponseBean() {
    }

    public List<TrainingRecommendBean> getRecommends() {
        return this.recommends;
    }

    public void setRecommends(List<TrainingRecommendBean> recommends) {
        this.recommends = recommends;
    }
}
