/*
 * Stand-in for Google Play services' fused location provider (a device service): it hands on to
 * Android's LocationManager, GPS first, then the network provider.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Calls go straight to LocationManager instead of a fused provider, and the client need not be
 * connected.
 */
public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = manager(client);
            Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return gps != null ? gps : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        public LocationAvailability getLocationAvailability(GoogleApiClient client) {
            LocationManager lm = manager(client);
            return new LocationAvailability(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent) {
            // Updates come only from GPS, with no minimum distance.
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, callbackIntent);
        }

        public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
            if (callbackIntent != null) {
                manager(client).removeUpdates(callbackIntent);
            }
        }
    }

    public static class LocationAvailability {
        private final boolean available;

        LocationAvailability(boolean available) {
            this.available = available;
        }

        public boolean isLocationAvailable() {
            return available;
        }
    }
}
