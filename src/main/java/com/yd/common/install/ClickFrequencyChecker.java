package com.yd.common.install;

import android.os.SystemClock;

/**
 * Lets one ad click through per interval, so a double tap opens or downloads only once.
 */
public class ClickFrequencyChecker {
    private static final long MIN_INTERVAL_MILLIS = 1000;
    /**
     * Starts one interval back, so the first click is always allowed.
     */
    private static long lastClickAt = -MIN_INTERVAL_MILLIS;

    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        // A refused click leaves the mark alone.
        if (now - lastClickAt < MIN_INTERVAL_MILLIS) {
            return false;
        }
        lastClickAt = now;
        return true;
    }
}
