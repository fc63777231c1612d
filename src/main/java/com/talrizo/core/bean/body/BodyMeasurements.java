/*
 * Holds one dated set of body readings (weight, body-fat rate, six girths and a photo id), with
 * day, week, month and year keys derived from the date. Static hint methods choose a value for
 * each reading: the reading itself if positive, else the second record's reading when this record
 * is dated today, else a fixed default. isAllFinished requires all eight readings to be positive.
 * The period keys are strings from TimeUtils, built eagerly in setDate or lazily on first read.
 * Weight and body-fat setters round down to a multiple of 100.
 */
package com.talrizo.core.bean.body;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.util.TimeUtils;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

public class BodyMeasurements extends BaseBean {
	
	/**
	 * These defaults are returned in place of a stored reading, so they must use the same units as
	 * the fields they stand for.
	 */
	public static final int DEFAULT_WEIGHT = 55000;

    public static final int DEFAULT_BFR = 17000;

    public static final int DEFAULT_WAIST = 600;

    public static final int DEFAULT_BUST = 800;

    public static final int DEFAULT_UPPERARM = 300;

    public static final int DEFAULT_HIPS = 600;

    public static final int DEFAULT_THIGH = 400;

    public static final int DEFAULT_SHIN = 300;

    /**
     * bm must not be null, since it is dereferenced first. For example, bm has weight 0, is dated
     * today, and yesterday's record has 62000: the result is 62000. If bm were dated an earlier
     * day, the result would be DEFAULT_WEIGHT 55000.
     */
    public static final int getWeightHint(BodyMeasurements bm, BodyMeasurements bmYesterday){
        if(bm.getWeight() > 0){
            return bm.getWeight();
        }
        if(bmYesterday != null && TimeUtils.isToday(bm.getDate()) && bmYesterday.getWeight() > 0){
            return bmYesterday.getWeight();
        }
        return DEFAULT_WEIGHT;
    }

    /**
     * Same three-step fallback as getWeightHint, applied to body-fat with default 17000; each hint
     * method below repeats it for its own reading and default.
     */
    public static final int getBfrHint(BodyMeasurements bm, BodyMeasurements bmYesterday){
        if(bm.getBfr() > 0){
            return bm.getBfr();
        }
        if(bmYesterday != null && TimeUtils.isToday(bm.getDate()) && bmYesterday.getBfr() > 0){
            return bmYesterday.getBfr();
        }
        return DEFAULT_BFR;
    }

    public static final int getWaistHint(BodyMeasurements bm, BodyMeasurements bmYesterday){
        if(bm.getWaist() > 0){
            return bm.getWaist();
        }
        if(bmYesterday != null && TimeUtils.isToday(bm.getDate()) && bmYesterday.getWaist() > 0){
            return bmYesterday.getWaist();
        }
        return DEFAULT_WAIST;
    }

    public static final int getBustHint(BodyMeasurements bm, BodyMeasurements bmYesterday){
        if(bm.getBust() > 0){
            return bm.getBust();
        }
        if(bmYesterday != null && TimeUtils.isToday(bm.getDate()) && bmYesterday.getBust() > 0){
            return bmYesterday.getBust();
        }
        return DEFAULT_BUST;
    }

    public static final int getUpperArmHint(BodyMeasurements bm, BodyMeasurements bmYesterday){
        if(bm.getUpperArm() > 0){
            return bm.getUpperArm();
        }
        if(bmYesterday != null && TimeUtils.isToday(bm.getDate()) && bmYesterday.getUpperArm() > 0){
            return bmYesterday.getUpperArm();
        }
        return DEFAULT_UPPERARM;
    }

    public static final int getHipsHint(BodyMeasurements bm, BodyMeasurements bmYesterday){
        if(bm.getHips() > 0){
            return bm.getHips();
        }
        if(bmYesterday != null && TimeUtils.isToday(bm.getDate()) && bmYesterday.getHips() > 0){
            return bmYesterday.getHips();
        }
        return DEFAULT_HIPS;
    }

    public static final int getThighHint(BodyMeasurements bm, BodyMeasurements bmYesterday){
        if(bm.getThigh() > 0){
            return bm.getThigh();
        }
        if(bmYesterday != null && TimeUtils.isToday(bm.getDate()) && bmYesterday.getThigh() > 0){
            return bmYesterday.getThigh();
        }
        return DEFAULT_THIGH;
    }

    public static final int getShinHint(BodyMeasurements bm, BodyMeasurements bmYesterday){
        if(bm.getShin() > 0){
            return bm.getShin();
        }
        if(bmYesterday != null && TimeUtils.isToday(bm.getDate()) && bmYesterday.getShin() > 0){
            return bmYesterday.getShin();
        }
        return DEFAULT_SHIN;
    }

