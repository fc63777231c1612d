package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.UserWeeklyTrainingStatBean;
import com.talrizo.core.ui.chart.ChartPoint;
import com.valnovio.talrizo.module.history.program.WeeklyHistoryChart;

/**
 * The week chart of run history: each week's run time.
 */
class RunWeekSelector extends WeeklyHistoryChart {
    @Override
    protected void prepare(ChartPoint pt, UserWeeklyTrainingStatBean d) {
        super.prepare(pt, d);
        pt.value = d.getRunTotalTime();
    }
}
