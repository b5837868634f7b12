/*
 * Builds a low-importance download notification that shows the system download icon and alerts
 * only once, so progress updates stay silent. On API 26 and later, callers use
 * getAndroidChannelDownloadNotification, which registers the downloads channel before building,
 * because a notification posted to an unregistered channel is not shown. Older versions can call
 * getDownloadNotification directly, and the channel id is ignored there.
 */
package com.gallerex.android.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.galberio.eventapp.R;

/**
 * Builds the download progress notification; on API 26+ on its own notification channel.
 */
public class NotificationUtils extends ContextWrapper {

    public static final String DOWNLOAD_CHANNEL_ID = "channel_downloads";

    public NotificationUtils(Context base) {
        super(base);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public NotificationCompat.Builder getAndroidChannelDownloadNotification(String title, String body, PendingIntent pendingIntent) {
        NotificationChannel channel = new NotificationChannel(DOWNLOAD_CHANNEL_ID,
                getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_LOW);
        // Creating a channel whose id already exists adds no second channel, so calling this for
        // each notification keeps one channel.
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
        return getDownloadNotification(title, body, pendingIntent);
    }

    public NotificationCompat.Builder getDownloadNotification(String title, String body, PendingIntent pendingIntent) {
        return new NotificationCompat.Builder(this, DOWNLOAD_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true);
    }
}
