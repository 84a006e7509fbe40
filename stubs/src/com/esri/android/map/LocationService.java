// Stand-in of the ArcGIS Android runtime class com.esri.android.map.LocationService: passes the fixes
// of Android's LocationManager (GPS and network providers) to the set LocationListener. It draws no
// symbol, accuracy circle or bearing and does not pan the map; those settings are only stored.
package com.esri.android.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.esri.core.geometry.Point;
import com.esri.core.symbol.MarkerSymbol;

public class LocationService {

    private final LocationManager manager;
    private LocationListener listener;
    private Location last;
    private boolean started, autoPan, bearing, accuracyCircleOn;
    private MarkerSymbol symbol;

    private final LocationListener relay = new LocationListener() {
        public void onLocationChanged(Location location) {
            last = location;
            if (listener != null) listener.onLocationChanged(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (listener != null) listener.onStatusChanged(provider, status, extras);
        }

        public void onProviderEnabled(String provider) {
            if (listener != null) listener.onProviderEnabled(provider);
        }

        public void onProviderDisabled(String provider) {
            if (listener != null) listener.onProviderDisabled(provider);
        }
    };

    LocationService(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Requests updates from the GPS and network providers that the device has. */
    public void start() {
        for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
            if (manager.getAllProviders().contains(p)) manager.requestLocationUpdates(p, 1000, 0, relay);
        started = true;
    }

    public void stop() {
        manager.removeUpdates(relay);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    /** The last fix as longitude/latitude (WGS 84, not projected), or null before the first fix. */
    public Point getPoint() {
        return last == null ? null : new Point(last.getLongitude(), last.getLatitude());
    }

    public void setSymbol(MarkerSymbol symbol) {
        this.symbol = symbol;
    }

    public void setAutoPan(boolean autoPan) {
        this.autoPan = autoPan;
    }

    public void setBearing(boolean bearing) {
        this.bearing = bearing;
    }

    public void setAccuracyCircleOn(boolean on) {
        accuracyCircleOn = on;
    }
}
