/*
 * Bean pairing a start date with an int interval; both are plain fields with no checks, so
 * interval defaults to 0 and startDate to null.
 */
package com.talrizo.core.bean.syllabus;

import com.talrizo.core.bean.BaseBean;
import java.util.Date;

public class OffDate extends BaseBean {

    private int interval;
    private Date startDate;

    public OffDate() {
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
