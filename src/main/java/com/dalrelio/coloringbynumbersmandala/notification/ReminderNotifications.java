/*
 * Builds and posts the reminder notification; tapping it opens SplashScreenActivity with a
 * "notification" extra. On API 26 and above, the high-importance channel is created before
 * posting, because notifications there need a channel. The fixed notification id 102 means each
 * new reminder replaces the one before it rather than stacking.
 */
package com.dalrelio.coloringbynumbersmandala.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.dalrelio.coloringbynumbersmandala.R;
import com.dalrelio.coloringbynumbersmandala.ui.activity.SplashScreenActivity;

class ReminderNotifications {
    private NotificationManager notificationManager;
    private static final String CHANNEL_ID = "10002";
    /**
     * Delay 0 ms, then vibrate 250 ms, pause 250 ms, vibrate 250 ms.
     */
    final long[] DEFAULT_VIBRATE_PATTERN = {0, 250, 250, 250};

    void initNotification(Context context) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("notification", "notification");
        // Request code 102 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
        // refreshes its extras, instead of making a new one.
        PendingIntent pIntent = PendingIntent.getActivity(context, 102, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Resources res = context.getResources();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // Vibration, white lights (2000 ms on, 3000 ms off) and sound set here apply below API 26.
        // From API 26 the channel's settings apply instead. Auto-cancel removes the notification
        // once it is tapped.
        builder
                .setContentIntent(pIntent)
                .setSmallIcon(R.mipmap.ic_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.icon))
                .setVibrate(DEFAULT_VIBRATE_PATTERN)
                .setLights(Color.WHITE, 2000, 3000)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setTicker(context.getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.notification_title))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getString(R.string.notification_text)))
                .setContentText(context.getString(R.string.notification_text));

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // The channel's user-visible name is the package name. Creating a channel whose id
            // already exists does not reset its lights, vibration or sound, so later edits here do
            // not reach existing installs.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getPackageName(),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(DEFAULT_VIBRATE_PATTERN);
            channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }

        // build() exists from API 16. Older versions fall back to getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationManager.notify(102, builder.build());
        } else {
            notificationManager.notify(102, builder.getNotification());
        }
    }
}
