/*
 * Keeps one list of body measurement records and builds derived views of it on demand: records
 * with a photo, all records grouped by day, week or month, and per-metric groupings by day, week,
 * month and year. Each derived list is built by its getter on first call and kept until reset sets
 * it back to null. The static setBms and addBms change the record list, call reset, sort through
 * BodyMeasurementsHelper, rebuild views eagerly through optimize and then recompute the hint. The
 * hint holds, per metric, the first positive value in list order. Derived lists and the hint are
 * marked JsonIgnore, so they are left out of Jackson JSON output.
 */
package com.talrizo.core.business.common;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.body.BodyMeasurements;
import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsHelper.MeasurementFilter;
import com.talrizo.core.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Cache bean whose records are changed through the static setBms and addBms so that the derived
 * lists stay in step with the records.
 */
public class BodyMeasurementsCache extends BaseBean {

	/**
	 * Source records for every derived list. The list object is never reassigned here; setBms,
	 * addBms and clear only change its contents, so a reference from getBms stays tied to this
	 * cache.
	 */
	private List<BodyMeasurements> bms = new ArrayList<BodyMeasurements>();
	
	/**
	 * Null means "not built yet"; getAllPhotosBodyMeasurements fills it from bms.
	 */
	@JsonIgnore
	private List<BodyMeasurements> photosBms;
	/**
	 * Groupings of all records without any metric filter; null until the matching getter runs.
	 */
	@JsonIgnore
	private List<BodyMeasurementsPeriod> groupByDay;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> groupByWeek;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> groupByMonth;
	
	/**
	 * Weight groupings, built from the records returned by
	 * BodyMeasurementsHelper.getWeightBmsFixed rather than from bms directly.
	 */
	@JsonIgnore
	private List<BodyMeasurementsPeriod> weightGroupByDay;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> weightGroupByWeek;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> weightGroupByMonth;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> weightGroupByYear;
	
	/**
	 * Body fat groupings, built from BodyMeasurementsHelper.getBfrBmsFixed output.
	 */
	@JsonIgnore
	private List<BodyMeasurementsPeriod> bfrGroupByDay;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> bfrGroupByWeek;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> bfrGroupByMonth;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> bfrGroupByYear;
	
	/**
	 * This block and the length blocks below it (waist, hips, thigh, shin, upper arm) are built
	 * from getLengthBmsFixed with a filter that keeps records whose value for that metric is
	 * positive.
	 */
	@JsonIgnore
	private List<BodyMeasurementsPeriod> bustGroupByDay;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> bustGroupByWeek;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> bustGroupByMonth;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> bustGroupByYear;
	
	@JsonIgnore
	private List<BodyMeasurementsPeriod> waistGroupByDay;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> waistGroupByWeek;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> waistGroupByMonth;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> waistGroupByYear;
	
	@JsonIgnore
	private List<BodyMeasurementsPeriod> hipsGroupByDay;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> hipsGroupByWeek;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> hipsGroupByMonth;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> hipsGroupByYear;
	
	@JsonIgnore
	private List<BodyMeasurementsPeriod> thighGroupByDay;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> thighGroupByWeek;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> thighGroupByMonth;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> thighGroupByYear;
	
	@JsonIgnore
	private List<BodyMeasurementsPeriod> shinGroupByDay;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> shinGroupByWeek;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> shinGroupByMonth;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> shinGroupByYear;
	
	@JsonIgnore
	private List<BodyMeasurementsPeriod> upperArmGroupByDay;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> upperArmGroupByWeek;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> upperArmGroupByMonth;
	@JsonIgnore
	private List<BodyMeasurementsPeriod> upperArmGroupByYear;
	
	/**
	 * Starts as an empty record and is replaced on each updateHint run; a field left at zero means
	 * no record had a positive value for it.
	 */
	@JsonIgnore
	private BodyMeasurements hint = new BodyMeasurements();

