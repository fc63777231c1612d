/*
 * Formats, parses and compares times for display and for string keys that group times by day,
 * month, year and week. Day, month and year keys come from shared SimpleDateFormat fields and
 * parse back to period start and end instants. Week keys and the long form of isSameDay instead
 * count fixed-length blocks from a constant millisecond anchor. Methods that use the shared
 * formatters are synchronized on the class because SimpleDateFormat keeps mutable state; direct
 * use of the public fields bypasses that lock. The rest builds Chinese or resource-based text for
 * weekdays, durations and relative ages.
 */
package com.talrizo.core.util;

import com.talrizo.core.R;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	/**
	 * A null date gives null; otherwise a yyyy-MM-dd key in the default time zone, which
	 * getStartTimeByDayKey parses back.
	 */
	static final synchronized  public String getDayKey(Date date) {
		if (date == null)
			return  null;
		return TimeUtils.dayKeyFormat.format(date);
	}

	static final synchronized public String getDayKey(long time) {
		return TimeUtils.dayKeyFormat.format(time);
	}

	/**
	 * 按 pattern 格式化时间, date 为空时按 0 处理
	 * 
	 * @param format
	 * @param s
	 * @return
	 */
	static final public CharSequence format(CharSequence format, Date s) {
		if (s == null)
			s = new Date(0);
		return DateFormat.format(format, s);
	}

	static final public CharSequence format(CharSequence format, long s) {
		return DateFormat.format(format, s);
	}

	/**
	 * Reads Calendar.DAY_OF_WEEK in the default time zone, where 1 is Sunday and 7 is Saturday.
	 */
	static final public String formatDayInWeek(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return formatDayInWeek(c.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * Maps Calendar numbering to the Chinese weekday character, Sunday (1) to 日 and 2–7 to 一–六;
	 * any other value gives an empty string.
	 */
	static final public String formatDayInWeek(int intDay) {
		switch (intDay) {
		case 2:
			return "一";
		case 3:
			return "二";
		case 4:
			return "三";
		case 5:
			return "四";
		case 6:
			return "五";
		case 7:
			return "六";
		case 1:
			return "日";
		default:
			return "";
		}
	}

	static final public String getDayInWeekChinese(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Subtracts one so Monday passes 1 and Saturday 6; Sunday passes 0 to
		// FormatUtil.numToChinese.
		return "星期" + FormatUtil.numToChinese(c.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/**
	 * Splits the duration into hours within a day, minutes and seconds, then substitutes tokens.
	 * Two-letter tokens are replaced before their one-letter forms so "hh" isn't taken as two h
	 * tokens; e.g. 3,725,000 ms with "hh:mm:ss" gives "01:02:05". Whole days do not appear, since
	 * h is the remainder after days.
	 */
	static final public String formatDuration(String format, long duration) {
		long d = duration / (1000 * 60 * 60 * 24);
		long h = duration % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
		long m = duration % (1000 * 60 * 60) / (1000 * 60);
		long s = (duration % (1000 * 60)) / 1000;

		return format
				.replaceAll("kk",
						h < 10 ? ("0" + h) : String.valueOf(h))
				.replaceAll("k", String.valueOf(h))
				.replaceAll("hh",
						h < 10 ? ("0" + h) : String.valueOf(h))
				.replaceAll("h", String.valueOf(h))
				.replaceAll("mm",
						m < 10 ? ("0" + m) : String.valueOf(m))
				.replaceAll("m", String.valueOf(m))
				.replaceAll("ss",
						s < 10 ? ("0" + s) : String.valueOf(s))
				.replaceAll("s", String.valueOf(s));
	}
	/**
	 * Reports the minutes of the hours-and-minutes part, rounded up when any seconds remain. For
	 * example, 3,661,000 ms gives h=1, m=1+60=61, s=1, so 62. Whole days are not added, and "mm"
	 * is not zero-padded.
	 */
	static final public String formatDurationMunites(String format, long duration) {
		long d = duration / (1000 * 60 * 60 * 24);
		long h = duration % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
		long m = duration % (1000 * 60 * 60) / (1000 * 60) +h*60;
		long s = (duration % (1000 * 60)) / 1000;
		if (s>0) {
			m++;
		}
		return format
				.replaceAll("mm",
						m < 10 ? ("" + m) : String.valueOf(m))
				.replaceAll("m", String.valueOf(m));
	}
	/**
	 * 根据天数Key，获得这一天的第一秒的时间
	 * 
	 * @param dayKey
	 * @return
	 */
	static final synchronized public Date getStartTimeByDayKey(String dayKey) {
		try {
			return TimeUtils.dayKeyFormat.parse(dayKey);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 根据天数Key，获得这一天的最后一秒的时间
	 * 
	 * @param dayKey
	 * @return
	 */
	static final synchronized public Date getEndTimeByDayKey(String dayKey) {
		try {
			Date d = TimeUtils.dayKeyFormat.parse(dayKey);
			return new Date(d.getTime() + 3600 * 24 * 1000 - 1);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Lenient by default and tied to the default time zone; parse accepts keys whose fields
	 * overflow, which getEndTimeByMonthKey depends on.
	 */
	final static public SimpleDateFormat dayKeyFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	final static public SimpleDateFormat monthKeyFormat = new SimpleDateFormat(
			"yyyy-MM");
	final static public SimpleDateFormat yearKeyFormat = new SimpleDateFormat(
			"yyyy");

	public static final SimpleDateFormat tclPayTimeFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	public static final SimpleDateFormat huanPayTimeFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/**
	 * Counts calendar days from now to t by DAY_OF_YEAR, ignoring time of day. The same year gives
	 * d2 - d1, which is negative for earlier days; any later year is counted as if it were the
	 * next one, and an earlier year gives 0. For example, day 360 of a 365-day year to day 5 of
	 * the next gives 365 - 360 + 5 = 10.
	 */
	static final public int dayTillNow(Context context, Long t) {
		if (t == null)
			return 0;
		final Calendar nowday = Calendar.getInstance();
		final Calendar theday = Calendar.getInstance();
		theday.setTimeInMillis(t);

		final int y1 = nowday.get(Calendar.YEAR);
		final int y2 = theday.get(Calendar.YEAR);

		if (y2 - y1 < 0)
			return 0;

		final int d1 = nowday.get(Calendar.DAY_OF_YEAR);
		final int d2 = theday.get(Calendar.DAY_OF_YEAR);

		if (y1 == y2) {
			return d2 - d1;
		} else {
			return nowday.getActualMaximum(Calendar.DAY_OF_YEAR) - d1 + d2;
		}
	}

	static final public int dayTillToday(Context context, Long t) {
		if (t == null)
			return 0;
		final Calendar today = Calendar.getInstance();
		// Anchors at today's midnight; DAY_OF_YEAR is the same at any time of day, so results
		// match dayTillNow.
		today.setTimeInMillis(getDayStartTime(System.currentTimeMillis()));
		final Calendar theday = Calendar.getInstance();
		theday.setTimeInMillis(t);

		final int y1 = today.get(Calendar.YEAR);
		final int y2 = theday.get(Calendar.YEAR);

		if (y2 - y1 < 0)
			return 0;

		final int d1 = today.get(Calendar.DAY_OF_YEAR);
		final int d2 = theday.get(Calendar.DAY_OF_YEAR);

		if (y1 == y2) {
			return d2 - d1;
		} else {
			return today.getActualMaximum(Calendar.DAY_OF_YEAR) - d1 + d2;
		}
	}

	static final synchronized public String getMonthKey(long time) {
		return TimeUtils.monthKeyFormat.format(time);
	}

	static final synchronized public String getMonthKey(Date date) {
		if (date == null)
			return null;
		return TimeUtils.monthKeyFormat.format(date);
	}

	static final public String getMonthDesc(String pattern, Date date) {
		// Reads only the 0-based month plus one, so a March date gives "3月"; pattern is not used.
		return date.getMonth() + 1 + "月";
	}

	static final public boolean isCurrentMonth(Date date) {
		if (date == null) return false;
		// Compares yyyy-MM keys, so the year must match as well.
		return TimeUtils.getMonthKey(date.getTime()).equals(TimeUtils.getMonthKey(new Date()));
	}

	static final public boolean isCurrentMonth(long time) {
		return TimeUtils.getMonthKey(time).equals(TimeUtils.getMonthKey(new Date()));
	}

	
	
	static final synchronized public String getTclPayTimeKey(long time) {
		return TimeUtils.tclPayTimeFormat.format(time);
	}
	
	static final synchronized public String getHuanPayTimeKey(long time) {
		return TimeUtils.huanPayTimeFormat.format(time);
	}

	final static public SimpleDateFormat jdTimestampFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	static final synchronized public String getJdTimestamp(long time) {
		return TimeUtils.jdTimestampFormat.format(time);
	}
	
	/**
	 * Relies on Date's lenient setters. When the target month lacks the day, the date rolls into
	 * the original month, which the equality test detects, and setDate(0) steps back to the
	 * target's last day. For example, day 31 moved into a 30-day month becomes day 1 of the
	 * original month, then day 30. January needs no check because December has 31 days.
	 */
	static final public Date getPreMonth(Date date) {
		Date d = new Date(date.getTime());
		if (d.getMonth() == 0) {
			d.setYear(date.getYear() - 1);
			d.setMonth(11);
		}
		else {
			d.setMonth(date.getMonth() - 1);
			if (d.getMonth() == date.getMonth())
				d.setDate(0);
		}
		return d;
	}

	/**
	 * Same rollover handling: when the day overflows the next month, the month lands one further
	 * ahead and setDate(0) returns to that month's last day, e.g. day 31 into a 30-day month gives
	 * day 30. December moves to January of the next year, which has 31 days.
	 */
	static final public Date getNextMonth(Date date) {
		Date d = new Date(date.getTime());
		if (d.getMonth() == 11) {
			d.setYear(date.getYear() + 1);
			d.setMonth(0);
		}
		else {
			d.setMonth(date.getMonth() + 1);
			if (d.getMonth() != date.getMonth() + 1)
				d.setDate(0);
		}
		return d;
	}

	static final synchronized public Date getStartTimeByMonthKey(String monthKey) {
		try {
			return TimeUtils.monthKeyFormat.parse(monthKey);
		} catch (Exception e) {
			return null;
		}
	}

	static final synchronized public Date getEndTimeByMonthKey(String monthKey) {
		// Builds a key for the following month without zero padding and relies on lenient parsing,
		// e.g. "yyyy-12" becomes month 13, which parses to January of the next year. The result is
		// the first instant of the next month. Keys shorter than seven characters or with a
		// non-numeric month throw here, outside the try.
		int month = Integer.valueOf(monthKey.substring(5, 7))+1;
		monthKey = monthKey.substring(0, 5)+month;
		try {
			return TimeUtils.monthKeyFormat.parse(monthKey);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 604,800,000 ms, small enough for int arithmetic; it is widened to long when combined with
	 * the long time or the week number.
	 */
	private static final long WEEK_UNIT = 7 * 24 * 60 * 60 * 1000;

	static final public String getWeekKey(Date date) {
		if (date == null)
			return null;
		return getWeekKey(date.getTime());
	}

	static final public boolean isCurrentWeek(long time) {
			return TimeUtils.getWeekKey(time).equals(TimeUtils.getWeekKey(new Date()));
	}
	
	static final public boolean isCurrentWeek(Date date) {
		if (date == null) return false;
			return TimeUtils.getWeekKey(date.getTime()).equals(TimeUtils.getWeekKey(new Date()));
	}

	/**
	 * Boundaries fall at the anchor's instant every week regardless of local zone, and division
	 * truncates toward zero, so times less than a week before the anchor also give "0"; anchor
	 * plus 10 days gives 10/7 = "1".
	 */
	static final public String getWeekKey(long time) {
		// 自 1433001600000L 起按整周计数
		return String.valueOf((time-1433001600000L)/WEEK_UNIT);
	}

	/**
	 * Renders the first and last instants of the date's week with pattern, joined by "-"; a null
	 * date gives a null key, which Integer.valueOf rejects by throwing.
	 */
	static final public String getWeekDesc(String pattern, Date date) {
		String weekKey = TimeUtils.getWeekKey(date);
		Date d1 = TimeUtils.getStartTimeByWeekKey(weekKey);
		Date d2 = TimeUtils.getEndTimeByWeekKey(weekKey);
		return DateFormat.format(pattern, d1) + "-"
				+ DateFormat.format(pattern, d2);
	}

	static final public boolean isSameWeek(Date date1, Date date2) {
		if (date1==null || date2==null) return false;
		return TimeUtils.getWeekKey(date1.getTime()).equals(
				TimeUtils.getWeekKey(date2.getTime()));
	}

	static final public Date getStartTimeByWeekKey(String weekKey) {
		// Inverse of getWeekKey for non-negative keys: the start is the anchor plus key weeks, and
		// the end method adds one more week minus 1 ms.
		long d =1433001600000L+ Integer.valueOf(weekKey)*WEEK_UNIT;
		return new Date(d);
	}
	static final public Date getEndTimeByWeekKey(String weekKey){
		long d =1433001600000L + (Integer.valueOf(weekKey)+1)*WEEK_UNIT -1 ;
		return new Date(d);
	}
	
	static final synchronized public Date getStartTimeByYearKey(String yearKey) {
		try {
			return TimeUtils.yearKeyFormat.parse(yearKey);
		} catch (Exception e) {
			return null;
		}
	}

	static final public Date getEndTimeByYearKey(String yearKey) {
		try {
			// An unparsable key leaves d null; c.setTime then throws, which the catch turns into
			// null.
			Date d = getStartTimeByYearKey(yearKey);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			c.add(Calendar.YEAR, 1);
			c.setTimeInMillis(c.getTimeInMillis() - 1);
			return c.getTime();
		} catch (Exception e) {
			return null;
		}
	}

	static final synchronized public String getYearKey(Date date) {
		if (date == null)
			return null;
		return TimeUtils.yearKeyFormat.format(date);
	}

	static final synchronized public String getYearKey(long time) {
		return TimeUtils.yearKeyFormat.format(time);
	}

	
	static final public boolean isCurrentYear(Date date) {
		if (date == null) return false;
		return TimeUtils.getYearKey(date).equals(TimeUtils.getYearKey(new Date()));
	}
	
	static final public boolean isCurrentYear(long time) {
		return TimeUtils.getYearKey(time).equals(TimeUtils.getYearKey(new Date()));
	}
	
	static final public boolean isSameDay(long t1, long t2) {
		// Groups by 24-hour blocks from the week anchor in absolute milliseconds, so it can
		// disagree with isSameDay(Date), which compares local calendar fields.
		return (t1-1433001600000L)/TimeUtils.DAY_UNIT == (t2-1433001600000L)/TimeUtils.DAY_UNIT;
	}

	static final public boolean isSameMonth(Date date1, Date date2) {
		if (date1 == null || date2 == null)
			return false;
		return TimeUtils.getMonthKey(date1.getTime()).equals(TimeUtils.getMonthKey(date2.getTime()));
	}

	static final public boolean isSameYear(Date date1, Date date2) {
		if (date1 == null || date2 == null)
			return false;
		return TimeUtils.getYearKey(date1.getTime()).equals(TimeUtils.getYearKey(date2.getTime()));
	}

	static final public boolean isToday(Date date) {
		if (date == null)
			return false;
		return DateUtils.isToday(date.getTime());
	}
	
	static public final boolean isToday(long time) {
		return DateUtils.isToday(time);
	}

	static final public boolean isSaturday(long t) {
		Calendar instance = Calendar.getInstance();
		instance.setTimeInMillis(t);
		return (instance.get(Calendar.DAY_OF_WEEK) == 7);// 表示星期几
	}

	static final public boolean isSunDay(long t) {
		Calendar instance = Calendar.getInstance();
		instance.setTimeInMillis(t);
		return (instance.get(Calendar.DAY_OF_WEEK) == 1);
	}

	final static private long DAY_UNIT = 24 * 60 * 60 * 1000;

	/**
	 * No null check: a null argument makes Calendar.setTime throw.
	 */
	static final public boolean isSameDay(Date d1, Date d2) {

		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(d1);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(d2);

		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
				&& cal1.get(Calendar.DAY_OF_MONTH) == cal2
						.get(Calendar.DAY_OF_MONTH);
	}

	
	/**
	 * Calendar.add moves by calendar days in the default zone, keeping wall-clock time across
	 * daylight-saving changes; zero days returns time unchanged.
	 */
	static final public long timeAddDays(long time, int day) {
		if (day==0) return time;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.add(Calendar.DATE, day);
		return cal.getTimeInMillis();
	}
	
	static final public Date timeAddDays(Date beginTime2, int day) {
		// A null start gives the epoch rather than null.
		if (beginTime2 == null) return new Date(0);
		Calendar cal = Calendar.getInstance();
		cal.setTime(beginTime2);
		cal.add(Calendar.DATE, day);
		return cal.getTime();
	}

	static final public long getDayStartTime(long time) {
		Date d = new Date();
		// Milliseconds are cleared by the division because setHours, setMinutes and setSeconds
		// leave them untouched; the result is local midnight of that day.
		d.setTime(time / 1000 * 1000);
		d.setHours(0);
		d.setMinutes(0);
		d.setSeconds(0);
		return d.getTime();
	}

	static final public long getDayStartTime(Date date) {
		Date d = new Date();
		d.setTime(date.getTime() / 1000 * 1000);
		d.setHours(0);
		d.setMinutes(0);
		d.setSeconds(0);
		return d.getTime();
	}

	/**
	 * Once a larger unit is printed, each smaller one down to minutes follows even when zero,
	 * while seconds appear only when non-zero. So 3,600,000 ms gives "1小时0分钟", and under one
	 * second gives an empty string.
	 */
	static final public String timeDuration(long t) {
		long d = t / (1000 * 60 * 60 * 24);
		long h = t % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
		long m = t % (1000 * 60 * 60) / (1000 * 60);
		long s = (t % (1000 * 60)) / 1000;

		StringBuffer sb = new StringBuffer();
		if (d > 0) {
			sb.append(d + "天");
		}
		if (h > 0 || sb.length() > 0) {
			sb.append(h + "小时");
		}
		if (m > 0 || sb.length() > 0) {
			sb.append(m + "分钟");
		}
		if (s > 0) {
			sb.append(s + "秒");
		}
		return sb.toString();
	}

	 /**
	  * Hours are not wrapped at a day, so 90,061,000 ms gives "25:01:01".
	  */
	 static final public String timeDuration2(long t) {
	 long h = t / (1000 * 60 * 60);
	 long m = t % (1000 * 60 * 60) / (1000 * 60);
	 long s = (t % (1000 * 60)) / 1000;
	
	 return
	 new StringBuffer().append(String.format("%02d", h)).append(":").append(String.format("%02d",
	 m)).append(":").append(String.format("%02d", s)).toString();
	 }
	
	 static final public String timeDuration3(long t) {
		 if (t< 1000) return "00\u201c";
		 if (t == 60*1000) return "60\u201c";
		 long m = t % (1000 * 60 * 60) / (1000 * 60 );
		 long s = (t % (1000 * 60)) / 1000;
		
		 StringBuffer sb = new StringBuffer();
		 if (m > 0 || sb.length() > 0) {
			 sb.append(String.format("%02d", m)+"\u2018");
		 }
		 if (s > 0) {
			 if (sb.length()>0) {
				 sb.append(" ");
			 }
			 sb.append(String.format("%02d", s)+"\u201c");
		 }
		return sb.toString();
	 }
	 
	 
	 /**
	  * Shows only minutes within the hour and seconds; hours are dropped, so 3,661,000 ms gives
	  * "01:01".
	  */
	 static final public String timeDuration4(long t) {
		 long h = t / (1000 * 60 * 60);
		 long m = t % (1000 * 60 * 60) / (1000 * 60 );
		 long s = (t % (1000 * 60)) / 1000;
		
		 return
				 new StringBuffer().append(String.format("%02d", m)).append(":")
				 .append(String.format("%02d", s)).toString();
	 }

	 static final public String timeDuration5(long t) {
		 if (t < 1 * 60 * 1000) {
			 return "小于1分钟";
		 }
		 // Rounds to the nearest minute, where a remainder over 30 seconds adds one and exactly 30
		 // rounds down. For example, 5,431,000 ms (1 h 30 min 31 s) prints "1小时31分钟". Seconds are
		 // never printed, and zero minutes are omitted, so 3,600,000 ms gives "1小时".
		 if (t % (1 * 60 * 1000) > 30 * 1000) {
			 t+= 1 * 60 * 1000;
		 }
		 long d = t / (1000 * 60 * 60 * 24);
		 long h = t % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
		 long m = t % (1000 * 60 * 60) / (1000 * 60);
		 long s = (t % (1000 * 60)) / 1000;
		 
		 StringBuffer sb = new StringBuffer();
		 if (d > 0) {
			 sb.append(d + "天");
		 }
		 if (h > 0 || sb.length() > 0) {
			 sb.append(h + "小时");
		 }
		 if ( m> 0 ) {
			 sb.append(m + "分钟");
		 }
		 return sb.toString();
	 }

	public final static String timeTillNow(Context context, Date time) {
		// A null date is passed as 0, which the long form reports with the fixed unknown-time
		// text.
		return timeTillNow(context, time != null? time.getTime() : 0);
	}

	public final static String timeTillNow(Context context, long time) {
		if (time == 0) {
			return "未知时间";
		}
		final long now = System.currentTimeMillis();
		// Uses the coarsest unit whose threshold the age falls under (minutes, hours, or days
		// below ten days), each truncated; e.g. 150,000 ms ago gives 2 plus the minute suffix.
		// Future times use the unknown-time resource.
		long th = now - time;
		if (th < 0) {
			return context.getString(R.string.unknown_time);
		} else if (th < 60 * 1000) {
			return context.getString(R.string.just_now);
		} else if (th < 60 * 60 * 1000) {
			return (th / (60 * 1000)) + context.getString(R.string.x_minute_ago_suffix);
		} else if (th < 3600 * 24 * 1000) {
			return (th / (60 * 60 * 1000)) + context.getString(R.string.x_hour_ago_suffix);
		} else if (th < 3600 * 24 * 10 * 1000) {
			return (th / (3600 * 24 * 1000)) + context.getString(R.string.x_day_ago_suffix);
		}
		// Ten days or older shows month and day, adding the year only when it differs from the
		// current one.
		Date nowDate = new Date(now);
		Date thenDate = new Date(time);
		if (nowDate.getYear() == thenDate.getYear()) {
			return format("M月d日", thenDate).toString();
		} else {
			return format("yyyy年M月d日", thenDate).toString();
		}
	}

}
