/*
 * Stand-in for Google Play services' LocationSettingsRequest (com.google.android.gms.location); the
 * Play services app is missing on these machines. Its Builder only collects the requests it is
 * given; no settings check is made.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        private final List<LocationRequest> mRequests = new ArrayList<>();

        public Builder() {
        }

        public Builder addLocationRequest(LocationRequest request) {
            if (request != null) {
                mRequests.add(request);
            }
            return this;
        }
    }
}
