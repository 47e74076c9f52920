/*
 * Stand-in for Google Play services' LocationCallback (com.google.android.gms.location); the Play
 * services app is missing on these machines. FusedLocationProviderClient calls onLocationResult
 * with each fix that android.location.LocationManager reports.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
