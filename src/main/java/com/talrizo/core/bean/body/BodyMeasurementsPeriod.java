/*
 * Groups the BodyMeasurements of one period under a string key and derives cached start times and
 * per-reading averages from it. Each static getter fills its cache field on the first call, either
 * by parsing key with the matching TimeUtils start-time method or by averaging the positive
 * readings in data. Later calls return the cached value. setKey clears only the start-time caches,
 * while reset clears every cache for one or many periods. Callers that change data, including
 * through the live list from getData, must call reset before reading averages again.
 */
package com.talrizo.core.bean.body;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class BodyMeasurementsPeriod extends BaseBean {

    /**
     * The same key is passed to the day, week, month and year parsers; the caller picks the getter
     * that matches the kind of key stored.
     */
    private String key;
    /**
     * Never null: setData copies into this list instead of replacing it, and getData returns it
     * directly, so outside edits bypass the cached averages.
     */
    private List<BodyMeasurements> data = new ArrayList<BodyMeasurements>();

    @JsonIgnore
    private Date dayKeyTime;
    @JsonIgnore
    private Date weekKeyTime;
    @JsonIgnore
    private Date monthKeyTime;
    @JsonIgnore
    private Date yearKeyTime;

    /**
     * Null means not yet computed; a computed 0 means no positive readings were found, and that 0
     * stays cached.
     */
    @JsonIgnore
    private Integer weightAvg;
    @JsonIgnore
    private Integer bfrAvg;

    @JsonIgnore
    private Integer hipsAvg;
    @JsonIgnore
    private Integer upperArmAvg;
    @JsonIgnore
    private Integer thighAvg;
    @JsonIgnore
    private Integer shinAvg;
    @JsonIgnore
    private Integer bustAvg;
    @JsonIgnore
    private Integer waistAvg;

    /**
     * Averages only positive bfr values with integer division: 17000, 0 and 18300 give (17000 +
     * 18300) / 2 = 17650. Empty data leaves the cache null and returns 0, so entries added later
     * are still counted. bmp must not be null.
     */
    public static final int getBfrAvg(BodyMeasurementsPeriod bmp) {
        if ((bmp.bfrAvg == null) && (bmp.data.size() > 0)) {
            int sum = 0;
            int c = 0;
            for (BodyMeasurements temp : bmp.data) {
                if (temp.getBfr() > 0) {
                    sum += temp.getBfr();
                    c++;
                }
            }
            bmp.bfrAvg = c > 0 ? sum / c : 0;
        }
        return bmp.bfrAvg != null ? bmp.bfrAvg : 0;
    }

    /**
     * Same caching average as getBfrAvg, applied to bust; the hips, shin, thigh, upper-arm, waist
     * and weight getters repeat it for their readings.
     */
    public static final int getBustAvg(BodyMeasurementsPeriod bmp) {
        if ((bmp.bustAvg == null) && (bmp.data.size() > 0)) {
            int sum = 0;
            int c = 0;
            for (BodyMeasurements temp : bmp.data) {
                if (temp.getBust() > 0) {
                    sum += temp.getBust();
                    c++;
                }
            }
            bmp.bustAvg = c > 0 ? sum / c : 0;
        }
        return bmp.bustAvg != null ? bmp.bustAvg : 0;
    }

    /**
     * Parses key once as a day key and caches the result. If parsing yields null, the cache stays
     * null and the parse is retried on the next call. The month, week and year getters follow the
     * same pattern.
     */
    public static final Date getDayKeyTime(BodyMeasurementsPeriod bmp) {
        if (bmp.dayKeyTime == null) {
            bmp.dayKeyTime = TimeUtils.getStartTimeByDayKey(bmp.key);
        }
        return bmp.dayKeyTime;
    }

    public static final int getHipsAvg(BodyMeasurementsPeriod bmp) {
        if ((bmp.hipsAvg == null) && (bmp.data.size() > 0)) {
            int sum = 0;
            int c = 0;
            for (BodyMeasurements temp : bmp.data) {
                if (temp.getHips() > 0) {
                    sum += temp.getHips();
                    c++;
                }
            }
            bmp.hipsAvg = c > 0 ? sum / c : 0;
        }
        return bmp.hipsAvg != null ? bmp.hipsAvg : 0;
    }

    public static final Date getMonthKeyTime(BodyMeasurementsPeriod bmp) {
        if (bmp.monthKeyTime == null) {
            bmp.monthKeyTime = TimeUtils.getStartTimeByMonthKey(bmp.key);
        }
        return bmp.monthKeyTime;
    }

    public static final int getShinAvg(BodyMeasurementsPeriod bmp) {
        if ((bmp.shinAvg == null) && (bmp.data.size() > 0)) {
            int sum = 0;
            int c = 0;
            for (BodyMeasurements temp : bmp.data) {
                if (temp.getShin() > 0) {
                    sum += temp.getShin();
                    c++;
                }
            }
            bmp.shinAvg = c > 0 ? sum / c : 0;
        }
        return bmp.shinAvg != null ? bmp.shinAvg : 0;
    }

    public static final int getThighAvg(BodyMeasurementsPeriod bmp) {
        if ((bmp.thighAvg == null) && (bmp.data.size() > 0)) {
            int sum = 0;
            int c = 0;
            for (BodyMeasurements temp : bmp.data) {
                if (temp.getThigh() > 0) {
                    sum += temp.getThigh();
                    c++;
                }
            }
            bmp.thighAvg = c > 0 ? sum / c : 0;
        }
        return bmp.thighAvg != null ? bmp.thighAvg : 0;
    }

    public static final int getUpperArmAvg(BodyMeasurementsPeriod bmp) {
        if ((bmp.upperArmAvg == null) && (bmp.data.size() > 0)) {
            int sum = 0;
            int c = 0;
            for (BodyMeasurements temp : bmp.data) {
                if (temp.getUpperArm() > 0) {
                    sum += temp.getUpperArm();
                    c++;
                }
            }
            bmp.upperArmAvg = c > 0 ? sum / c : 0;
        }
        return bmp.upperArmAvg != null ? bmp.upperArmAvg : 0;
    }

    /**
     * Unlike the other average getters, this one returns 0 for a null bmp rather than
     * dereferencing it.
     */
    public static final int getWaistAvg(BodyMeasurementsPeriod bmp) {
        if (bmp == null) {
            return 0;
        }
        if ((bmp.waistAvg == null) && (bmp.data.size() > 0)) {
            int sum = 0;
            int c = 0;
            for (BodyMeasurements temp : bmp.data) {
                if (temp.getWaist() > 0) {
                    sum += temp.getWaist();
                    c++;
                }
            }
            bmp.waistAvg = c > 0 ? sum / c : 0;
        }
        return bmp.waistAvg != null ? bmp.waistAvg : 0;
    }

    public static final Date getWeekKeyTime(BodyMeasurementsPeriod bmp) {
        if (bmp.weekKeyTime == null) {
            bmp.weekKeyTime = TimeUtils.getStartTimeByWeekKey(bmp.key);
        }
        return bmp.weekKeyTime;
    }

    /**
     * Stored weights are multiples of 100, but their average need not be: 55000 and 55100 give
     * 55050.
     */
    public static final int getWeightAvg(BodyMeasurementsPeriod bmp) {
        if ((bmp.weightAvg == null) && (bmp.data.size() > 0)) {
            int sum = 0;
            int c = 0;
            for (BodyMeasurements temp : bmp.data) {
                if (temp.getWeight() > 0) {
                    sum += temp.getWeight();
                    c++;
                }
            }
            bmp.weightAvg = c > 0 ? sum / c : 0;
        }
        return bmp.weightAvg != null ? bmp.weightAvg : 0;
    }

    public static final Date getYearKeyTime(BodyMeasurementsPeriod bmp) {
        if (bmp.yearKeyTime == null) {
            bmp.yearKeyTime = TimeUtils.getStartTimeByYearKey(bmp.key);
        }
        return bmp.yearKeyTime;
    }

    /**
     * A null or empty array does nothing; otherwise the array is wrapped as a list and passed to
     * the collection overload.
     */
    public static final void reset(BodyMeasurementsPeriod... bmps) {
        if (bmps != null && bmps.length > 0) {
            reset(Arrays.asList(bmps));
        }
    }

    /**
     * Clears every cached start time and average, so the next getter call recomputes from key and
     * data. Every element must be non-null, since each is dereferenced.
     */
    public static final void reset(Collection<BodyMeasurementsPeriod> bmps) {
        if (bmps != null && bmps.size() > 0) {
            for (BodyMeasurementsPeriod bmp : bmps) {
                bmp.dayKeyTime = null;
                bmp.weekKeyTime = null;
                bmp.monthKeyTime = null;
                bmp.yearKeyTime = null;

                bmp.weightAvg = null;
                bmp.bfrAvg = null;

                bmp.bustAvg = null;
                bmp.waistAvg = null;
                bmp.hipsAvg = null;
                bmp.upperArmAvg = null;
                bmp.thighAvg = null;
                bmp.shinAvg = null;
            }
        }
    }

    public List<BodyMeasurements> getData() {
        return data;
    }

    public String getKey() {
        return key;
    }

    /**
     * Replaces the contents in place, keeping the list instance that earlier getData callers hold;
     * null empties it. Cached averages are not cleared here.
     */
    public void setData(List<BodyMeasurements> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
    }

    /**
     * Clears the four start-time caches because they are parsed from key; the averages depend only
     * on data and are kept.
     */
    public void setKey(String key) {
        this.key = key;
        dayKeyTime = null;
        weekKeyTime = null;
        monthKeyTime = null;
        yearKeyTime = null;
    }
}
