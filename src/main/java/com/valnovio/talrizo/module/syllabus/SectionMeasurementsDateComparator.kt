/*
 * Casts both arguments to BodyMeasurements, so it can only sort lists holding that type.
 */
package com.valnovio.talrizo.module.syllabus

import com.talrizo.core.bean.body.BodyMeasurements

// Orders measurements by date, newest first.
class SectionMeasurementsDateComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as BodyMeasurements).date, (o1 as BodyMeasurements).date)
    }
}
