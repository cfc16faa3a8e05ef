package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Baidu location SDK's LocationClient: on start it reports Android's last known
 * fix (GPS, else network provider) to the registered listeners. The caller holds the location permission.
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {}

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (fix == null) return;
        for (BDLocationListener l : listeners) l.onReceiveLocation(new BDLocation(fix.getLatitude(), fix.getLongitude()));
    }

    public void stop() {}
}