	/**
	 * Sets every derived list back to null so the next getter call rebuilds it from bms. Records,
	 * hint and hasSynced are not touched. It has to run before bms changes are read through the
	 * getters, or they return groupings of the old records.
	 */
	private static final void reset(BodyMeasurementsCache cache){
		cache.photosBms = null;
		
		cache.groupByDay = null;
		cache.groupByWeek = null;
		cache.groupByMonth = null;
		
		cache.weightGroupByDay = null;
		cache.weightGroupByWeek = null;
		cache.weightGroupByMonth = null;
		cache.weightGroupByYear = null;
		
		cache.bfrGroupByDay = null;
		cache.bfrGroupByWeek = null;
		cache.bfrGroupByMonth = null;
		cache.bfrGroupByYear = null;
		
		cache.bustGroupByDay = null;
		cache.bustGroupByWeek = null;
		cache.bustGroupByMonth = null;
		cache.bustGroupByYear = null;
		
		cache.waistGroupByDay = null;
		cache.waistGroupByWeek = null;
		cache.waistGroupByMonth = null;
		cache.waistGroupByYear = null;
		
		cache.hipsGroupByDay = null;
		cache.hipsGroupByWeek = null;
		cache.hipsGroupByMonth = null;
		cache.hipsGroupByYear = null;
		
		cache.thighGroupByDay = null;
		cache.thighGroupByWeek = null;
		cache.thighGroupByMonth = null;
		cache.thighGroupByYear = null;
		
		cache.shinGroupByDay = null;
		cache.shinGroupByWeek = null;
		cache.shinGroupByMonth = null;
		cache.shinGroupByYear = null;
		
		cache.upperArmGroupByDay = null;
		cache.upperArmGroupByWeek = null;
		cache.upperArmGroupByMonth = null;
		cache.upperArmGroupByYear = null;
	}
	
	/**
	 * True only when all eight metrics are positive; a null record gives false. updateHint uses it
	 * to stop scanning early.
	 */
	private static final boolean isFull(BodyMeasurements bms){
		return bms != null && bms.getWeight()>0 && bms.getBfr()>0 && bms.getWaist()>0 && bms.getBust()>0 && bms.getHips()>0 && bms.getThigh()>0 && bms.getShin()>0 && bms.getUpperArm()>0;
	}
	
	/**
	 * Callers sort bms before calling this, so "first" means first in sorted order.
	 */
	private static final void updateHint(BodyMeasurementsCache cache) {
		// 按列表顺序，每项取第一个大于零的值。
		cache.hint = new BodyMeasurements();
		for(BodyMeasurements bm : cache.bms){
			// Example: records [A weight 60 waist 0, B weight 61 waist 70] give hint weight 60
			// from A and waist 70 from B, because A's zero waist is skipped.
			if(cache.hint.getWeight() == 0 && bm.getWeight()>0) cache.hint.setWeight(bm.getWeight());
			if(cache.hint.getBfr() == 0 && bm.getBfr()>0) cache.hint.setBfr(bm.getBfr());
			if(cache.hint.getWaist() == 0 && bm.getWaist()>0) cache.hint.setWaist(bm.getWaist());
			if(cache.hint.getBust() == 0 && bm.getBust()>0) cache.hint.setBust(bm.getBust());
			if(cache.hint.getHips() == 0 && bm.getHips()>0) cache.hint.setHips(bm.getHips());
			if(cache.hint.getThigh() == 0 && bm.getThigh()>0) cache.hint.setThigh(bm.getThigh());
			if(cache.hint.getShin() == 0 && bm.getShin()>0) cache.hint.setShin(bm.getShin());
			if(cache.hint.getUpperArm() == 0 && bm.getUpperArm()>0) cache.hint.setUpperArm(bm.getUpperArm());
			// A record with all eight values fills every hint field still at zero, so the records
			// after it cannot change the result.
			if(isFull(bm)) break;
		}
	}
	/**
	 * Calls getters only for their side effect of filling the caches. It only builds anything
	 * after reset has nulled the fields; otherwise each getter just returns its existing list.
	 * Body fat groupings are not called here and are built when their getters first run.
	 */
	private static final void optimize(BodyMeasurementsCache cache) {
		cache.getAllPhotosBodyMeasurements();
		
		cache.getGroupByDay();
		cache.getGroupByWeek();
		cache.getGroupByMonth();
		
		cache.getWeightGroupByDay();
		cache.getWeightGroupByWeek();
		cache.getWeightGroupByMonth();
		cache.getWeightGroupByYear();
		
		cache.getBustGroupByDay();
		cache.getBustGroupByWeek();
		cache.getBustGroupByMonth();
		cache.getBustGroupByYear();
		
		cache.getWaistGroupByDay();
		cache.getWaistGroupByWeek();
		cache.getWaistGroupByMonth();
		cache.getWaistGroupByYear();
		
		cache.getHipsGroupByDay();
		cache.getHipsGroupByWeek();
		cache.getHipsGroupByMonth();
		cache.getHipsGroupByYear();
		
		cache.getThighGroupByDay();
		cache.getThighGroupByWeek();
		cache.getThighGroupByMonth();
		cache.getThighGroupByYear();
		
		cache.getShinGroupByDay();
		cache.getShinGroupByWeek();
		cache.getShinGroupByMonth();
		cache.getShinGroupByYear();
		
		cache.getUpperArmGroupByDay();
		cache.getUpperArmGroupByWeek();
		cache.getUpperArmGroupByMonth();
		cache.getUpperArmGroupByYear();
	}
	
