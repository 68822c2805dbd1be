// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient: the device's last known location from the platform LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private HandlerThread thread;
    private Handler worker;

    /** One fix (off the main thread), delivered on the main thread; repeated every scan span. */
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            final BDLocation location = locate();
            // When no provider has a fix, listeners get no callback at all, whereas the Baidu SDK
            // still calls them with a BDLocation whose location type reports the failure.
            if (location != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                            listener.onReceiveLocation(location);
                        }
                    }
                });
            }
            if (option.scanSpan >= 1000) {
                worker.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("LocationClient");
        thread.start();
        worker = new Handler(thread.getLooper());
        worker.post(scan);
    }

    public void stop() {
        if (thread != null) {
            worker.removeCallbacks(scan);
            thread.quit();
            thread = null;
        }
        main.removeCallbacksAndMessages(null);
    }

    /** The newest last known location of the GPS (if asked for) and network providers; null if none. */
    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : option.openGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (Exception e) {
                // no permission or no such provider
            }
        }
        if (best == null) {
            return null;
        }
        BDLocation location = new BDLocation();
        location.setLatitude(best.getLatitude());
        location.setLongitude(best.getLongitude());
        if (option.isNeedAddress) {
            try {
                List<Address> list = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i <= list.get(0).getMaxAddressLineIndex(); i++) {
                        builder.append(list.get(0).getAddressLine(i));
                    }
                    location.addrStr = builder.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return location;
    }
}
