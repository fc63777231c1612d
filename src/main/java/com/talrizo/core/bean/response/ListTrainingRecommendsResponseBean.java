/*
 * Response body carrying a list of recommended training programs, filled through setRecommends and
 * read back through getRecommends, beside the common ResponseBean status fields.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.RecommendProgramBean;

import java.util.List;

/**
 * 训练推荐列表
 *
 */
public class ListTrainingRecommendsResponseBean extends ResponseBean {

    private List<RecommendProgramBean> recommends;

    public List<RecommendProgramBean> getRecommends() {
        return recommends;
    }

    public void setRecommends(List<RecommendProgramBean> recommends) {
        this.recommends = recommends;
    }
}
