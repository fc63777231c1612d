package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.UserDailyTrainingStatBean;
import com.talrizo.core.ui.chart.ChartPoint;
import com.valnovio.talrizo.module.history.program.DailyHistoryChart;

/**
 * The day chart of run history: each day's run time.
 */
class RunDayChartHelper extends DailyHistoryChart {
    @Override
    protected void prepare(ChartPoint pt, UserDailyTrainingStatBean d) {
        super.prepare(pt, d);
        pt.value = d.getRunTotalTime();
    }
}
