/*
 * Pairs a string type with a list of Integer ids; the list is stored and returned by reference and
 * may be null.
 */
package com.talrizo.core.bean;

import java.util.List;

public class TrainingRecommendSingleBean extends BaseBean {

    private String type;
    private List<Integer> typeIds;

    public TrainingRecommendSingleBean() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Integer> getTypeIds() {
        return typeIds;
    }

    public void setTypeIds(List<Integer> typeIds) {
        this.typeIds = typeIds;
    }
}
