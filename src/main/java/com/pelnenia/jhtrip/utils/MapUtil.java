/*
 * Checks whether the Gaode or Baidu map app is installed and opens its route screen to a
 * destination through the app's URI scheme. Each open names the app's package explicitly, so
 * callers should check installation first; otherwise startActivity throws
 * ActivityNotFoundException.
 */
package com.pelnenia.jhtrip.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Route to a place in the Gaode (Amap) or Baidu map app.
 */
public class MapUtil {

    public static final String PACKAGE_GAODE = "com.autonavi.minimap";
    public static final String PACKAGE_BAIDU = "com.baidu.BaiduMap";

    public static boolean isGdMapInstalled(Context context) {
        return isInstalled(context, PACKAGE_GAODE);
    }

    public static boolean isBdMapInstalled(Context context) {
        return isInstalled(context, PACKAGE_BAIDU);
    }

    /** Gaode's route plan from here to (lat, lon), GCJ-02. */
    public static void openGaoDePlan(Context context, double lat, double lon) {
        open(context, PACKAGE_GAODE, "amapuri://route/plan/?sourceApplication=" + context.getPackageName()
                + "&dlat=" + lat + "&dlon=" + lon + "&dev=0&t=0");
    }

    /** Baidu's navigation to (lat, lon), given in GCJ-02. */
    public static void openBaiduNavi(Context context, double lat, double lon) {
        // Baidu is told coord_type=gcj02, so the same (lat, lon) pair serves both apps without
        // conversion.
        open(context, PACKAGE_BAIDU, "baidumap://map/navi?location=" + lat + "," + lon
                + "&coord_type=gcj02&src=" + context.getPackageName());
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks only for basic package info; NameNotFoundException is the not-installed
            // answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void open(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage keeps any other app that handles the same scheme from being chosen.
        intent.setPackage(packageName);
        context.startActivity(intent);
    }
}
