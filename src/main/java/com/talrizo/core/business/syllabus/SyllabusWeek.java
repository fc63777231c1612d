/*
 * Groups plan days under a week key, which has a setter but no getter; the day list starts empty.
 */
package com.talrizo.core.business.syllabus;

import java.util.ArrayList;
import java.util.List;

public final class SyllabusWeek {

	String weekKey;

	List<SyllabusPlanDay> days = new ArrayList<SyllabusPlanDay>();

	public List<SyllabusPlanDay> getDays() {
		return days;
	}
	public void setDays(List<SyllabusPlanDay> days) {
		this.days = days;
	}
	public void setWeekKey(String weekKey) {
		this.weekKey = weekKey;
	}

}
