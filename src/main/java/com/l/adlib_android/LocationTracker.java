package com.l.adlib_android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps the last location fix for the ad requests. Updates start only when the app holds the
 * coarse location permission.
 */
final class LocationTracker implements LocationListener {
    private final LocationManager manager;
    /**
     * Volatile because the main looper writes it and AdThread reads it.
     */
    volatile Location location;

    LocationTracker(Context context) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (AdUtils.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            // enabledOnly is true, so null means no provider is enabled. Then no fix is kept, and
            // requests go out without lat and lon.
            String provider = this.manager.getBestProvider(new Criteria(), true);
            if (provider != null) {
                // Seeds the fix so the first request can carry one. It may be null until an update
                // comes.
                this.location = this.manager.getLastKnownLocation(provider);
                // Asks for updates at most about once a minute, and only after 100 m of movement.
                // They are delivered on the main looper.
                this.manager.requestLocationUpdates(provider, 60000L, 100.0f, this, Looper.getMainLooper());
            }
        }
    }

    void stop() {
        // Without this call, the manager keeps delivering updates to this listener.
        this.manager.removeUpdates(this);
    }

    @Override // android.location.LocationListener
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override // android.location.LocationListener
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override // android.location.LocationListener
    public void onProviderEnabled(String provider) {
    }

    @Override // android.location.LocationListener
    public void onProviderDisabled(String provider) {
    }
}
