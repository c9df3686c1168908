// Stand-in for AMap's location client (com.amap.api.location.AMapLocationClient): fixes come from
// Android's own LocationManager. startLocation delivers the newest last known fix at once, then the
// updates of every enabled provider but the passive one (at most one per interval each) until
// stopLocation. With no permission or no such provider it delivers one AMapLocation with a nonzero
// error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private static final int ERROR_NO_PERMISSION = 1;
    private static final int ERROR_NO_PROVIDER = 2;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        AMapLocation first;
        try {
            List<String> providers = new ArrayList<>(locationManager.getProviders(true));
            providers.remove(LocationManager.PASSIVE_PROVIDER);
            Location newest = null;
            for (String provider : providers) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
                locationManager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
            }
            if (newest != null) {
                first = new AMapLocation(newest);
            } else if (providers.isEmpty()) {
                first = new AMapLocation(ERROR_NO_PROVIDER);
            } else {
                return; // the first fix comes with the updates
            }
        } catch (SecurityException e) {
            first = new AMapLocation(ERROR_NO_PERMISSION);
        }
        final AMapLocation location = first;
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(updates);
    }

    private void deliver(AMapLocation location) {
        if (started && listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