    /**
     * A null record counts as unfinished. The checks return at the first reading that is zero or
     * negative, and photoId is not required.
     */
    public static final boolean isAllFinished(BodyMeasurements bm){
        if(bm != null){
            if(bm.getWeight() <= 0) return false;
            if(bm.getBfr() <= 0) return false;
            if(bm.getWaist() <= 0) return false;
            if(bm.getBust() <= 0) return false;
            if(bm.getHips() <= 0) return false;
            if(bm.getShin() <= 0) return false;
            if(bm.getThigh() <= 0) return false;
            if(bm.getUpperArm() <= 0) return false;
            return true;
        }
        return false;
    }

    public BodyMeasurements() {
    }

    public BodyMeasurements(Date date) {
        this.date = date;
    }

    /**
     * Zero means not recorded: the hint methods and isAllFinished treat any value of zero or below
     * as missing.
     */
    private int weight = 0; // 体重
	private int bfr = 0; // 体脂率

	private int waist = 0; // 腰围
	private int bust = 0; // 胸围
	private int hips = 0; // 臀围
	private int upperArm = 0; // 上臂围
	private int thigh = 0; // 大腿围
	private int shin = 0; // 小腿围
	private String photoId;

	/**
	 * Defaults to the construction instant, so the key getters fall back to the current clock only
	 * when date was left null, for example through the Date constructor.
	 */
	private Date date = new Date();

	// jackson会按getXXX替换配置，这样可以在getXXX加JsonIgnore来让jackson忽略
	@JsonIgnore
	private String dayKey;
	@JsonIgnore
	private String weekKey;
	@JsonIgnore
	private String monthKey;
	@JsonIgnore
	private String yearKey;
	
	@JsonIgnore
	private boolean photoChanged;

	public int getBfr() {
		return bfr;
	}

	public int getBust() {
		return bust;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Caches the key on the first call, from date if present, else from the current time;
	 * afterwards only setDate replaces it. The month, week and year getters follow the same
	 * pattern.
	 */
	@JsonIgnore
	public String getDayKey() {
		if(dayKey == null){
			if(date != null){
				dayKey = TimeUtils.getDayKey(date);
			}
		}
		// Also covers TimeUtils returning null for a non-null date, so this getter never hands
		// back null itself.
		if(dayKey == null){
			dayKey = TimeUtils.getDayKey(System.currentTimeMillis());
		}
		return dayKey;
	}

	public int getHips() {
		return hips;
	}

	@JsonIgnore
	public String getMonthKey() {
		if(monthKey == null){
			if(date != null){
				monthKey = TimeUtils.getMonthKey(date);
			}
		}
		if(monthKey == null){
			monthKey = TimeUtils.getMonthKey(System.currentTimeMillis());
		}
		return monthKey;
	}

	public String getPhotoId() {
		return photoId;
	}

	public int getShin() {
		return shin;
	}

	public int getThigh() {
		return thigh;
	}

	public int getUpperArm() {
		return upperArm;
	}

	public int getWaist() {
		return waist;
	}

	@JsonIgnore
	public String getWeekKey() {
		if(weekKey == null){
			if(date != null){
				weekKey = TimeUtils.getWeekKey(date);
			}
		}
		if(weekKey == null){
			weekKey = TimeUtils.getWeekKey(System.currentTimeMillis());
		}
		return weekKey;
	}

	public int getWeight() {
		return weight;
	}

	@JsonIgnore
	public String getYearKey() {
		if(yearKey == null){
			if(date != null){
				yearKey = TimeUtils.getYearKey(date);
			}
		}
		if(yearKey == null){
			yearKey = TimeUtils.getYearKey(System.currentTimeMillis());
		}
		return yearKey;
	}
	
	@JsonIgnore
	public boolean isPhotoChanged() {
		return photoChanged;
	}

	public void setBfr(int bfr) {
		// Integer division drops the last two digits: 17345 becomes 17300, 99 becomes 0 (which
		// then counts as missing), and -150 becomes -100 because Java truncates toward zero.
		this.bfr = bfr / 100 * 100;
	}

	public void setBust(int bust) {
		this.bust = bust;
	}

	/**
	 * Recomputes all four cached keys at once; otherwise the lazy getters would keep returning
	 * keys for the old date.
	 */
	public void setDate(Date date) {
		this.date = date;
		this.dayKey = TimeUtils.getDayKey(date);
		this.weekKey = TimeUtils.getWeekKey(date);
		this.monthKey = TimeUtils.getMonthKey(date);
		this.yearKey = TimeUtils.getYearKey(date);
	}

	public void setHips(int hips) {
		this.hips = hips;
	}
	
	@JsonIgnore
	public void setPhotoChanged(boolean photoChanged) {
		this.photoChanged = photoChanged;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public void setShin(int shin) {
		this.shin = shin;
	}

	public void setThigh(int thigh) {
		this.thigh = thigh;
	}

	public void setUpperArm(int upperArm) {
		this.upperArm = upperArm;
	}

	public void setWaist(int waist) {
		this.waist = waist;
	}

	/**
	 * Same rounding as setBfr, so 55049 is stored as 55000.
	 */
	public void setWeight(int weight) {
		this.weight = weight / 100 * 100;
	}
}
