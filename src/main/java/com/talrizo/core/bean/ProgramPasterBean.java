/*
 * Describes one paster item: a display window given by start and end times, two GPS points as
 * strings, program ids as one string, a photo, a duration, and optional gender and vipShow values.
 * Everything is stored as given, with no parsing or range checks.
 */
package com.talrizo.core.bean;

public class ProgramPasterBean extends BaseBean {

    /**
     * startTime and endTime are plain longs, and nothing here orders them.
     */
    private long startTime;
    private long endTime;
    private String gpsPoint1;
    private String gpsPoint2;
    /**
     * One String, not a list as in ProgramCategoryBean, so any splitting is left to callers.
     */
    private String programIds;
    private String photo;
    private int duration;
    /**
     * gender and vipShow are boxed Integers, so null (unset) is kept apart from 0.
     */
    private Integer gender;
    private Integer vipShow;

    public ProgramPasterBean() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getGpsPoint1() {
        return gpsPoint1;
    }

    public void setGpsPoint1(String gpsPoint1) {
        this.gpsPoint1 = gpsPoint1;
    }

    public String getGpsPoint2() {
        return gpsPoint2;
    }

    public void setGpsPoint2(String gpsPoint2) {
        this.gpsPoint2 = gpsPoint2;
    }

    public String getProgramIds() {
        return programIds;
    }

    public void setProgramIds(String programIds) {
        this.programIds = programIds;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Integer getVipShow() {
        return vipShow;
    }

    public void setVipShow(Integer vipShow) {
        this.vipShow = vipShow;
    }
}
