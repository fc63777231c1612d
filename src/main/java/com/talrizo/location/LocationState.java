package com.talrizo.location;

import android.location.Location;

/**
 * A location fix as LocationManager hands it out (LocationManager.LocationExt).
 */
public interface LocationState {
    Location getLocation();
}
