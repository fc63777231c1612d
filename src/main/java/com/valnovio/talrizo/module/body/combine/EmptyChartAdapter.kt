/*
 * Chart adapter that stands in for a series with no data: it reports zero items and returns a new
 * empty ChartPoint for any index.
 */
package com.valnovio.talrizo.module.body.combine

import com.talrizo.core.ui.chart.ChartDataAdapter
import com.talrizo.core.ui.chart.ChartPoint

/**
 *
 * @Description:----空数据的时候返回的对象，而非null----
 */
class EmptyChartAdapter : ChartDataAdapter() {
    override fun getPointAtIndex(position: Int): ChartPoint? {
        return ChartPoint()
    }

    override fun getItemCount(): Int {
        return 0
    }
}
