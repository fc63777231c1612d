/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), which Maven Central does not serve. Only the members the
 * project calls; written from the project's callers (module.run: RunMapActivity, RunFinishActivity and helpers).
 * It draws no map: it keeps the camera, the overlays and the settings it is given.
 */
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
