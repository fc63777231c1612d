/*
 * Feeds the base combined body-measurements fragment with week-level data: each loadAll method
 * returns one measurement's week-grouped list from the cache held by the ContextManager singleton,
 * so results reflect whatever that cache holds at call time. getTime maps a period to its week key
 * date, and getXDesc and getTimeDesc build their labels from that date with TimeUtils week
 * formatting.
 */
package com.valnovio.talrizo.module.body.combine

import com.talrizo.core.bean.body.BodyMeasurementsPeriod
import com.talrizo.core.business.common.ContextManager
import com.talrizo.core.util.TimeUtils

import java.util.Date

class BodyMeasurementsWeekFragment : BaseBodyMeasurementsCombinedFragment() {

    /**
     * The list is looked up in the cache on every call and is not stored in this fragment.
     */
    override fun loadAllWeights(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.weightGroupByWeek
    }

    override fun loadAllBfrs(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.bfrGroupByWeek
    }

    override fun loadAllWaists(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.waistGroupByWeek
    }

    override fun loadAllHips(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.hipsGroupByWeek
    }

    override fun loadAllBusts(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.bustGroupByWeek
    }

    override fun loadAllUpperArms(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.upperArmGroupByWeek
    }

    override fun loadAllThighs(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.thighGroupByWeek
    }

    override fun loadAllShins(): List<BodyMeasurementsPeriod> {
        return ContextManager.getInstance().bodyMeasurementsCache.shinGroupByWeek
    }

    /**
     * Both label methods go through this mapping, so changing it shifts every axis label and
     * period description together.
     */
    override fun getTime(period: BodyMeasurementsPeriod): Date {
        return BodyMeasurementsPeriod.getWeekKeyTime(period)
    }

    override fun getXDesc(
        period: BodyMeasurementsPeriod,
        p1: BodyMeasurementsPeriod?,
        p2: BodyMeasurementsPeriod?
    ): String {
        val time = getTime(period)
        val desc: String
        desc = if (p1 != null && !TimeUtils.isSameYear(time, getTime(p1))) {
            //跨年了
            TimeUtils.getWeekDesc("M.d", time)
        } else {
            TimeUtils.getWeekDesc("M.d", time)
        }
        return desc
    }

    /**
     * Null gives an empty string. A period in the current week shows 本周, one earlier in the
     * current year uses the M.d week pattern, and any other year adds yyyy so that weeks from
     * different years stay distinguishable.
     */
    override fun getTimeDesc(period: BodyMeasurementsPeriod?): String {
        if (period == null) return ""
        val time = getTime(period)
        return if (TimeUtils.isCurrentWeek(time)) {
            "本周"
        } else {
            if (TimeUtils.isCurrentYear(time)) {
                TimeUtils.getWeekDesc("M.d", time)
            } else {
                TimeUtils.getWeekDesc("yyyy.M.d", time)
            }
        }
    }

}
