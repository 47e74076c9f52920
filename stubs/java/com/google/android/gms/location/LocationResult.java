/*
 * Stand-in for Google Play services' LocationResult (com.google.android.gms.location); the Play
 * services app is missing on these machines. Carries the fixes that FusedLocationProviderClient
 * received from android.location.LocationManager, oldest first.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationResult {

    private final List<Location> mLocations;

    LocationResult(List<Location> locations) {
        mLocations = Collections.unmodifiableList(new ArrayList<>(locations));
    }

    public List<Location> getLocations() {
        return mLocations;
    }
}
