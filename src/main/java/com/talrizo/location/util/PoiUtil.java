/*
 * Runs asynchronous place searches with the AMap services library, either by keyword within a city
 * or by a fixed category list within a radius of a coordinate, and hands results to a caller's
 * listener as PoiBean lists. Both search methods follow the same path: build a query with page
 * number and size, attach a callback, start the search, and return at once. The callback converts
 * each PoiItem through fixResult, fixPoi and fixGeoLocation into plain beans, so callers do not
 * deal with AMap types.
 */
package com.talrizo.location.util;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.talrizo.location.bean.GeoLocation;
import com.talrizo.location.bean.PoiBean;

import java.util.ArrayList;
import java.util.List;

public class PoiUtil {

	/**
	 * Pipe-separated category names passed as the query's category filter, so the nearby search,
	 * which has an empty keyword, still matches places of these kinds.
	 */
	private static final String POI_CAT_ALL = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";

	public static interface IPoiResultListener {
		void onPoiSearchResult(boolean success, int pageIndex, int pageSize,
				List<PoiBean> poiResult);
	}

	public static void searchPoi(Context context, String keyword, String city,
			final int pageIndex, final int pageSize, final IPoiResultListener l) {
		// A null listener returns before any query is built, because results would have nowhere to
		// go.
		if (l == null) {
			return;
		}

		// No category is given, so this search matches on the keyword within the named city.
		PoiSearch.Query poiQuery = new PoiSearch.Query(keyword, null, city);
		poiQuery.setPageNum(pageIndex);//设置查询页码
		poiQuery.setPageSize(pageSize);//设置每页最多返回多少条poiitem
		PoiSearch poiSearch = new PoiSearch(context, poiQuery);
		poiSearch
				.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
					@Override
					public void onPoiSearched(PoiResult poiResult, int rcode) {
						// Success needs both result code 0 and a non-null result; a failure with a
						// non-null result still passes its converted list.
						boolean success = rcode == 0
								&& poiResult != null;
						// The page index and size are echoed back, so a caller with several
						// searches in flight can tell which page answered.
						l.onPoiSearchResult(success, pageIndex, pageSize,
								fixResult(poiResult));
					}
				});
		poiSearch.searchPOIAsyn();
	}

	public static void searchPoiNearby(Context context, double lat,
			double lon, final int pageIndex, final int pageSize,
			final IPoiResultListener l) {
		if (l == null) {
			return;
		}

		PoiSearch.Query poiQuery = new PoiSearch.Query("",
				POI_CAT_ALL, null);
		poiQuery.setPageNum(pageIndex);//设置查询页码
		poiQuery.setPageSize(pageSize);//设置每页最多返回多少条poiitem
		PoiSearch poiSearch = new PoiSearch(context, poiQuery);
		// A 5000-metre radius around the given point; together with the empty keyword this makes
		// the search a browse of the categories above.
		PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(
				new LatLonPoint(lat, lon), 5000);
		poiSearch.setBound(searchBound);
		poiSearch
				.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
					@Override
					public void onPoiSearched(PoiResult poiResult, int rcode) {
						boolean success = rcode == 0
								&& poiResult != null;
						l.onPoiSearchResult(success, pageIndex, pageSize,
								fixResult(poiResult));
					}
				});
		poiSearch.searchPOIAsyn();
	}

	/**
	 * Returns null when the search gave no result and an empty list when the result holds no
	 * items, so listeners can tell the two cases apart.
	 */
	private static final List<PoiBean> fixResult(PoiResult poiResult) {
		if (poiResult != null) {
			List<PoiBean> list = new ArrayList<PoiBean>();
			if (poiResult.getPois() != null) {
				for (PoiItem poiItem : poiResult.getPois()) {
					list.add(fixPoi(poiItem));
				}
			}
			return list;
		} else {
			return null;
		}
	}

	/**
	 * Copies field by field; location, enter and exit are always non-null beans, even when the
	 * item has no such point.
	 */
	private static final PoiBean fixPoi(PoiItem poiItem) {
		PoiBean poiBean = new PoiBean();
		poiBean.setAdCode(poiItem.getAdCode());
		poiBean.setAdName(poiItem.getAdName());
		poiBean.setBusinessArea(poiItem.getBusinessArea());
		poiBean.setCityCode(poiItem.getCityCode());
		poiBean.setCityName(poiItem.getCityName());
		poiBean.setDirection(poiItem.getDirection());
		poiBean.setDiscountInfo(poiItem.isDiscountInfo());
		poiBean.setDistance(poiItem.getDistance());
		poiBean.setEmail(poiItem.getEmail());
		poiBean.setExit(fixGeoLocation(poiItem.getExit()));
		poiBean.setEnter(fixGeoLocation(poiItem.getEnter()));
		poiBean.setGroupbuyInfo(poiItem.isGroupbuyInfo());
		poiBean.setIndoorMap(poiItem.isIndoorMap());
		poiBean.setLocation(fixGeoLocation(poiItem.getLatLonPoint()));
		poiBean.setPoiId(poiItem.getPoiId());
		poiBean.setPostcode(poiItem.getPostcode());
		poiBean.setProvinceCode(poiItem.getProvinceCode());
		poiBean.setProvinceName(poiItem.getProvinceName());
		poiBean.setSnippet(poiItem.getSnippet());
		poiBean.setTel(poiItem.getTel());
		poiBean.setTitle(poiItem.getTitle());
		poiBean.setTypeDes(poiItem.getTypeDes());
		poiBean.setWebsite(poiItem.getWebsite());
		return poiBean;
	}

	/**
	 * A null point yields a GeoLocation with lat and lon left unset rather than null.
	 */
	private static GeoLocation fixGeoLocation(LatLonPoint latLonPoint) {
		GeoLocation l = new GeoLocation();
		if (latLonPoint != null) {
			l.setLat(latLonPoint.getLatitude());
			l.setLon(latLonPoint.getLongitude());
		}
		return l;
	}

}
