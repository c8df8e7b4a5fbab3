/*
 * Creates the one default notification channel and posts notifications on it.
 * createNotificationChannel acts only on API 26 and later. displayNotification builds a
 * notification with expandable big text, icons looked up by resource name, and a tap action that
 * opens the app's launch activity. getResId turns a resource name into an id and returns 0 when
 * the lookup fails.
 */
package com.quaneno.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

class NotificationPublisherHelper
{
    /**
     * The same id is used to create the channel and to build each notification. Both must match,
     * or on API 26+ the post targets a channel that does not exist.
     */
    private static final String CHANNEL_ID = "Default_Channel";

    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            try
            {
                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                CharSequence name = "Default";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);

                // Creating a channel whose id already exists is allowed, so both callers can run
                // this more than once.
                notificationManager.createNotificationChannel(channel);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * getIdentifier returns 0 for an unknown name. The caught exceptions also leave the result at
     * 0.
     */
    public static int getResId(Context context, String resType, String resName) {
        int resId = 0;

        try {
            resId = context.getResources().getIdentifier(resName, resType, context.getPackageName());
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        }
        return resId;
    }

    public static void displayNotification(Context context, int notificationId, String title, String messageStr) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

        // Auto-cancel removes the notification when it is tapped. The big-text style shows the
        // whole message when the notification is expanded, while the content text shows the
        // collapsed line.
        notificationBuilder
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentText(messageStr)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageStr))
                .setShowWhen(false)
                .setSmallIcon(getResId(context, "drawable", "ic_notification_small_default"));

        // A null or empty title leaves the content title unset.
        if (title != null && !title.isEmpty()) {
            notificationBuilder.setContentTitle(title);
        }

        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getResId(context, "drawable", "ic_notification_large_default")));

        try {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            // The launch intent can be null. Any failure here is swallowed, so the notification is
            // still posted, just without a tap action. Request code 0 means every notification
            // shares one content PendingIntent.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, flags);
            notificationBuilder.setContentIntent(contentIntent);
        }
        catch(Exception ignored)
        {
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting again with an id that is already shown replaces that notification.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
