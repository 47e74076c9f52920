/*
 * Stand-in for Google Play services' FusedLocationProviderClient (com.google.android.gms.location);
 * the Play services app is missing on these machines. Hands each request on to the platform's
 * android.location.LocationManager, listening to the GPS and network providers on the given looper,
 * and passes every fix to the LocationCallback as a LocationResult.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    private static final String[] HIGH_ACCURACY_PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
    private static final String[] LOW_POWER_PROVIDERS = { LocationManager.NETWORK_PROVIDER };

    private final LocationManager mLocationManager;
    private final Map<LocationCallback, LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts updates for callback, replacing any earlier request made with the same callback. The
     * caller must hold a location permission; LocationManager throws SecurityException otherwise.
     */
    public synchronized void requestLocationUpdates(LocationRequest request, final LocationCallback callback,
            Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onLocationChanged(List<Location> locations) {
                if (!locations.isEmpty()) {
                    callback.onLocationResult(new LocationResult(locations));
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        long minTime = Math.max(0, request.getInterval());
        Looper target = looper != null ? looper : Looper.getMainLooper();
        boolean started = false;
        String[] providers = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? HIGH_ACCURACY_PROVIDERS : LOW_POWER_PROVIDERS;
        for (String provider : providers) {
            try {
                mLocationManager.requestLocationUpdates(provider, minTime, 0f, listener, target);
                started = true;
            } catch (IllegalArgumentException e) {
                // This device has no such provider; the other one may still report.
            }
        }
        if (started) {
            mListeners.put(callback, listener);
        }
    }

    public synchronized void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = mListeners.remove(callback);
        if (listener != null) {
            mLocationManager.removeUpdates(listener);
        }
    }
}
