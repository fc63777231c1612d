/*
 * Stand-in for the AMap search SDK (com.amap.api.services), which Maven Central does not serve. Only the members
 * the project calls; written from the project's caller (location.util.PoiUtil).
 */
package com.amap.api.services.core;

import org.json.JSONObject;

/**
 * A point of interest. The stand-in reads it from a JSON object whose keys are the property names
 * (adCode, title, snippet, ...; lat/lon for the point, enterLat/enterLon and exitLat/exitLon for the entrances).
 */
public class PoiItem {
    private final String adCode;
    private final String adName;
    private final String businessArea;
    private final String cityCode;
    private final String cityName;
    private final String direction;
    private final String email;
    private final String poiId;
    private final String postcode;
    private final String provinceCode;
    private final String provinceName;
    private final String snippet;
    private final String tel;
    private final String title;
    private final String typeDes;
    private final String website;
    private final boolean discountInfo;
    private final boolean groupbuyInfo;
    private final boolean indoorMap;
    private final LatLonPoint latLonPoint;
    private final LatLonPoint enter;
    private final LatLonPoint exit;
    private int distance = -1;

    /**
     * Unlike the AMap SDK, whose public constructor takes an id, a point, a title and a snippet,
     * this stub fills every field from one JSON object: a missing string key gives null, a missing
     * flag gives false, and a point stays null unless both of its two keys are present.
     */
    public PoiItem(JSONObject json) {
        adCode = json.optString("adCode", null);
        adName = json.optString("adName", null);
        businessArea = json.optString("businessArea", null);
        cityCode = json.optString("cityCode", null);
        cityName = json.optString("cityName", null);
        direction = json.optString("direction", null);
        email = json.optString("email", null);
        poiId = json.optString("poiId", null);
        postcode = json.optString("postcode", null);
        provinceCode = json.optString("provinceCode", null);
        provinceName = json.optString("provinceName", null);
        snippet = json.optString("snippet", null);
        tel = json.optString("tel", null);
        title = json.optString("title", null);
        typeDes = json.optString("typeDes", null);
        website = json.optString("website", null);
        discountInfo = json.optBoolean("discountInfo");
        groupbuyInfo = json.optBoolean("groupbuyInfo");
        indoorMap = json.optBoolean("indoorMap");
        latLonPoint = point(json, "lat", "lon");
        enter = point(json, "enterLat", "enterLon");
        exit = point(json, "exitLat", "exitLon");
    }

    private static LatLonPoint point(JSONObject json, String lat, String lon) {
        return json.has(lat) && json.has(lon) ? new LatLonPoint(json.optDouble(lat), json.optDouble(lon)) : null;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAdName() {
        return adName;
    }

    public String getBusinessArea() {
        return businessArea;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDirection() {
        return direction;
    }

    public String getEmail() {
        return email;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTel() {
        return tel;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isDiscountInfo() {
        return discountInfo;
    }

    public boolean isGroupbuyInfo() {
        return groupbuyInfo;
    }

    public boolean isIndoorMap() {
        return indoorMap;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public LatLonPoint getEnter() {
        return enter;
    }

    public LatLonPoint getExit() {
        return exit;
    }

    /** Metres from the centre of a bounded search, -1 otherwise. */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
