/*
 * Stand-in for the AMap offline map manager (com.amap.api.maps.offlinemap), which Maven Central does not serve. Only
 * the members the project calls; written from the project's callers (module.run offline map screens).
 */
package com.amap.api.maps.offlinemap;

/** A city whose map can be downloaded: name, size in bytes, download state and percent done. */
public class OfflineMapCity {
    private final String city;
    private final long size;
    private int state;
    private int completeCode;

    public OfflineMapCity(String city, long size) {
        this.city = city;
        this.size = size;
    }

    public String getCity() {
        return city;
    }

    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getcompleteCode() {
        return completeCode;
    }

    public void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }
}
