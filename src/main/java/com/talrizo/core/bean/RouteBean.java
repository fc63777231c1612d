/*
 * Describes one run: its mode, a run goal, totals for distance, time, calories and average pace,
 * and the segments that make up the route. The MODE constants are the values mode takes and the
 * values getModelDesc turns into display labels. A new bean starts in free mode with every total
 * at 0 and no segment list.
 */
package com.talrizo.core.bean;

import java.util.List;

public class RouteBean extends BaseBean {

    /** 自由跑 */
	public static final int MODE_FREE = 0;
	
	/** 卡路里跑 */
	public static final int MODE_KCAL = 1;
	
	/** 公里跑 */
	public static final int MODE_KILOMETRE = 2;
	
	/** 时间跑 */
	public static final int MODE_TIME = 3;

    /**
     * Defaults to MODE_FREE, so a bean that is never given a mode reads as a free run.
     */
    private int mode = MODE_FREE;
	private int version = 0;
	
	/** 计划跑量 */
	private int runGoal = 0;
	
	/** 总里程数 */
	private double distance = 0;

	/** 总时间 */
	private long time = 0;

	/** 总热量消耗 */
	private long kcal = 0;

	/** 平均配速 */
	private long spk = 0;

	private List<RouteSegBean> segs;

    public double getDistance() {
        return distance;
    }

    public long getKcal() {
        return kcal;
    }

    public int getMode() {
        return mode;
    }

    public int getRunGoal() {
        return runGoal;
    }

    public List<RouteSegBean> getSegs() {
        return segs;
    }

    public long getSpk() {
        return spk;
    }

    public long getTime() {
        return time;
    }

    public int getVersion() {
        return version;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setKcal(long kcal) {
        this.kcal = kcal;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRunGoal(int runGoal) {
        this.runGoal = runGoal;
    }

    public void setSegs(List<RouteSegBean> segs) {
        this.segs = segs;
    }

    public void setSpk(long spk) {
        this.spk = spk;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Maps a mode to its Chinese label; for example, MODE_KILOMETRE (2) gives the kilometre-run
     * label. Any value outside 0 to 3 returns null, so callers must handle null.
     */
    public static final String getModelDesc(int runModel) {
        switch (runModel) {
        case MODE_FREE:
            return "自由跑";
        case MODE_KCAL:
            return "卡路里跑";
        case MODE_KILOMETRE:
            return "公里跑";
        case MODE_TIME:
            return "时间跑";
        default:
            return null;
        }
    }
}
