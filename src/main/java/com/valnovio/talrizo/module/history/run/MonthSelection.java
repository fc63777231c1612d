package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.ui.chart.ChartPoint;
import com.valnovio.talrizo.module.history.program.MonthlyHistoryChart;

/**
 * The month chart of run history: each month's run time.
 */
class MonthSelection extends MonthlyHistoryChart {
    @Override
    protected void prepare(ChartPoint pt, UserMonthlyTrainingStatBean d) {
        super.prepare(pt, d);
        pt.value = d.getRunTotalTime();
    }
}
