/*
 * Loads a JSON list of administrative divisions from the app assets, held as top-level entries
 * with nested subdivisions, and indexes them for lookup through one shared instance. During init,
 * top-level entries go into the province maps by name and code. Second-level entries with a
 * non-empty formatted name go into the city maps. Entries whose formatted name is empty are
 * replaced by their own children, which are then indexed as cities instead. Lookups by code fall
 * back from a district code to its city code, then to the province.
 */
package com.talrizo.core.business.city;

import android.content.Context;

import com.talrizo.core.bean.DivisionBean;
import com.talrizo.core.business.AbstractManager;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CityManager extends AbstractManager {

	/**
	 * Later puts overwrite earlier ones, so a duplicate name or code maps to the last entry seen;
	 * the same holds for the other three maps.
	 */
	private Map<String, DivisionBean> cityCodeMap = new ConcurrentHashMap<String, DivisionBean>();

	private Map<String, DivisionBean> cityNameMap = new ConcurrentHashMap<String, DivisionBean>();

	private Map<String, DivisionBean> provinceCodeMap = new ConcurrentHashMap<String, DivisionBean>();

	private Map<String, DivisionBean> provinceNameMap = new ConcurrentHashMap<String, DivisionBean>();

	private static final CityManager instance = new CityManager();

	/**
	 * Stays null when loading fails, which keeps hasInited false.
	 */
	private List<DivisionBean> divisions;

	public static CityManager getInstance() {
		return instance;
	}

	@Override
	protected boolean hasInited() {
		return this.divisions != null;
	}

	@Override
	protected void initImpl(Context context) {
		this.divisions = load(context);
		if (this.divisions != null) {
			for (DivisionBean d : this.divisions) {
				if (d.getName() != null) provinceNameMap.put(d.getName(), d);
				if (d.getCode() != null) provinceCodeMap.put(d.getCode(), d);
				if (d.getSubdivisions() != null) {
					List<DivisionBean> subsFixed = new ArrayList<>();
					for (DivisionBean c : d.getSubdivisions()) {
						// 如果是无效的名称，则看三级
						if(c.getFormattedName()!=null && c.getFormattedName().length()!=0) {
							subsFixed.add(c);
							if (c.getName() != null && c.getName().length() > 0) cityNameMap.put(c.getName(), c);
							if (c.getCode() != null && c.getCode().length() > 0) cityCodeMap.put(c.getCode(), c);
						}else {
							// An entry with an empty formatted name and no children is dropped
							// from both the tree and the maps.
							if(c.getSubdivisions()!=null && c.getSubdivisions().size()>0) {
								subsFixed.addAll(c.getSubdivisions());
								for(DivisionBean c2 : c.getSubdivisions()) {
									if (c2.getName() != null && c2.getName().length() > 0) cityNameMap.put(c2.getName(), c2);
									if (c2.getCode() != null && c2.getCode().length() > 0) cityCodeMap.put(c2.getCode(), c2);
								}
							}
						}
					}
					// Replaces the child list so getDivisions returns the flattened second level.
					d.setSubdivisions(subsFixed);
				}
			}
		}
	}

	private List<DivisionBean> load(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open("Cities.json");
			byte[] bs = FileUtil.load(in);
			String jsonString = new String(bs, "utf-8");
			return JsonUtil.fromJsonStringToList(jsonString, DivisionBean.class);
		} catch(Exception e) {
			// A missing asset, bad encoding or unparsable JSON all end up here as null.
			return null;
		} finally {
			try {
				if(in!=null) in.close();
			} catch(Exception e2) {
			}
		}
	}

	public DivisionBean getCityByName(String cityName) {
		DivisionBean value = cityNameMap.get(cityName);
		if(value==null) value = getProvinceByName(cityName);
		return value;
	}

	public DivisionBean getCityByCode(String cityCode) {
		if(cityCode==null || cityCode.length()==0) return null;
		DivisionBean city = cityCodeMap.get(cityCode);
		// A six-character code that misses is retried at city level, for example "110105" becomes
		// "110100".
		if(city==null && cityCode.length()==6) {
			cityCode = cityCode.substring(0, 4) + "00";
			city = cityCodeMap.get(cityCode);
		}

		// getProvinceByCode reduces "110100" to "110000"; the match counts as a city only when its
		// type is 102.
		if (city==null) {
			city = getProvinceByCode(cityCode);
			if (city != null && city.getType() != 102) {
				city = null;
			}
		}
		return city;
	}

	public DivisionBean getProvinceByName(String name) {
		return provinceNameMap.get(name);
	}

	public DivisionBean getProvinceByCode(String provinceCode) {
		if(provinceCode==null || provinceCode.length()==0) return null;
		// Six-character codes keep their first two digits, for example "320583" becomes "320000";
		// other lengths are looked up unchanged.
		if(provinceCode.length()==6) {
			provinceCode = provinceCode.substring(0, 2) + "0000";
			return provinceCodeMap.get(provinceCode);
		}
		return provinceCodeMap.get(provinceCode);
	}

	public List<DivisionBean> getDivisions() {
		return divisions;
	}
	
}
