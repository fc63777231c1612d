package com.valnovio.talrizo.module.train.cat;

import com.talrizo.core.bean.ProgramCategoryBean;
import com.talrizo.core.bean.response.ProgramsCategoryResponseBean;
import com.talrizo.core.business.program.ProgramManager;

import java.util.List;

/**
 * Runs off the UI thread and asks the server for programs when any category refers to a program
 * that is not yet loaded.
 */
class ProgramCategoryActivity$6 implements Runnable {
    final ProgramCategoryActivity activity;
    final ProgramsCategoryResponseBean categories;

    ProgramCategoryActivity$6(ProgramCategoryActivity programCategoryActivity, ProgramsCategoryResponseBean categories) {
        this.activity = programCategoryActivity;
        this.categories = categories;
    }

    @Override
    public void run() {
        boolean requestServer = false;
        if (this.categories != null) {
            ProgramCategoryBean catRecommend = this.categories.getCatRecommend();
            ProgramCategoryBean catEssence = this.categories.getCatEssence();
            List<ProgramCategoryBean> catNormal = this.categories.getCatsNormal();
            List<ProgramCategoryBean> catCoach = this.categories.getCatsCoach();
            // Fetch programs from the server when any category refers to a program not loaded yet
            if (ProgramCategoryActivity.access$6400(this.activity, new ProgramCategoryBean[]{catRecommend})
                    || ProgramCategoryActivity.access$6400(this.activity, new ProgramCategoryBean[]{catEssence})
                    || ProgramCategoryActivity.access$5600(this.activity, catNormal)
                    || ProgramCategoryActivity.access$5600(this.activity, catCoach)) {
                requestServer = true;
            }
        }
        if (requestServer) {
            // No callback is passed, so this task itself does nothing with the result of the load.
            ProgramManager.getInstance().queryPrograms(this.activity.getContext(), null);
        }
    }
}
