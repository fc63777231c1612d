package com.talrizo.core.bean.response;

import com.talrizo.core.bean.ProgramCategoryBean;
import java.util.List;

public class ProgramCategoriesResponseBean extends ResponseBean {

    private ProgramCategoryBean catRecommend;
    private ProgramCategoryBean catEssence;
    private List<ProgramCategoryBean> catsNormal;
    private List<ProgramCategoryBean> catsCoach;

    public ProgramCategoriesResponseBean() {
    }

    public ProgramCategoryBean getCatRecommend() {
        return catRecommend;
    }

    public void setCatRecommend(ProgramCategoryBean catRecommend) {
        this.catRecommend = catRecommend;
    }

    public ProgramCategoryBean getCatEssence() {
        return catEssence;
    }

    public void setCatEssence(ProgramCategoryBean catEssence) {
        this.catEssence = catEssence;
    }

    public List<ProgramCategoryBean> getCatsNormal() {
        return catsNormal;
    }

    public void setCatsNormal(List<ProgramCategoryBean> catsNormal) {
        this.catsNormal = catsNormal;
    }

    public List<ProgramCategoryBean> getCatsCoach() {
        return catsCoach;
    }

    public void setCatsCoach(List<ProgramCategoryBean> catsCoach) {
        this.catsCoach = catsCoach;
    }
}
