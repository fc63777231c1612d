/*
 * Turns body measurement records into period lists (day, week, month, year) ordered newest first,
 * and extends such lists with empty periods so consecutive entries have no gaps. groupBy* collect
 * records per period key through fillMap and sort the periods; addData* then append a page of
 * periods to a running list, padding missing periods between the current time and the data. The
 * remaining helpers filter lists produced by JsonUtil.copyList by weight, by a nonzero getBfr
 * value or by a caller's MeasurementFilter, and sort records by date.
 */
package com.talrizo.core.business.common;

import com.talrizo.core.bean.body.BodyMeasurements;
import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BodyMeasurementsHelper {
	/**
	 * Appends each period of data to list, filling gaps with empty day periods. data must be
	 * newest first, since gaps are filled by stepping backward from the list's last entry.
	 * Example: today is day 10, list is empty, data holds days 8 and 5; day 10 is added first,
	 * then 9, then 8, then 7 and 6, then 5, with 10, 9, 7 and 6 empty. Does nothing when either
	 * list is null.
	 */
	public static final void addDataDay(List<BodyMeasurementsPeriod> list, List<BodyMeasurementsPeriod> data) {
		if (list != null && data != null) {

			Date today = new Date();

			for (BodyMeasurementsPeriod measurementsPeriod : data) {
				Date date = BodyMeasurementsPeriod.getDayKeyTime(measurementsPeriod);

				// Only for the first period of an empty list: if that period is earlier than
				// today, an empty period for today is put in front so the list starts at the
				// current day.
				if (list.size() == 0) {

					if (date.compareTo(today) < 0) {
						if (!com.talrizo.core.util.TimeUtils.isToday(date.getTime())) {
							BodyMeasurementsPeriod todayPeriod = new BodyMeasurementsPeriod();
							todayPeriod.setKey(TimeUtils.getDayKey(new Date()));
							list.add(todayPeriod);
						}
					}
				}

				if (list.size() != 0) {
					Date lastDate;
					// Steps one day back from the list's last entry and stops once that day is not
					// after the period's date or falls on the same day; every day skipped over
					// becomes an empty period.
					do {
						lastDate = com.talrizo.core.util.TimeUtils.timeAddDays(BodyMeasurementsPeriod.getDayKeyTime(list.get(list.size() - 1)), -1);
						if (lastDate.compareTo(date) <= 0)
							break;

						if (com.talrizo.core.util.TimeUtils.isSameDay(date, lastDate))
							break;

						BodyMeasurementsPeriod addPeriod = new BodyMeasurementsPeriod();
						addPeriod.setKey(TimeUtils.getDayKey(lastDate));

						list.add(addPeriod);
					} while (true);

				}

				list.add(measurementsPeriod);
			}

			// A list holding a single period gets an empty one for the previous day, so it ends
			// with at least two entries; an empty list stays empty.
			if (list.size() == 1) {
				Date lastDate = BodyMeasurementsPeriod.getDayKeyTime(list.get(list.size() - 1));
				lastDate = com.talrizo.core.util.TimeUtils.timeAddDays(lastDate, -1);
				BodyMeasurementsPeriod addPeriod = new BodyMeasurementsPeriod();
				addPeriod.setKey(TimeUtils.getDayKey(lastDate));
				list.add(addPeriod);
			}
		}
	}

	/**
	 * Same padding as addDataDay, but per month: the current month is put in front, and gaps are
	 * filled with getPreMonth steps and stopped by isSameMonth.
	 */
	public static final void addDataMonth(List<BodyMeasurementsPeriod> list, List<BodyMeasurementsPeriod> data) {
		if (list != null && data != null) {

			Date today = new Date();

			for (BodyMeasurementsPeriod measurementsPeriod : data) {
				Date date = BodyMeasurementsPeriod.getMonthKeyTime(measurementsPeriod);

				if (list.size() == 0) {

					if (date.compareTo(today) < 0) {
						if (!com.talrizo.core.util.TimeUtils.isCurrentMonth(date.getTime())) {
							BodyMeasurementsPeriod todayPeriod = new BodyMeasurementsPeriod();
							todayPeriod.setKey(TimeUtils.getMonthKey(new Date()));
							list.add(todayPeriod);
						}
					}
				}

				if (list.size() != 0) {
					Date lastDate;
					do {
						lastDate = com.talrizo.core.util.TimeUtils.getPreMonth(BodyMeasurementsPeriod.getMonthKeyTime(list.get(list.size() - 1)));
						if (lastDate.compareTo(date) <= 0)
							break;

						if (com.talrizo.core.util.TimeUtils.isSameMonth(date, lastDate))
							break;

						BodyMeasurementsPeriod addPeriod = new BodyMeasurementsPeriod();
						addPeriod.setKey(TimeUtils.getMonthKey(lastDate));

						list.add(addPeriod);
					} while (true);

				}

				list.add(measurementsPeriod);
			}

			if (list.size() == 1) {
				Date lastDate = BodyMeasurementsPeriod.getMonthKeyTime(list.get(list.size() - 1));
				lastDate = com.talrizo.core.util.TimeUtils.getPreMonth(lastDate);
				BodyMeasurementsPeriod addPeriod = new BodyMeasurementsPeriod();
				addPeriod.setKey(TimeUtils.getMonthKey(lastDate));
				list.add(addPeriod);
			}
		}
	}

	/**
	 * Same padding as addDataDay, but per week: the current week is put in front, and gaps are
	 * filled by going back seven days at a time, stopped by isSameWeek.
	 */
	public static final void addDataWeek(List<BodyMeasurementsPeriod> list, List<BodyMeasurementsPeriod> data) {
		if (list != null && data != null) {

			Date today = new Date();

			for (BodyMeasurementsPeriod measurementsPeriod : data) {
				Date date = BodyMeasurementsPeriod.getWeekKeyTime(measurementsPeriod);

				if (list.size() == 0) {

					if (date.compareTo(today) < 0) {
						if (!com.talrizo.core.util.TimeUtils.isCurrentWeek(date.getTime())) {
							BodyMeasurementsPeriod todayPeriod = new BodyMeasurementsPeriod();
							todayPeriod.setKey(TimeUtils.getWeekKey(new Date()));
							list.add(todayPeriod);
						}
					}
				}

				if (list.size() != 0) {
					Date lastDate;
					do {
						lastDate = com.talrizo.core.util.TimeUtils.timeAddDays(BodyMeasurementsPeriod.getWeekKeyTime(list.get(list.size() - 1)), -7);
						if (lastDate.compareTo(date) <= 0)
							break;

						if (com.talrizo.core.util.TimeUtils.isSameWeek(date, lastDate))
							break;

						BodyMeasurementsPeriod addPeriod = new BodyMeasurementsPeriod();
						addPeriod.setKey(TimeUtils.getWeekKey(lastDate));

						list.add(addPeriod);
					} while (true);

				}

				list.add(measurementsPeriod);
			}

			if (list.size() == 1) {
				Date lastDate = BodyMeasurementsPeriod.getWeekKeyTime(list.get(list.size() - 1));
				lastDate = com.talrizo.core.util.TimeUtils.timeAddDays(lastDate, -7);
				BodyMeasurementsPeriod addPeriod = new BodyMeasurementsPeriod();
				addPeriod.setKey(TimeUtils.getWeekKey(lastDate));
				list.add(addPeriod);
			}
		}
	}

	/**
	 * Finds or creates the period for key and appends the measurement to it; a LinkedHashMap
	 * caller keeps the periods in first-seen key order.
	 */
	public static final void fillMap(Map<String, BodyMeasurementsPeriod> map, String key, BodyMeasurements bm) {
		BodyMeasurementsPeriod bmp = map.get(key);
		if (bmp == null) {
			bmp = new BodyMeasurementsPeriod();
			bmp.setKey(key);
			map.put(key, bmp);
		}
		bmp.getData().add(bm);
	}

	/**
	 * Walks the copied list from its end and inserts each kept record at the front, so records
	 * with a nonzero getBfr value keep their original order. Returns an empty list for null or
	 * empty input.
	 */
	public static final LinkedList<BodyMeasurements> getBfrBmsFixed(List<BodyMeasurements> bms) {
		LinkedList<BodyMeasurements> bmsBfrFixed = new LinkedList<BodyMeasurements>();
		if (bms != null && bms.size() > 0) {
			List<BodyMeasurements> bms2 = JsonUtil.copyList(bms, BodyMeasurements.class);
			for (int i = bms2.size() - 1; i >= 0; i--) {
				BodyMeasurements bm = bms2.get(i);
				if (bm.getBfr() != 0) {
					bmsBfrFixed.add(0, bm);
				}
			}
		}
		return bmsBfrFixed;
	}

	public static interface MeasurementFilter

	{
		public boolean accept(BodyMeasurements bms);
	}

	/**
	 * A null filter keeps every record; otherwise only records the filter accepts are kept, in
	 * input order.
	 */
	public static final ArrayList<BodyMeasurements> getLengthBmsFixed(List<BodyMeasurements> bms, MeasurementFilter filter) {
		ArrayList<BodyMeasurements> bmsLengthFixed = new ArrayList<BodyMeasurements>();

		if (bms != null && bms.size() > 0) {
			List<BodyMeasurements> bms2 = JsonUtil.copyList(bms, BodyMeasurements.class);
			for (int i = 0; i < bms2.size(); i++) {
				BodyMeasurements bm = bms2.get(i);
				if (filter == null || filter.accept(bm)) {
					bmsLengthFixed.add(bm);
				}
			}
		}

		return bmsLengthFixed;
	}

	/**
	 * Keeps records whose weight is nonzero, in their original order, using the same back-to-front
	 * insertion as getBfrBmsFixed.
	 */
	public static final LinkedList<BodyMeasurements> getWeightBmsFixed(List<BodyMeasurements> bms) {
		LinkedList<BodyMeasurements> bmsWeightFixed = new LinkedList<BodyMeasurements>();
		if (bms != null && bms.size() > 0) {
			List<BodyMeasurements> bms2 = JsonUtil.copyList(bms, BodyMeasurements.class);
			for (int i = bms2.size() - 1; i >= 0; i--) {
				BodyMeasurements bm = bms2.get(i);

				if (bm.getWeight() != 0) {
					bmsWeightFixed.add(0, bm);
				}

			}
		}
		return bmsWeightFixed;
	}

	/**
	 * bms must not be null. Periods are sorted by comparing key strings in descending order, so
	 * they come out newest first only when day keys compare as strings in time order.
	 */
	public static final List<BodyMeasurementsPeriod> groupByDay(List<BodyMeasurements> bms, boolean origin) {
		Map<String, BodyMeasurementsPeriod> map = new LinkedHashMap<String, BodyMeasurementsPeriod>();

		for (BodyMeasurements bm : bms) {
			BodyMeasurementsHelper.fillMap(map, bm.getDayKey(), bm);
		}

		List<BodyMeasurementsPeriod> list = new ArrayList<BodyMeasurementsPeriod>(map.values());
		BodyMeasurementsPeriod.reset(list);

		Collections.sort(list, new Comparator<BodyMeasurementsPeriod>() {
			@Override
			public int compare(com.talrizo.core.bean.body.BodyMeasurementsPeriod lhs, com.talrizo.core.bean.body.BodyMeasurementsPeriod rhs) {
				return rhs.getKey().compareTo(lhs.getKey());
			}
		});

		if (origin)
			list.size();

		return list;
	}

	public static final List<BodyMeasurementsPeriod> groupByMonth(List<BodyMeasurements> bms, boolean origin) {
		Map<String, BodyMeasurementsPeriod> map = new LinkedHashMap<String, BodyMeasurementsPeriod>();

		for (BodyMeasurements bm : bms) {
			BodyMeasurementsHelper.fillMap(map, bm.getMonthKey(), bm);
		}

		List<BodyMeasurementsPeriod> list = new ArrayList<BodyMeasurementsPeriod>(map.values());
		BodyMeasurementsPeriod.reset(list);

		Collections.sort(list, new Comparator<BodyMeasurementsPeriod>() {
			@Override
			public int compare(com.talrizo.core.bean.body.BodyMeasurementsPeriod lhs, com.talrizo.core.bean.body.BodyMeasurementsPeriod rhs) {
				return rhs.getKey().compareTo(lhs.getKey());
			}
		});

		if (origin)
			list.size();

		return list;
	}

	public static final List<BodyMeasurementsPeriod> groupByWeek(List<BodyMeasurements> bms, boolean origin) {
		Map<String, BodyMeasurementsPeriod> map = new LinkedHashMap<String, BodyMeasurementsPeriod>();

		for (BodyMeasurements bm : bms) {
			BodyMeasurementsHelper.fillMap(map, bm.getWeekKey(), bm);
		}

		List<BodyMeasurementsPeriod> list = new ArrayList<BodyMeasurementsPeriod>(map.values());

		BodyMeasurementsPeriod.reset(list);

		// Week keys are compared as integers, larger first; if either key fails to parse, the pair
		// counts as equal and keeps no defined order.
		Collections.sort(list, new Comparator<BodyMeasurementsPeriod>() {
			@Override
			public int compare(com.talrizo.core.bean.body.BodyMeasurementsPeriod lhs, com.talrizo.core.bean.body.BodyMeasurementsPeriod rhs) {

				try {
					Integer ln = Integer.parseInt(lhs.getKey());
					Integer rn = Integer.parseInt(rhs.getKey());

					return rn.compareTo(ln);
				} catch (Exception e) {
				}
				return 0;
			}
		});

		if (origin)
			list.size();

		return list;
	}

	/**
	 * Same grouping as groupByDay, keyed by each record's year key and sorted by descending key
	 * string.
	 */
	public static final List<BodyMeasurementsPeriod> groupByYear(List<BodyMeasurements> bms, boolean origin) {
		Map<String, BodyMeasurementsPeriod> map = new LinkedHashMap<String, BodyMeasurementsPeriod>();

		for (BodyMeasurements bm : bms) {
			BodyMeasurementsHelper.fillMap(map, bm.getYearKey(), bm);
		}

		List<BodyMeasurementsPeriod> list = new ArrayList<BodyMeasurementsPeriod>(map.values());
		BodyMeasurementsPeriod.reset(list);

		Collections.sort(list, new Comparator<BodyMeasurementsPeriod>() {
			@Override
			public int compare(com.talrizo.core.bean.body.BodyMeasurementsPeriod lhs, com.talrizo.core.bean.body.BodyMeasurementsPeriod rhs) {
				return rhs.getKey().compareTo(lhs.getKey());
			}
		});

		if (origin)
			list.size();

		return list;
	}

	/**
	 * Sorts in place, newest date first; a null list is ignored.
	 */
	public static final void sort(List<BodyMeasurements> bms) {
		if (bms != null) {
			Collections.sort(bms, new Comparator<BodyMeasurements>() {
				@Override
				public int compare(BodyMeasurements lhs, BodyMeasurements rhs) {
					return rhs.getDate().compareTo(lhs.getDate());
				}
			});
		}
	}
}