	/**
	 * Set to true by the static setBms and through setHasSynced; addBms leaves it unchanged.
	 */
	boolean hasSynced;
	
	/**
	 * Null cache or null list returns at once and leaves the cache as it was; an empty list
	 * empties bms, so every grouping is built from no records and the hint stays empty. The order
	 * matters: contents are replaced, then sorted, then optimize builds views from the sorted
	 * list, and the hint is taken last from that same order.
	 */
	public static final void setBms(BodyMeasurementsCache cache, List<BodyMeasurements> bms) {
		if(cache == null || bms == null) return;
		reset(cache);
		cache.setBms(bms);
		BodyMeasurementsHelper.sort(cache.getBms());
		optimize(cache);
		cache.hasSynced = true;
		updateHint(cache);
	}
	
	/**
	 * Adds one record, or replaces the stored record for the same calendar day as decided by
	 * TimeUtils.isSameDay. Replacement swaps the whole object, so values of the old record for
	 * that day are dropped, not merged. Null cache or record returns without change.
	 */
	public static final void addBms(BodyMeasurementsCache cache, BodyMeasurements bm){
		if(cache == null || bm == null) return;
		reset(cache);
		
		boolean contains = false;
		// Only the first same-day match is replaced; the loop stops there.
		for(int t = 0; t<cache.bms.size(); t++){
			BodyMeasurements bms = cache.bms.get(t);
			if(TimeUtils.isSameDay(bms.getDate(), bm.getDate())){
				cache.bms.set(t, bm);
				contains = true;
				break;
			}
		}
		// The index used here does not decide the final position, because the sort below reorders
		// the list.
		if(!contains) cache.bms.add(0, bm);
	
		BodyMeasurementsHelper.sort(cache.getBms());

		optimize(cache);
		updateHint(cache);
	}
	
	@JsonIgnore
	public void clear(){
		bms.clear();
		reset(this);
	}

	@JsonIgnore
	public void clearMemory(){
		reset(this);
	}

