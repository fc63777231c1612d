/*
 * Stand-in for the AMap 3D map SDK (com.amap.api.maps), which Maven Central does not serve. Only the members the
 * project calls; written from the project's callers (module.run: RunMapActivity, RunFinishActivity and helpers).
 * It draws no map: it keeps the camera, the overlays and the settings it is given.
 * Listeners are called on the main looper: map loaded once after its listener is set, my-location changes as the
 * location source reports them.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the camera target and zoom, a shared overlay list that clear and Circle.remove take from,
 * and the UI settings, but renders none of them; the location type, render rate, building and text
 * flags are kept without effect, unlike the SDK, which draws with them.
 */
public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Object> overlays = new ArrayList<Object>();
    private LatLng target;
    private float zoom = 10;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType;
    private Location myLocation;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMapTouchListener touchListener;
    private boolean showBuildings = true;
    private boolean showMapText = true;
    private int renderFps = 60;

    private final MapView view;

    AMap(MapView view) {
        this.view = view;
    }

    /** Draws the map view into a bitmap on the main looper; status 1 with it, or 0 and null when it has no size. */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                }
                listener.onMapScreenShot(bitmap, bitmap != null ? 1 : 0);
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        // A bounds update only moves the target to the box centre, and the zoom stays as it was,
        // unlike the SDK, which also fits the zoom to the box.
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = update.zoom;
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once in this stub, unlike the SDK, which animates the change.
        moveCamera(update);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options.getPoints());
        overlays.add(p);
        return p;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options.getPosition());
        overlays.add(m);
        return m;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(overlays, options.getCenter(), options.getRadius());
        overlays.add(c);
        return c;
    }

    public void clear() {
        overlays.clear();
    }

    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMapLoaded();
            }
        });
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        // The listener is kept but never called here, unlike the SDK, which reports touches on the
        // map to it.
        touchListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) locationSource.deactivate();
        locationSource = source;
        if (myLocationEnabled && source != null) activate();
    }

    private void activate() {
        locationSource.activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(final Location location) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!myLocationEnabled) return;
                        myLocation = location;
                        if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
                    }
                });
            }
        });
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) activate();
        else locationSource.deactivate();
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void setRenderFps(int fps) {
        renderFps = fps;
    }

    public void showBuildings(boolean show) {
        showBuildings = show;
    }

    public void showMapText(boolean show) {
        showMapText = show;
    }
}
