package com.brivatec;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.HashMap;

/**
 * Finds the device's last known position and its province, city and area.
 */
class LocationHelper {
    private Context context;
    Geocoder geocoder;

    LocationHelper(BrivaTec ad) {
        context = ad.activity.getApplicationContext();
        geocoder = new Geocoder(context);
    }

    /**
     * LO and LA of the first enabled provider with a last known location, with P, C and A when the
     * Geocoder names them; an empty map when no location is known or allowed.
     */
    HashMap<String, String> getLocation() {
        HashMap<String, String> rc = new HashMap<String, String>();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null) {
                    rc.put("LO", String.valueOf(l.getLongitude()));
                    rc.put("LA", String.valueOf(l.getLatitude()));
                    for (Address a : geocoder.getFromLocation(l.getLatitude(), l.getLongitude(), 1)) {
                        rc.put("P", a.getAdminArea());
                        rc.put("C", a.getLocality());
                        rc.put("A", a.getSubLocality());
                    }
                    break;
                }
            }
        } catch (Exception e) {
            AdLogger.logError("location: " + e);
        }
        return rc;
    }
}
