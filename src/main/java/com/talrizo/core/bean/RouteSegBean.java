/*
 * Stores one route segment's distance, time, calories and GPS points, and packs the points into
 * four-value integer arrays. calculateLocations keeps the first point's latitude, longitude, speed
 * and time as they are. It then calls calculateNext for each later point, with that first array as
 * the reference. ServerRouteSeg.parseLocations reverses this packing.
 */
package com.talrizo.core.bean;

import java.util.ArrayList;
import java.util.List;

/** 路线片段 */

public class RouteSegBean extends BaseBean {

	/** 该路段的总里程数 */
	private double distance = 0;
	
	/** 该路段的总时间 */
	private long time = 0;
	
	/** 总热量消耗 */
	private long kcal = 0;

	/** GPS点信息
	 * @see LocationBean*/
	private List<LocationBean> locations;	
	
	/** 第一个点保留原值，其后每个点计算出与第一个点的差值
	 * @return 计算结果。每个LocationBean计算后放入每个List的Integer[]数组中。各个数组元素的意义为：<br>
	 *<ol start='0'>
	 *<li>0-latLocation</li>
	 *<li>1-lonLocation</li>
	 *<li>2-speed</li>
	 *<li>3-runTime</li>
	 *</ol> 
	 */
	public List<Integer[]> calculateLocations() {
		// A null or empty locations list yields an empty list, never null.
		List<Integer[]> resultList = new ArrayList<Integer[]>();
		if(locations!=null&&locations.size()>0) {
			Integer[] lastOneMeasure = null;
			for(LocationBean bean : locations) {				
				// lastOneMeasure is assigned only once, so every later point is stored as a
				// difference from the first point, not from its neighbour.
				if(lastOneMeasure==null) {
					lastOneMeasure = new Integer[] {bean.getLatDm6(), bean.getLonDm6(), bean.getServerSpeed(), bean.getServerTime() };
					resultList.add(lastOneMeasure);
				}else {
					resultList.add(calculateNext(lastOneMeasure, bean.getLatDm6(), bean.getLonDm6(), bean.getServerSpeed(), bean.getServerTime()));
				}
			}
		}
		return resultList;
	}

	
	/** 对当前的数据计算出与给定数据的差值
	 * @param last 参照数据。
	 * @param latLocation
	 * @param lonLocation
	 * @param speed 
	 * @param runTime
	 * @return 当前数据。数组元素意义参见calculateLocations
	 * @see #calculateLocations
	 */
	public Integer[] calculateNext(Integer[] last, int latLocation, int lonLocation, int speed, int runTime) {
		// Latitude, longitude and time become differences from last, while speed is copied
		// unchanged. For example, last [100, 200, 3, 10] and a point (105, 198, 4, 15) give [5,
		// -2, 4, 5]. With last null, the raw values are returned.
		Integer[] ret = new Integer[4];
		if(last==null) {
			ret[0] = latLocation;
			ret[1] = lonLocation;
			ret[2] = speed;
			ret[3] = runTime;
		}else {
			ret[0] = latLocation-last[0];
			ret[1] = lonLocation-last[1];
			ret[2] = speed;
			ret[3] = runTime-last[3];
		}
		return ret;
	}


	public double getDistance() {
        return distance;
    }


    public long getKcal() {
        return kcal;
    }


    public List<LocationBean> getLocations() {
        return locations;
    }


    public long getTime() {
        return time;
    }


    public void setDistance(double distance) {
        this.distance = distance;
    }


    public void setKcal(long kcal) {
        this.kcal = kcal;
    }


    public void setLocations(List<LocationBean> locations) {
        this.locations = locations;
    }


    public void setTime(long time) {
        this.time = time;
    }
}
