/*
 * Downloads an ad's APK on a background executor with percent progress in a notification, then
 * opens the system installer on the main thread. The start notice URLs are reported when the
 * download is queued, and the download notice URLs once the file is complete. The package then
 * waits in pendingInstalls until reportInstalls finds it installed, reports its install notice
 * URLs and removes it, so each is reported at most once. A failed download only cancels the
 * notification.
 */
package com.yd.common.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.yd.common.pojo.AdInfoPoJo;
import com.yd.config.store.DeviceInfo;
import com.yd.config.store.ExecutorHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Downloads an ad's app with a progress notification, opens the installer, and reports the
 * ad's download-start, download and install notice URLs.
 */
public class AdDownloadManager {
    public static final int STATE_STARTED = 4;
    private static AdDownloadManager instance;
    /**
     * Progress, notification and install steps are posted here so they run on the main thread, not
     * the download thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Downloaded apps not yet seen installed, by package name. */
    private final Map<String, AdInfoPoJo> pendingInstalls = new HashMap<>();

    public static AdDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AdDownloadManager.class) {
                instance = new AdDownloadManager();
            }
        }
        return instance;
    }

    /** STATE_STARTED shows the download notification at once, before the file answers. */
    public void updateState(Context context, AdInfoPoJo adInfo, int state) {
        if (state == STATE_STARTED) {
            // Shows 0% right away; real progress comes later from download.
            new DownloadNotifier(context).showProgress(0);
        }
    }

    public void startDownload(Context context, final AdInfoPoJo adInfo, final String url) {
        // The application context is used so a running download does not keep the caller, such as
        // an activity, alive.
        final DownloadNotifier notifier = new DownloadNotifier(context.getApplicationContext());
        final Context appContext = context.getApplicationContext();
        AdTracker.getInstance().requestUrls(adInfo.download_start_notice_urls, adInfo);
        ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File apk = download(appContext, url, adInfo, notifier);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifier.cancel();
                            AdTracker.getInstance().requestUrls(adInfo.download_notice_urls, adInfo);
                            // pendingInstalls is guarded by this object's lock, the same one
                            // reportInstalls holds.
                            synchronized (AdDownloadManager.this) {
                                pendingInstalls.put(adInfo.app_package, adInfo);
                            }
                            install(appContext, apk);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifier.cancel();
                        }
                    });
                }
            }
        });
    }

    private File download(Context context, String url, AdInfoPoJo adInfo, final DownloadNotifier notifier) throws Exception {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Falls back to internal storage when external storage is unavailable.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        // One file per ad id: adid 42 gives yd_42.apk, and a later download of the same ad
        // overwrites it.
        File apk = new File(dir, "yd_" + adInfo.adid + ".apk");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            long done = 0;
            int shown = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // Percent stays 0 while the length is unknown (-1); 3 MB of a 12 MB file gives 25.
                // done is a long, so done * 100 cannot overflow an int.
                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // A post goes out only when the whole percent changes, at most 101 of them, not
                // one per 8 KB buffer.
                if (percent != shown) {
                    shown = percent;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifier.showProgress(percent);
                        }
                    });
                }
            }
            out.close();
            in.close();
            return apk;
        } finally {
            conn.disconnect();
        }
    }

    private void install(Context context, File apk) {
        try {
            // The file is shared as a FileProvider content URI whose authority is the package name
            // plus ".fileprovider"; read permission is granted to the installer.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because the context here is the application context, not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            // no installer here: the file stays in the download folder
        }
    }

    /** Reports the install notice URLs of each downloaded app that is now installed. */
    synchronized void reportInstalls(Context context) {
        Iterator<Map.Entry<String, AdInfoPoJo>> it = pendingInstalls.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AdInfoPoJo> entry = it.next();
            // Each package that is now installed is reported and removed; the rest stay pending
            // for the next call.
            if (DeviceInfo.isAppInstalled(entry.getKey())) {
                AdTracker.getInstance().requestUrls(entry.getValue().install_notice_urls, entry.getValue());
                it.remove();
            }
        }
    }
}
