package com.pelnenia.jhtrip.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {

    /** Whether the device's location service is on (GPS or network). */
    public static boolean isOpenLocation(Context context) {
        // Either provider is enough. Location permission is not checked here.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
