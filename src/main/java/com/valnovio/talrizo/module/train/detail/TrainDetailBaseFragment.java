/*
 * Base for the train-detail fragments: each subclass takes program, steps and selected step
 * through reload. Static and protected helpers find a step by day id or by today's date, and a
 * program day by id or index, by linear scan.
 */
package com.valnovio.talrizo.module.train.detail;

import android.text.format.DateUtils;

import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.business.program.ProgramManager;
import com.valnovio.talrizo.app.BaseFragmentPh;

import java.util.List;

public abstract class TrainDetailBaseFragment extends BaseFragmentPh {
    public abstract void reload(final ProgramBean program, final List<ProgramManager.FixedStep> trainSteps, final ProgramManager.FixedStep step);

    static ProgramManager.FixedStep getTrainStepUnRest(List<ProgramManager.FixedStep> trainSteps, int dailyId) {
        if (trainSteps != null)
        for (ProgramManager.FixedStep step : trainSteps) {
            // Rest steps are skipped, so a rest entry sharing the day id is never returned; the
            // first non-rest match wins.
            if (!step.item.isRest() && step.item.getDailyId() == dailyId) return step;
        }
        return null;
    }

    static ProgramManager.FixedStep getTrainStepToday(List<ProgramManager.FixedStep> trainSteps) {
        if (trainSteps != null)
        for (ProgramManager.FixedStep step : trainSteps) {
            // Uses the device clock and time zone; the first step dated today is returned.
            if (DateUtils.isToday(step.date.getTime())) return step;
        }
        return null;
    }
    protected int getDailyIndex(final ProgramBean program, ProgramDailyBean daily) {
        if (program != null && daily != null) {
            int index = 0;
            try {
                // Returns 0 for null inputs, no match or any exception, so a zero result cannot
                // tell "first day" from "not found".
                for(index = 0; index < program.getProgramDailyList().size(); ++index) {
                    if (program.getProgramDailyList().get(index).getId() == daily.getId()) {
                        return index;
                    }
                }
            } catch (Exception e) {
            }
        }
        return 0;
    }


    protected ProgramDailyBean getDaily(ProgramBean programBean, int id) {
        // A null program yields null, but its day list itself must not be null.
        if (programBean != null)
        for (ProgramDailyBean daily : programBean.getProgramDailyList()) {
            if (daily.getId() == id) return daily;
        }
        return null;
    }
}
