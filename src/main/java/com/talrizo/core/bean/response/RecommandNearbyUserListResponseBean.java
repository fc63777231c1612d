/*
 * Response body listing RecommendUserBean entries; RecommendUserBean is used without an import, so
 * it resolves from this same package.
 */
package com.talrizo.core.bean.response;

import java.util.List;

public class RecommandNearbyUserListResponseBean extends ResponseBean {

    private List<RecommendUserBean> recommendUsers; // 用户列表

    public List<RecommendUserBean> getRecommendUsers() {
        return recommendUsers;
    }

    public void setRecommendUsers(List<RecommendUserBean> recommendUsers) {
        this.recommendUsers = recommendUsers;
    }
}