	@JsonIgnore
	public List<BodyMeasurements> getAllPhotosBodyMeasurements() {
		if(photosBms == null){
			List<BodyMeasurements> photos = new ArrayList<BodyMeasurements>();
			if(bms.size()>0){
				for(BodyMeasurements bm : bms){
					if(bm.getPhotoId() != null && bm.getPhotoId().trim().length()>0) photos.add(bm);
				}
			}
			photosBms = photos;
		}
		return photosBms;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getGroupByDay() {
		if(this.groupByDay == null){
			this.groupByDay = BodyMeasurementsHelper.groupByDay(this.bms, false);
		}
		return this.groupByDay;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getGroupByWeek() {
		if(this.groupByWeek == null){
			this.groupByWeek = BodyMeasurementsHelper.groupByWeek(this.bms, false);
		}
		return this.groupByWeek;
	}


	@JsonIgnore
	public List<BodyMeasurementsPeriod> getGroupByMonth() {
		if(this.groupByMonth == null){
			this.groupByMonth = BodyMeasurementsHelper.groupByMonth(this.bms, false);
		}
		return this.groupByMonth;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getWeightGroupByDay() {
		if(this.weightGroupByDay == null){
			this.weightGroupByDay = BodyMeasurementsHelper.groupByDay(BodyMeasurementsHelper.getWeightBmsFixed(this.bms), false);
		}
		return this.weightGroupByDay;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getWeightGroupByWeek() {
		if(this.weightGroupByWeek == null){
			this.weightGroupByWeek = BodyMeasurementsHelper.groupByWeek(BodyMeasurementsHelper.getWeightBmsFixed(this.bms), false);
		}
		return this.weightGroupByWeek;
	}


	@JsonIgnore
	public List<BodyMeasurementsPeriod> getWeightGroupByMonth() {
		if(this.weightGroupByMonth == null){
			this.weightGroupByMonth = BodyMeasurementsHelper.groupByMonth(BodyMeasurementsHelper.getWeightBmsFixed(this.bms), false);
		}
		return this.weightGroupByMonth;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getWeightGroupByYear() {
		if(this.weightGroupByYear == null){
			this.weightGroupByYear = BodyMeasurementsHelper.groupByYear(BodyMeasurementsHelper.getWeightBmsFixed(this.bms), false);
		}
		return this.weightGroupByYear;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getBfrGroupByDay() {
		if(this.bfrGroupByDay == null){
			this.bfrGroupByDay = BodyMeasurementsHelper.groupByDay(BodyMeasurementsHelper.getBfrBmsFixed(this.bms), false);
		}
		return this.bfrGroupByDay;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getBfrGroupByWeek() {
		if(this.bfrGroupByWeek == null){
			this.bfrGroupByWeek = BodyMeasurementsHelper.groupByWeek(BodyMeasurementsHelper.getBfrBmsFixed(this.bms), false);
		}
		return this.bfrGroupByWeek;
	}


	@JsonIgnore
	public List<BodyMeasurementsPeriod> getBfrGroupByMonth() {
		if(this.bfrGroupByMonth == null){
			this.bfrGroupByMonth = BodyMeasurementsHelper.groupByMonth(BodyMeasurementsHelper.getBfrBmsFixed(this.bms), false);
		}
		return this.bfrGroupByMonth;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getBfrGroupByYear() {
		if(this.bfrGroupByYear == null){
			this.bfrGroupByYear = BodyMeasurementsHelper.groupByYear(BodyMeasurementsHelper.getBfrBmsFixed(this.bms), false);
		}
		return this.bfrGroupByYear;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getBustGroupByDay() {
		if(this.bustGroupByDay == null){
			this.bustGroupByDay = BodyMeasurementsHelper.groupByDay(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getBust()>0;
				}
			}), false);
		}
		return this.bustGroupByDay;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getBustGroupByWeek() {
		if(this.bustGroupByWeek == null){
			this.bustGroupByWeek = BodyMeasurementsHelper.groupByWeek(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getBust()>0;
				}
			}), false);
		}
		return this.bustGroupByWeek;
	}


	@JsonIgnore
	public List<BodyMeasurementsPeriod> getBustGroupByMonth() {
		if(this.bustGroupByMonth == null){
			this.bustGroupByMonth = BodyMeasurementsHelper.groupByMonth(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getBust()>0;
				}
			}), false);
		}
		return this.bustGroupByMonth;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getBustGroupByYear() {
		if(this.bustGroupByYear == null){
			this.bustGroupByYear = BodyMeasurementsHelper.groupByYear(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getBust()>0;
				}
			}), false);
		}
		return this.bustGroupByYear;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getWaistGroupByDay() {
		if(this.waistGroupByDay == null){
			this.waistGroupByDay = BodyMeasurementsHelper.groupByDay(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getWaist()>0;
				}
			}), false);
		}
		return this.waistGroupByDay;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getWaistGroupByWeek() {
		if(this.waistGroupByWeek == null){
			this.waistGroupByWeek = BodyMeasurementsHelper.groupByWeek(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getWaist()>0;
				}
			}), false);
		}
		return this.waistGroupByWeek;
	}


	@JsonIgnore
	public List<BodyMeasurementsPeriod> getWaistGroupByMonth() {
		if(this.waistGroupByMonth == null){
			this.waistGroupByMonth = BodyMeasurementsHelper.groupByMonth(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getWaist()>0;
				}
			}), false);
		}
		return this.waistGroupByMonth;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getWaistGroupByYear() {
		if(this.waistGroupByYear == null){
			this.waistGroupByYear = BodyMeasurementsHelper.groupByYear(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getWaist()>0;
				}
			}), false);
		}
		return this.waistGroupByYear;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getHipsGroupByDay() {
		if(this.hipsGroupByDay == null){
			this.hipsGroupByDay = BodyMeasurementsHelper.groupByDay(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getHips()>0;
				}
			}), false);
		}
		return this.hipsGroupByDay;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getHipsGroupByWeek() {
		if(this.hipsGroupByWeek == null){
			this.hipsGroupByWeek = BodyMeasurementsHelper.groupByWeek(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getHips()>0;
				}
			}), false);
		}
		return this.hipsGroupByWeek;
	}


	@JsonIgnore
	public List<BodyMeasurementsPeriod> getHipsGroupByMonth() {
		if(this.hipsGroupByMonth == null){
			this.hipsGroupByMonth = BodyMeasurementsHelper.groupByMonth(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getHips()>0;
				}
			}), false);
		}
		return this.hipsGroupByMonth;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getHipsGroupByYear() {
		if(this.hipsGroupByYear == null){
			this.hipsGroupByYear = BodyMeasurementsHelper.groupByYear(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getHips()>0;
				}
			}), false);
		}
		return this.hipsGroupByYear;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getThighGroupByDay() {
		if(this.thighGroupByDay == null){
			this.thighGroupByDay = BodyMeasurementsHelper.groupByDay(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getThigh()>0;
				}
			}), false);
		}
		return this.thighGroupByDay;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getThighGroupByWeek() {
		if(this.thighGroupByWeek == null){
			this.thighGroupByWeek = BodyMeasurementsHelper.groupByWeek(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getThigh()>0;
				}
			}), false);
		}
		return this.thighGroupByWeek;
	}


	@JsonIgnore
	public List<BodyMeasurementsPeriod> getThighGroupByMonth() {
		if(this.thighGroupByMonth == null){
			this.thighGroupByMonth = BodyMeasurementsHelper.groupByMonth(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getThigh()>0;
				}
			}), false);
		}
		return this.thighGroupByMonth;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getThighGroupByYear() {
		if(this.thighGroupByYear == null){
			this.thighGroupByYear = BodyMeasurementsHelper.groupByYear(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getThigh()>0;
				}
			}), false);
		}
		return this.thighGroupByYear;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getShinGroupByDay() {
		if(this.shinGroupByDay == null){
			this.shinGroupByDay = BodyMeasurementsHelper.groupByDay(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getShin()>0;
				}
			}), false);
		}
		return this.shinGroupByDay;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getShinGroupByWeek() {
		if(this.shinGroupByWeek == null){
			this.shinGroupByWeek = BodyMeasurementsHelper.groupByWeek(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getShin()>0;
				}
			}), false);
		}
		return this.shinGroupByWeek;
	}


	@JsonIgnore
	public List<BodyMeasurementsPeriod> getShinGroupByMonth() {
		if(this.shinGroupByMonth == null){
			this.shinGroupByMonth = BodyMeasurementsHelper.groupByMonth(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getShin()>0;
				}
			}), false);
		}
		return this.shinGroupByMonth;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getShinGroupByYear() {
		if(this.shinGroupByYear == null){
			this.shinGroupByYear = BodyMeasurementsHelper.groupByYear(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getShin()>0;
				}
			}), false);
		}
		return this.shinGroupByYear;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getUpperArmGroupByDay() {
		if(this.upperArmGroupByDay == null){
			this.upperArmGroupByDay = BodyMeasurementsHelper.groupByDay(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getUpperArm()>0;
				}
			}), false);
		}
		return this.upperArmGroupByDay;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getUpperArmGroupByWeek() {
		if(this.upperArmGroupByWeek == null){
			this.upperArmGroupByWeek = BodyMeasurementsHelper.groupByWeek(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getUpperArm()>0;
				}
			}), false);
		}
		return this.upperArmGroupByWeek;
	}


	@JsonIgnore
	public List<BodyMeasurementsPeriod> getUpperArmGroupByMonth() {
		if(this.upperArmGroupByMonth == null){
			this.upperArmGroupByMonth = BodyMeasurementsHelper.groupByMonth(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getUpperArm()>0;
				}
			}), false);
		}
		return this.upperArmGroupByMonth;
	}

	@JsonIgnore
	public List<BodyMeasurementsPeriod> getUpperArmGroupByYear() {
		if(this.upperArmGroupByYear == null){
			this.upperArmGroupByYear = BodyMeasurementsHelper.groupByYear(BodyMeasurementsHelper.getLengthBmsFixed(this.bms, new MeasurementFilter(){
				@Override
				public boolean accept(BodyMeasurements bm) {
					return bm.getUpperArm()>0;
				}
			}), false);
		}
		return this.upperArmGroupByYear;
	}

	@JsonIgnore
	public final BodyMeasurements getBodyMeasurementsByDay(Date date){
		if(date != null){
			for(int t = 0;t<this.bms.size();t++){
				BodyMeasurements bm = this.bms.get(t);
				if(TimeUtils.isSameDay(bm.getDate(), date)) return bm;
			}
		}
		return new BodyMeasurements(date);
	}

	@JsonIgnore
	public BodyMeasurements getHint() {
		return hint;
	}

	/**
	 * Getter for the hasSynced flag that the static setBms sets.
	 */
	public boolean isHasSynced() {
		return hasSynced;
	}

	public void setHasSynced(boolean hasSynced) {
		this.hasSynced = hasSynced;
	}

	@Deprecated
	public void setBms(List<BodyMeasurements> bms) {
		this.bms.clear();
		if(bms != null) this.bms.addAll(bms);
	}

	/**
	 * Returns the internal list itself, so changes made through it skip reset and leave the
	 * derived lists as they were.
	 */
	public List<BodyMeasurements> getBms() {
		return bms;
	}
}
