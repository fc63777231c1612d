/*
 * Holds one search result as private fields, each with a plain getter and setter, in bean form for
 * Jackson (its annotation is used here). Three points are nested GeoLocation objects: the place
 * itself plus its enter and exit points. Unset objects stay null, unset numbers 0 and unset flags
 * false. getAddress is a second name for the snippet and is kept out of JSON.
 */
package com.talrizo.location.bean;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A point of interest found by a POI search (location.util.PoiUtil); distance in metres from the search centre.
 */
public class PoiBean extends Bean {
    private String adCode;
    private String adName;
    private String businessArea;
    private String cityCode;
    private String cityName;
    private String direction;
    /**
     * false both when the result says so and when the value never arrived.
     */
    private boolean discountInfo;
    /**
     * Whole metres only; 0 when unset, which reads the same as a place at the centre.
     */
    private int distance;
    private String email;
    /**
     * May be null. The setter keeps the given object, so later changes to it show through getExit.
     */
    private GeoLocation exit;
    /**
     * May be null, as with exit.
     */
    private GeoLocation enter;
    private boolean groupbuyInfo;
    private boolean indoorMap;
    /**
     * null when the result carried no point, so callers must check it before reading getLat or
     * getLon.
     */
    private GeoLocation location;
    private String poiId;
    private String postcode;
    private String provinceCode;
    private String provinceName;
    /**
     * Also served through getAddress; setting it changes both.
     */
    private String snippet;
    private String tel;
    private String title;
    private String typeDes;
    private String website;

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getBusinessArea() {
        return businessArea;
    }

    public void setBusinessArea(String businessArea) {
        this.businessArea = businessArea;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Jackson reads an "is" getter of a boolean under the bare name, so this maps to
     * "discountInfo"; the same holds for the other flags.
     */
    public boolean isDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(boolean discountInfo) {
        this.discountInfo = discountInfo;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public GeoLocation getExit() {
        return exit;
    }

    public void setExit(GeoLocation exit) {
        this.exit = exit;
    }

    public GeoLocation getEnter() {
        return enter;
    }

    public void setEnter(GeoLocation enter) {
        this.enter = enter;
    }

    public boolean isGroupbuyInfo() {
        return groupbuyInfo;
    }

    public void setGroupbuyInfo(boolean groupbuyInfo) {
        this.groupbuyInfo = groupbuyInfo;
    }

    public boolean isIndoorMap() {
        return indoorMap;
    }

    public void setIndoorMap(boolean indoorMap) {
        this.indoorMap = indoorMap;
    }

    public GeoLocation getLocation() {
        return location;
    }

    public void setLocation(GeoLocation location) {
        this.location = location;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public void setTypeDes(String typeDes) {
        this.typeDes = typeDes;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * The address line, which the search delivers as the snippet.
     */
    @JsonIgnore
    public String getAddress() {
        // Returns the same string as getSnippet, null included. With @JsonIgnore, writing the bean
        // adds no "address" property, so only "snippet" travels in JSON.
        return snippet;
    }
}
