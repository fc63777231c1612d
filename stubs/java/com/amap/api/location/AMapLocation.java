/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which Maven Central does not serve. Only the members
 * the project calls; written from the project's callers (location.LocationManager, module.run.RunService).
 */
package com.amap.api.location;

import android.location.Location;

/**
 * A fix: a Location with the address parts and an error code (0 for a valid fix).
 */
public class AMapLocation extends Location {
    private int errorCode;
    private String city;
    private String adCode;
    private String address;
    private String poiName;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }

    public String getAdCode() {
        return adCode;
    }

    void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getAddress() {
        return address;
    }

    void setAddress(String address) {
        this.address = address;
    }

    public String getPoiName() {
        return poiName;
    }

    void setPoiName(String poiName) {
        this.poiName = poiName;
    }
}
