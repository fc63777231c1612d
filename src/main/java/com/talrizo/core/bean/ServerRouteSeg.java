/*
 * Holds a route segment in packed form, with integer distance and calories, a time, and GPS points
 * as four-value integer arrays, and unpacks the points into LocationBean objects. parseLocations
 * copies the first array directly, then passes it to parseNext as the reference for each later
 * array. Together they reverse RouteSegBean.calculateLocations.
 */
package com.talrizo.core.bean;

import java.util.ArrayList;
import java.util.List;

public class ServerRouteSeg extends BaseBean {

	/** 该路段的总里程数 */
	private int distance;
	
	/** 该路段的总时间 */
	private long time;
	
	/** 总热量消耗 */
	private int kcal;

	/** GPS点数据。第一个数组为原值，其后为与第一个数组的差值。各个数组元素的意义为：<br>
	 *<ol start='0'>
	 *<li>0-latLocation</li>
	 *<li>1-lonLocation</li>
	 *<li>2-speed</li>
	 *<li>3-runTime</li>
	 *</ol> 
	 */
	private List<Integer[]> locations;
	
	public int getDistance() {
		return distance;
	}

	public int getKcal() {
		return kcal;
	}

	public List<Integer[]> getLocations() {
		return locations;
	}

	public long getTime() {
		return time;
	}
	
	public List<LocationBean> parseLocations() {
		List<LocationBean> resultList = new ArrayList<LocationBean>();
		if(locations!=null&&locations.size()>0) {
			Integer[] lastOneMeasure = null;
			// lastOneMeasure is set once, to the first array, so each later array is added to the
			// first point, matching how the differences were built. Every array needs four
			// non-null values to unbox.
			for(Integer[] measure : locations) {				
				if(lastOneMeasure==null) {
					LocationBean bean = new LocationBean();
					bean.setLatDm6(measure[0]);
					bean.setLonDm6(measure[1]);
					bean.setServerSpeed(measure[2]);
					bean.setServerTime(measure[3]);
					resultList.add(bean);
					lastOneMeasure = measure;
				}else {
					LocationBean bean = parseNext(lastOneMeasure, measure);
					resultList.add(bean);
				}
			}
		}
		return resultList;
	}

	/** 由参照数据与差值还原出当前点
	 * @param last 参照数据。
	 * @param measure 差值数据，数组元素意义参见locations
	 * @return 当前点
	 */
	public LocationBean parseNext(Integer[] last, Integer[] measure) {
		LocationBean bean = new LocationBean();
		
		// For example, reference [100, 200, 3, 10] and measure [5, -2, 4, 5] give latitude 105,
		// longitude 198, speed 4 and time 15. Speed is taken from measure directly, not summed.
		bean.setLatDm6(last[0]+measure[0]);
		bean.setLonDm6(last[1]+measure[1]);
		bean.setServerSpeed(measure[2]);
		bean.setServerTime(last[3] + measure[3]);

		return bean;		
	}


	public void setDistance(int distance) {
		this.distance = distance;
	}


	public void setKcal(int kcal) {
		this.kcal = kcal;
	}


	public void setLocations(List<Integer[]> locations) {
		this.locations = locations;
	}


	public void setTime(long time) {
		this.time = time;
	}

}
