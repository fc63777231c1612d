/*
 * Gives BaseBodyMeasurementsCombinedFragment its day-grouped data: each loadAll method returns the
 * matching per-day list from the shared cache. getTime maps a period to its day key time, and the
 * two label methods format that time for the header and for the chart axis.
 */
package com.valnovio.talrizo.module.body.combine

import com.talrizo.core.bean.body.BodyMeasurementsPeriod
import com.talrizo.core.business.common.ContextManager
import com.talrizo.core.util.TimeUtils
import java.util.Calendar
import java.util.Date

class BodyMeasurementsDayFragment : BaseBodyMeasurementsCombinedFragment(){

    override fun loadAllWeights(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.weightGroupByDay
    }

    override fun loadAllBfrs(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.bfrGroupByDay
    }

    override fun loadAllWaists(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.waistGroupByDay
    }

    override fun loadAllHips(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.hipsGroupByDay
    }

    override fun loadAllBusts(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.bustGroupByDay
    }

    override fun loadAllThighs(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.thighGroupByDay
    }
    override fun loadAllShins(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.shinGroupByDay
    }

    override fun loadAllUpperArms(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.upperArmGroupByDay
    }

    /**
     * A null period gives an empty string and today gives the today word. A date in the current
     * year drops the year, and an older date includes it.
     */
    override fun getTimeDesc(period: BodyMeasurementsPeriod?): String {
        if(period==null) return ""
        var time = getTime(period)
        if(TimeUtils.isToday(time)){
            return "今天"
        }
        if(TimeUtils.isCurrentYear(time)){
            return TimeUtils.format("MM月dd日", time).toString()
        }
        return TimeUtils.format("yyyy年MM月dd日", time).toString()
    }

    override fun getTime(period: BodyMeasurementsPeriod): Date {
        return BodyMeasurementsPeriod.getDayKeyTime(period)
    }

    /**
     * The axis label includes the year when period's year differs from firstPeriod's, or when the
     * calendar years of period and lastPeriod are more than one apart. Otherwise it is month.day.
     */
    override fun getXDesc(
        period: BodyMeasurementsPeriod,
        firstPeriod: BodyMeasurementsPeriod?,
        lastPeriod: BodyMeasurementsPeriod?
    ): String {
        var time = getTime(period)
        if(firstPeriod!=null&&!TimeUtils.isSameYear(time, getTime(firstPeriod))){
            return TimeUtils.format("yyyy.MM.dd", time).toString()
        }

        if(lastPeriod!=null){
            val dayCalendar = Calendar.getInstance()
            dayCalendar.time=time

            val firstPeroidTime = getTime(lastPeriod)
            val firstCalendar = Calendar.getInstance()
            firstCalendar.time=firstPeroidTime
            // Only calendar years are compared, so periods one year apart still fall through to
            // the short label here.
            if(Math.abs(dayCalendar.get(Calendar.YEAR)-firstCalendar.get(Calendar.YEAR))>1){
                return TimeUtils.format("yyyy.MM.dd", time).toString()
            }
        }
        return TimeUtils.format("MM.dd", time).toString()
    }
}
