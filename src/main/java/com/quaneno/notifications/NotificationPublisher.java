/*
 * Schedules a delayed notification through an alarm that broadcasts back to this receiver, then
 * shows it when the broadcast arrives. scheduleNotification packs the id, title and message into
 * an explicit intent for this class and sets a wakeup alarm for a broadcast PendingIntent.
 * onReceive reads the same extras back, creates the channel once per process, and passes the
 * values to NotificationPublisherHelper to post.
 */
package com.quaneno.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class NotificationPublisher extends BroadcastReceiver
{
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION_TITLE = "notification-title";
    public static String NOTIFICATION_MESSAGE_STRING = "notification-message-string";

    /**
     * A static flag lives only as long as the process, so a receiver started in a fresh process
     * sees false and creates the channel before posting.
     */
    private static boolean channelCreated = false;

    public static void scheduleNotification(Context context, int id, String title, String messageStr, long delayMS) {

        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NOTIFICATION_ID, id);
        notificationIntent.putExtra(NOTIFICATION_TITLE, title);
        notificationIntent.putExtra(NOTIFICATION_MESSAGE_STRING, messageStr);

        // The id is the request code, so each id gets its own PendingIntent. Scheduling the same
        // id again replaces the extras and the pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Elapsed realtime counts from boot, including sleep, so changes to the wall clock do not
        // move the alarm; a 5000 ms delay at 100000 ms uptime fires at 105000.
        long futureInMillis = SystemClock.elapsedRealtime() + delayMS;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any exception while reading extras or posting ends the broadcast quietly, with no
        // notification shown.
        try
        {
            // An intent without an id falls back to 0.
            int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
            String title = intent.getStringExtra(NOTIFICATION_TITLE);
            String messageStr = intent.getStringExtra(NOTIFICATION_MESSAGE_STRING);

            if (!channelCreated)
            {
                channelCreated = true;
                NotificationPublisherHelper.createNotificationChannel(context);
            }

            NotificationPublisherHelper.displayNotification(context, notificationId, title, messageStr);
        }
        catch (Exception ignored)
        {
        }
    }
}
