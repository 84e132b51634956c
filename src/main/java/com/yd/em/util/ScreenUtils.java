package com.yd.em.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.yd.config.store.DeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The news feed's view of the device: screen size in pixels and the fields its servers are told.
 * The ad SDK's DeviceInfo already reads most of them, so this hands those over to it.
 */
public class ScreenUtils {

    private static Context context;

    /**
     * The context lives in a static field for the whole process, so it should be the application
     * context.
     */
    public static void init(Context appContext) {
        context = appContext;
        DeviceInfo.init(appContext);
    }

    public static int getScreenHeight() {
        return DeviceInfo.getScreenHeight();
    }

    public static int getScreenWidth() {
        return DeviceInfo.getScreenWidth();
    }

    public static int dp2px(float dp) {
        return DeviceInfo.dp2px(dp);
    }

    public static String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }

    public static String getVendor() {
        return DeviceInfo.getManufacturer();
    }

    public static String getModel() {
        return DeviceInfo.getModel();
    }

    public static String getImei() {
        return DeviceInfo.getImei();
    }

    public static String getAndroidId() {
        return DeviceInfo.getAndroidId();
    }

    /** "0" no network, "1" Wi-Fi, "4" mobile data, "5" any other connection. */
    public static String getNetworkType() {
        return DeviceInfo.getNetworkType();
    }

    /** The first IPv4 address of an interface that is up and not the loopback, else null. */
    public static String getIpv4() {
        // Any failure while listing interfaces gives null, as does a device with no IPv4 address.
        try {
            // Interfaces come in the order the system lists them, so with several networks up the
            // first match wins; IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /** The SIM operator's MCC+MNC, e.g. "46000", or null when there is none. */
    public static String getOperatorType() {
        try {
            // Before init, context is null; the exception is caught and this returns null.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperator();
            // An empty operator string is reported as null, like a missing one.
            return operator == null || operator.isEmpty() ? null : operator;
        } catch (Exception e) {
            return null;
        }
    }
}
