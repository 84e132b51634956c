package com.yd.config.store;

import android.content.Context;

import java.io.File;

/**
 * Where YqCrashHandler writes its crash logs: the app's private files folder, out of shared
 * storage, since the logs carry device identifiers.
 */
public class CrashLogConfig {

    public static void init(Context context) {
        File dir = context.getFilesDir();
        // Only records the path and does not create the folder. The trailing separator lets a file
        // name be appended directly.
        LogPaths.logDir = dir.getAbsolutePath() + File.separator + "yd_crash" + File.separator;
    }

    public static class LogPaths {
        /** Ends with a separator. */
        public static String logDir;
    }
}
