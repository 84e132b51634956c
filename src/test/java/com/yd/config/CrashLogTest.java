/*
 * Checks that an exception reaching the default uncaught-exception handler, once YdConfig is
 * initialised, ends up as one crash file. That file must be in the app's files folder, have a name
 * starting "crash", and hold a JSON object whose crashMsg names the exception. The default handler
 * is saved when the test object is built and put back after the test, so the handlers set here do
 * not leak into other tests.
 */
package com.yd.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.yd.config.store.CrashLogConfig;
import com.yd.ydsdk.manager.YdConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    /**
     * Captured when the test instance is built, before this test changes the handler.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        // External storage is reported mounted, so the files-folder check below holds even when
        // shared storage is available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // the platform's handler here; the app's own (Bugly's) would end the test's process
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
            }
        });
        // Init runs after the no-op handler is in place; the call below goes to whatever default
        // handler is set once init has run.
        YdConfig.getInstance().init(context);

        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        File[] logs = new File(CrashLogConfig.LogPaths.logDir).listFiles();
        // Exactly one file: the single exception produced a single log.
        assertEquals(1, logs.length);
        // the device ids in it stay in the app's own folder, out of shared storage
        assertTrue(logs[0].getPath().startsWith(context.getFilesDir().getPath()));
        assertTrue(logs[0].getName().startsWith("crash"));
        // The whole file, trimmed, must parse as one JSON object.
        JSONObject report = new JSONObject(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").trim());
        assertTrue(report.getString("crashMsg").contains("IllegalStateException: boom"));
    }
}
