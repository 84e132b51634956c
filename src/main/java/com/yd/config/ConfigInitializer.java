package com.yd.config;

import android.content.Context;

import com.yd.config.exception.YqCrashHandler;
import com.yd.config.http.ResponseCall;
import com.yd.config.store.CrashLogConfig;
import com.yd.config.store.DeviceInfo;
import com.yd.config.store.PrefsUtil;

/**
 * Hands the application Context to the SDK's static helpers and starts the crash logger.
 */
public class ConfigInitializer {
    private static ConfigInitializer instance;

    public static ConfigInitializer getInstance() {
        if (instance == null) {
            synchronized (ConfigInitializer.class) {
                instance = new ConfigInitializer();
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The static helpers keep only the application Context, so they hold no Activity.
        Context appContext = context.getApplicationContext();
        // Must run before anything reads DeviceInfo or PrefsUtil, since both use this Context
        // without a null check.
        DeviceInfo.init(appContext);
        PrefsUtil.getInstance().init(appContext);
        ResponseCall.setContext(appContext);
        // Sets the log folder before the crash handler starts, so a crash always has a path to
        // write to.
        CrashLogConfig.init(appContext);
        // started once: a second init would chain the handler to itself
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof YqCrashHandler)) {
            YqCrashHandler.getInstance().init(appContext);
        }
    }
}
