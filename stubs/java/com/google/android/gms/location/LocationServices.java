/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms.location); the Play
 * services app is missing on these machines. Hands out a FusedLocationProviderClient that works
 * through the platform's android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
