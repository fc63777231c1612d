/*
 * Supplies the chart with an anchor offset equal to the content's measured width minus 58dp,
 * converted to pixels using this view's context.
 */
package com.valnovio.talrizo.module.body.combine

import android.view.View
import com.talrizo.core.ui.chart.ChartViewFromEnd3
import com.talrizo.core.util.ViewUtil

/**
 * @Description:----重写锚点偏移的计算，减去 58dp----
 */
class AnchorOffsetCalculator(var view: View): ChartViewFromEnd3.AnchorCalculator(){
    override fun getAnchorOffset(contentMeasuredWidth: Int): Int {
        return contentMeasuredWidth- ViewUtil.dipToPx(view.context,58f);
    }
}
