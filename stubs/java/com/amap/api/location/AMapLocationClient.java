/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which Maven Central does not serve. Only the members
 * the project calls; written from the project's callers (location.LocationManager, module.run.RunService).
 *
 * There is no GPS or network positioning: the fix comes from settings (system properties) "stub.location.lat" and
 * "stub.location.lon" (degrees), with the optional "stub.location.accuracy" (metres), "stub.location.city",
 * "stub.location.adCode", "stub.location.address" and "stub.location.poiName". Without a valid latitude and
 * longitude every fix carries error code ERROR_NO_FIX. Fixes are delivered on the main looper: one after
 * startLocation with setOnceLocation(true), else one every interval until stopLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    /** Error code of a fix when no position is set. */
    public static final int ERROR_NO_FIX = 12;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private AMapLocation lastKnown;

    private final Runnable deliverTask = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocation fix = readFix();
            if (fix.getErrorCode() == 0) lastKnown = fix;
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, Math.max(1, option.getInterval()));
            }
            AMapLocationListener l = listener;
            if (l != null) l.onLocationChanged(fix);
        }
    };

    public AMapLocationClient(Context context) {
    }

    static AMapLocation readFix() {
        AMapLocation fix = new AMapLocation("stub");
        fix.setTime(System.currentTimeMillis());
        try {
            double lat = Double.parseDouble(System.getProperty("stub.location.lat", "").trim());
            double lon = Double.parseDouble(System.getProperty("stub.location.lon", "").trim());
            if (lat < -90 || lat > 90 || lon < -180 || lon > 180) throw new NumberFormatException("out of range");
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            String accuracy = System.getProperty("stub.location.accuracy");
            if (accuracy != null) fix.setAccuracy(Float.parseFloat(accuracy.trim()));
        } catch (NumberFormatException e) {
            fix.setErrorCode(ERROR_NO_FIX);
            return fix;
        }
        fix.setCity(System.getProperty("stub.location.city"));
        fix.setAdCode(System.getProperty("stub.location.adCode"));
        fix.setAddress(System.getProperty("stub.location.address"));
        fix.setPoiName(System.getProperty("stub.location.poiName"));
        return fix;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(deliverTask);
        handler.post(deliverTask);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliverTask);
    }

    public boolean isStarted() {
        return started;
    }

    public AMapLocation getLastKnownLocation() {
        return lastKnown;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
