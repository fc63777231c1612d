/*
 * Response carrying a list of MeditationPlan; getPlans returns null until setPlans stores a list,
 * and then returns that same list.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.MeditationPlan;

import java.util.List;

public class ListMeditationPlansResponse extends ResponseBean {
    private List<MeditationPlan> plans;

    public ListMeditationPlansResponse() {
        super();
    }

    public List<MeditationPlan> getPlans() {
        return this.plans;
    }

    public void setPlans(List<MeditationPlan> plans) {
        this.plans = plans;
    }
}
