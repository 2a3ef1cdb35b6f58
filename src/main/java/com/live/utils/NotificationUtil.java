/*
 * Posts a high-priority notification that is dismissed on tap, on one fixed channel, and creates
 * that channel first on Android 8.0 and later.
 */
package com.live.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.live.lcb.R;

/**
 * 温度提醒通知。Android 8.0 起通知须属于一个渠道，首次发送时创建。
 */
public class NotificationUtil {
    /**
     * Changing this id creates a separate channel; once a channel exists, the app cannot raise its
     * importance.
     */
    public static final String CHANNEL_ID = "temperature_warning";
    private static final String CHANNEL_NAME = "温度提醒 (Temperature)";

    /**
     * 同一 id 的通知会替换上一条
     */
    public static void sendNotification(Context context, int id, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every send; creating a channel that already exists does not add a second
            // one.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        // BigTextStyle shows the whole text when expanded; setPriority covers versions before 8.0,
        // where channel importance does not exist.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.product2)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
