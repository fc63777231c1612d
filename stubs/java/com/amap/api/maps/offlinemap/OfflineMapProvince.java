/*
 * Stand-in for the AMap offline map manager (com.amap.api.maps.offlinemap), which Maven Central does not serve. Only
 * the members the project calls; written from the project's callers (module.run offline map screens).
 */
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {
    private final String provinceName;
    private final ArrayList<OfflineMapCity> cityList;

    public OfflineMapProvince(String provinceName, ArrayList<OfflineMapCity> cityList) {
        this.provinceName = provinceName;
        this.cityList = cityList;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public ArrayList<OfflineMapCity> getCityList() {
        return cityList;
    }
}
