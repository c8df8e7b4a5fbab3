package com.quaneno.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationHandler
{
    private static int idNotification = 0;
    private static Activity mActivity;

    public static void init(Activity activity)
    {
        mActivity = activity;
        createNotificationChannel(activity);
    }

    public static void onResume(Activity activity)
    {
        // Sent on every resume so system dialogs such as the notification shade are closed when
        // the app returns to the front. Android 12 (S) and later reject it from ordinary apps.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * The delay is multiplied by 1000 before scheduling; 5 seconds become 5000 ms.
     */
    public static void scheduleNotification(String title, byte[] msg, long delaySeconds)
    {
        String msgStr = new String(msg);
        idNotification++;
        NotificationPublisher.scheduleNotification(mActivity, idNotification, title, msgStr, delaySeconds * 1000);
    }

    public static void cancelAllNotifications()
    {
        AlarmManager am = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);

        Intent intentBase = new Intent(mActivity, NotificationPublisher.class);

        // With no counter (e.g. after a restart reset it to 0), ids 20 down to 1 are probed so
        // alarms from a previous run can still be cancelled.
        if (idNotification == 0)
            idNotification = 20;

        // cancel all from idNotification to 1
        while(idNotification != 0)
        {
            // FLAG_NO_CREATE returns null for ids with no pending alarm, so probing never creates
            // new PendingIntents.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, idNotification, intentBase, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null)
                am.cancel(pendingIntent);
            idNotification--;
        }
        idNotification = 0;

        // close existing notifications
        NotificationManager notificationManager = (NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    static void createNotificationChannel(Context context) {
        NotificationPublisherHelper.createNotificationChannel(context);
    }
}
