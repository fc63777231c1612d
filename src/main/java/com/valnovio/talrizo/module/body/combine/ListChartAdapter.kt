/*
 * Chart adapter backed by a fixed list of points: the count is the list size, and each index
 * returns the point stored there.
 */
package com.valnovio.talrizo.module.body.combine

import com.talrizo.core.ui.chart.ChartDataAdapter
import com.talrizo.core.ui.chart.ChartPoint

/**
 * @Description:----图表的数据适配器----
 */
class ListChartAdapter(private var points:ArrayList<ChartPoint>):ChartDataAdapter() {
    override fun getPointAtIndex(position: Int): ChartPoint {
        return points.get(position)
    }

    override fun getItemCount(): Int {
        return points.size
    }
}
