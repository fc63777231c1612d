/*
 * Gives BaseBodyMeasurementsCombinedFragment its month-grouped data: each loadAll method returns
 * the matching per-month list from the shared cache. getTime maps a period to its month key time,
 * and the label methods format it at month precision.
 */
package com.valnovio.talrizo.module.body.combine

import com.talrizo.core.bean.body.BodyMeasurementsPeriod
import com.talrizo.core.business.common.ContextManager
import com.talrizo.core.util.TimeUtils
import java.util.Date

class BodyMeasurementsMonthFragment : BaseBodyMeasurementsCombinedFragment(){

    override fun loadAllWeights(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.weightGroupByMonth
    }

    override fun loadAllBfrs(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.bfrGroupByMonth
    }

    override fun loadAllWaists(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.waistGroupByMonth
    }

    override fun loadAllHips(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.hipsGroupByMonth
    }

    override fun loadAllBusts(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.bustGroupByMonth
    }

    override fun loadAllThighs(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.thighGroupByMonth
    }
    override fun loadAllShins(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.shinGroupByMonth
    }

    override fun loadAllUpperArms(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.upperArmGroupByMonth
    }

    /**
     * A null period gives an empty string and the current month gives the this-month word. A month
     * in this year shows the month only, and an older month includes the year.
     */
    override fun getTimeDesc(period: BodyMeasurementsPeriod?): String {
        if(period==null) return ""
        var time = getTime(period)
        if(TimeUtils.isCurrentMonth(time)){
            return "本月"
        }
        if(TimeUtils.isCurrentYear(time)){
            return TimeUtils.format("MM月", time).toString()
        }
        return TimeUtils.format("yyyy年MM月", time).toString()
    }

    override fun getTime(period: BodyMeasurementsPeriod): Date {
        return BodyMeasurementsPeriod.getMonthKeyTime(period)
    }

    /**
     * The year is added only when period's year differs from firstPeriod's. lastPeriod is not used
     * here, unlike in the day view, so the label is otherwise just the month number.
     */
    override fun getXDesc(
        period: BodyMeasurementsPeriod,
        firstPeriod: BodyMeasurementsPeriod?,
        lastPeriod: BodyMeasurementsPeriod?
    ): String {
        var time = getTime(period)
        if(firstPeriod!=null&&!TimeUtils.isSameYear(time, getTime(firstPeriod))){
            return TimeUtils.format("yyyy.MM", time).toString()
        }

        return TimeUtils.format("MM", time).toString()
    }

}
