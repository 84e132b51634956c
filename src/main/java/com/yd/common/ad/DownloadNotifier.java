/*
 * Shows and clears a single download progress notification for the wrapped context. Each
 * showProgress call builds a fresh notification with the percentage as text and a determinate bar
 * out of 100. It posts it under the fixed ID 0, so it replaces the previous one, and cancel
 * removes that same ID. The NotificationManager is looked up once and cached. On Android O and
 * later the channel is created on every build.
 */
package com.yd.common.ad;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class DownloadNotifier extends ContextWrapper {

    /**
     * The same ID names the channel that is created and the channel the builder posts to; the two
     * must match.
     */
    private static String CHANNEL_ID = "dxy_app_update";
    private NotificationManager notificationManager;

    public DownloadNotifier(Context context) {
        super(context);
    }

    public void showProgress(int progress) {
        String contentText = "正在下载:" + progress + "%";
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = buildNotification(contentText)
                .setProgress(100, progress, false)
                .setContentIntent(pendingNotificationIntent);
        // ID 0 is shared with cancel().
        getNotificationManager().notify(0, builder.build());
    }

    private NotificationCompat.Builder buildNotification(String msg) {
        // Android 8 and later drop a notification that has no channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an ID that already exists does not add a second channel, so
            // repeating this on each progress tick is harmless.
            getNotificationManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, "应用下载", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle("应用下载")
                .setContentText(msg)
                .setSmallIcon(getSmallIconId())
                .setLargeIcon(getLargeIcon())
                .setAutoCancel(true) // 设置这个标志当用户单击面板就可以让通知将自动取消
                .setPriority(NotificationCompat.PRIORITY_LOW);
        return builder;
    }

    public void cancel() {
        getNotificationManager().cancel(0);
    }

    private int getSmallIconId() {
        // getIdentifier returns 0 when the app has no "ic_download" drawable, in which case the
        // application icon is used.
        int id = getResources().getIdentifier("ic_download", "drawable", getPackageName());
        if (id == 0) {//如果获取的图标为空
            id = getApplicationInfo().icon;
        }
        return id;
    }

    private Bitmap getLargeIcon() {
        Bitmap largeIcon = null;
        // Stays null when "ic_download" is absent, and the notification is then built without a
        // large icon.
        int id = getResources().getIdentifier("ic_download", "drawable", getPackageName());
        if (id != 0) {
            largeIcon = BitmapFactory.decodeResource(this.getResources(), id);
        }
        return largeIcon;
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

}
