/*
 * Static getters over one stored Context: network type, screen metrics and dp conversions, locale,
 * installed-package check, build fields and hardware identifiers. Every getter that touches the
 * Context needs init to have run first, or it throws a NullPointerException. The identifier
 * getters that need permissions catch any exception, and they, like getAndroidId, turn a null into
 * an empty string through nonNull.
 */
package com.yd.config.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * What the SDK tells its servers about the device, read from the Context that ConfigInitializer
 * hands in. An identifier the app may not read is sent as an empty string.
 */
public class DeviceInfo {
    /**
     * ConfigInitializer passes the application Context here, so no Activity is kept alive by this
     * static field.
     */
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    /** "0" no network, "1" Wi-Fi, "4" mobile data, "5" any other connection. */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, so a missing manager counts the same as having no
        // active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "0";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "1";
        }
        // Any type other than Wi-Fi or mobile, for example TYPE_ETHERNET, falls through to "5".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "4" : "5";
    }

    private static DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 1.5 is 15.0
        // + 0.5, cast to 15, and 11dp gives 16.5 + 0.5 = 17.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int px2dp(int px) {
        // The inverse, rounded the same way: 45px at density 3.0 gives 15.5, cast to 15.
        return (int) (px / metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int[] getScreenSize() {
        return new int[]{getScreenWidth(), getScreenHeight()};
    }

    public static String getScreenResolution() {
        // Width first, for example "1080x1920".
        return getScreenWidth() + "x" + getScreenHeight();
    }

    /** 1 portrait, 2 landscape, as Configuration.orientation. */
    public static int getOrientation() {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isLargeScreen() {
        // The mask keeps only the size bits of screenLayout, so LARGE and XLARGE pass and NORMAL
        // and SMALL do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    public static String getAppName() {
        // loadLabel returns a CharSequence, which String.valueOf turns into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        // The catch covers a SecurityException when the phone-state permission is missing and a
        // null TelephonyManager; either case gives an empty string.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return nonNull(tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return nonNull(tm.getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Read without any permission; nonNull turns a missing value into an empty string.
        return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress() {
        try {
            // Any failure here, including null connection info, yields an empty string.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return nonNull(wm.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.DEVICE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /** Language and country, e.g. "zh-CN". */
    public static String getLocale() {
        // Reads the Configuration.locale field; a locale with no country gives, for example,
        // "en-".
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // Flags 0 fetches only basic package info, and a NameNotFoundException is the
            // not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String urlEncode(String text) {
        try {
            // URLEncoder writes spaces as "+" and other reserved characters as %XX of their UTF-8
            // bytes, so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
