// Stand-in for the Baidu location SDK's LocationClient: reports Android's last known place (gps, else network) to its listeners, every scanSpan ms while started.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            BDLocation location = lastKnown();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private BDLocation lastKnown() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            boolean gps = LocationManager.GPS_PROVIDER.equals(provider);
            if (option.mode == LocationClientOption.LocationMode.Device_Sensors && !gps
                    || option.mode == LocationClientOption.LocationMode.Battery_Saving && gps) {
                continue;
            }
            try {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null) {
                    // The device's coordinates are passed on unchanged, whereas the Baidu SDK
                    // converts them to its own coordinate system (gcj02 or bd09ll, as configured),
                    // so values here can differ from the real SDK's.
                    return new BDLocation(known.getLatitude(), known.getLongitude());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: this one knows nothing
            }
        }
        return new BDLocation();
    }
}
